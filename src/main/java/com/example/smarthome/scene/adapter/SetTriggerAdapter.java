/*
 * Lists rooms with device grids and marks devices that are scene triggers, with a caption that
 * depends on the device type and the trigger's status. isSelect looks up a device's trigger status
 * in the adapter's list by matching mac and port. Each grid adapter calls it while drawing. Group
 * binding and tap forwarding work the same way as in the other room-grid adapters.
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
import com.example.smarthome.scene.entity.Trigger;

import java.util.List;
import java.util.Map;

public class SetTriggerAdapter extends BaseDeviceListAdapter {
	// 组列表
	private List<Room> roomGroupDatas;
	/**
	 * Triggers already chosen. isSelect reads from this list, including when it is called from the
	 * grids.
	 */
	private List<Trigger> triggers;

	public SetTriggerAdapter(Context context, List<Room> groupDatas,
			Map<String, List<Device>> childDatas, List<Trigger> triggers) {
		this.context = context;
		this.roomGroupDatas = groupDatas;
		this.childDatas = childDatas;
		this.triggers = triggers;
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
		TriggerGridAdapter adapter = new TriggerGridAdapter(context,
				deviceList, triggers);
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

	/**
	 * Returns the status of the first trigger whose mac and port both equal the device's, or null
	 * if none matches. Every device in a grid costs one linear pass over the list.
	 */
	public String isSelect(Device device) {
		for (int i = 0; i < triggers.size(); i++) {
			Trigger curDevice = triggers.get(i);
			if (device.getDev_mac().equals(curDevice.getMac())&& device.getDev_port().equals(curDevice.getPort())) {
				return curDevice.getSta();
			}
		}
		return null;
	}

	private class TriggerGridAdapter extends BaseDeviceGridAdapter {
		private List<Trigger> triggers;

		public TriggerGridAdapter(Context context, List<Device> deviceDatas,
				List<Trigger> triggers) {
			super(context, deviceDatas);
			this.triggers = triggers;
		}

		@Override
		public void getView(int position, GridViewHolder viewHolder) {
			Device device = deviceDatas.get(position);
			// Calls the outer adapter's isSelect, so the lookup uses the outer triggers list.
			String sta = isSelect(device);
			// Null and empty status both count as not a trigger. INVISIBLE hides the caption but
			// keeps its space in the cell.
			if (sta == null || sta.equals("")) {
				DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon, 0, context);
				viewHolder.tv_room.setVisibility(View.INVISIBLE);
			} else {
				// For a lock, any non-empty status gives the same caption.
				if (device.getType().equals("LOCK")) {
					DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
					viewHolder.tv_room.setText(R.string.open_lock);
					viewHolder.tv_room.setVisibility(View.VISIBLE);
				} else if(device.getType().equals("ZT_HWGY")){
							if (sta.equals("01")) {
								DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
								viewHolder.tv_room.setText(R.string.someone);
								viewHolder.tv_room.setVisibility(View.VISIBLE);
							} else if (sta.equals("00")) {
								DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
								viewHolder.tv_room.setText(R.string.no_one);
								viewHolder.tv_room.setVisibility(View.VISIBLE);
							} else if (sta.equals("all")) {
								DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
								viewHolder.tv_room.setText(context.getString(R.string.someone)+"/"+context.getString(R.string.no_one));
								viewHolder.tv_room.setVisibility(View.VISIBLE);
							}
				}else{
					// For other types, "01", "00" and "all" show open, close, and open-or-close.
					// Any other status sets neither the icon nor the caption here.
					if (sta.equals("01")) {
						DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
						viewHolder.tv_room.setText(R.string.open);
						viewHolder.tv_room.setVisibility(View.VISIBLE);
					} else if (sta.equals("00")) {
						DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
						viewHolder.tv_room.setText(R.string.close);
						viewHolder.tv_room.setVisibility(View.VISIBLE);
					} else if (sta.equals("all")) {
						DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
						viewHolder.tv_room.setText(R.string.open_or_close);
						viewHolder.tv_room.setVisibility(View.VISIBLE);
					}
				}
			}
			// The device name is set on every path, whether or not the device is a trigger.
			viewHolder.tv_name.setText(device.getDev_mc());
		}

	}
}
