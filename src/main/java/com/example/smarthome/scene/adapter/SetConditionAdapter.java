/*
 * Lists rooms with device grids and marks the devices already used as scene conditions. A device
 * counts as used when its mac and port both equal those of a condition in the shared list. A used
 * device gets the selected icon and a caption chosen from the condition's status. Group binding
 * and tap forwarding work the same way as in the other room-grid adapters: a new grid adapter is
 * built per bind, and taps go to the inherited item listener.
 */
package com.example.smarthome.scene.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.R;
import com.example.smarthome.device.adapter.BaseDeviceGridAdapter;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.scene.entity.Condition;

import java.util.List;
import java.util.Map;

public class SetConditionAdapter extends BaseDeviceListAdapter {
	// 组列表
	private List<Room> roomGroupDatas;
	/**
	 * The same list is handed to each grid adapter, so a change to it shows after the next
	 * notifyDataSetChanged.
	 */
	private List<Condition> conditions;

	public SetConditionAdapter(Context context, List<Room> groupDatas,
                               Map<String, List<Device>> childDatas, List<Condition> conditions) {
		this.context = context;
		this.roomGroupDatas = groupDatas;
		this.childDatas = childDatas;
		this.conditions = conditions;
	}

	@Override
	public int getCount() {
		return roomGroupDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return roomGroupDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void getView(int position, GroupViewHolder holder) {
		Room room = roomGroupDatas.get(position);
		holder.tv_name.setText(room.getMc());
		final List<Device> deviceList = childDatas.get(room.getRoom_id());
		ConditionGridAdapter adapter = new ConditionGridAdapter(context,
				deviceList, conditions);
		holder.gv_item_list.setAdapter(adapter);
		holder.iv_all_open.setVisibility(View.GONE);
		holder.iv_all_close.setVisibility(View.GONE);
		holder.gv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemClickListener != null) {
					Device device = deviceList.get(position);
					itemClickListener.onClick(device);
				}
			}
		});
		holder.gv_item_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (itemClickListener != null) {
							Device device = deviceList.get(position);
							itemClickListener.onLongClick(device);
						}
						return true;
					}
				});

	}

	private class ConditionGridAdapter extends BaseDeviceGridAdapter {
		List<Condition> conditions;

		public ConditionGridAdapter(Context context, List<Device> deviceDatas,
				List<Condition> conditions) {
			super(context, deviceDatas);
			this.conditions = conditions;
		}

		@Override
		public void getView(int position, GridViewHolder viewHolder) {
			Device device = deviceDatas.get(position);
			viewHolder.tv_name.setText(device.getDev_mc());
			// Scans the conditions in order and stops at the first one whose mac and port both
			// match the device. For example, a device with port "2" does not match a condition
			// with the same mac and port "1".
			for (int i = 0; i < conditions.size(); i++) {
				Condition curDevice = conditions.get(i);
				if (device.getDev_mac().equals(curDevice.getMac()) && device.getDev_port().equals(curDevice.getPort())) {
					DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
					viewHolder.tv_room.setVisibility(View.VISIBLE);
					// Lock devices map four specific status codes to door captions. Any other code
					// leaves the caption text as it was bound before.
					if (device.getType().equals("LOCK")) {
						if (curDevice.getSta().equals("850100")) {
							viewHolder.tv_room
									.setText(R.string.work_when_door_open);
						} else if (curDevice.getSta().equals("850305")) {
							viewHolder.tv_room
									.setText(R.string.work_when_door_close);
						} else if (curDevice.getSta().equals("850306")) {
							viewHolder.tv_room
									.setText(R.string.work_when_door_lock);
						} else if (curDevice.getSta().equals("850307")) {
							viewHolder.tv_room
									.setText(R.string.work_when_door_back_lock);
						}
					} else {
						// For other device types, only "00" shows the close caption. Every other
						// status shows the open caption.
						if (curDevice.getSta().equals("00")) {
							viewHolder.tv_room
									.setText(R.string.work_when_device_close);
						} else {
							viewHolder.tv_room
									.setText(R.string.work_when_device_open);
						}
					}
					// Returning here skips the unselected icon below, which is only reached when
					// no condition matched.
					return;
				}
			}
			DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon, 0, context);
		}

	}

}
