/*
 * Lists rooms as groups, each with a grid of its devices, so the user can pick one device for a
 * scene behavior. Each group bind builds a new grid adapter from the room's device list, which it
 * looks up in the map by room id. Grid clicks and long clicks pass the tapped device to the
 * inherited item listener. The one selected device id is shared with every grid, and setSelectId
 * refreshes all groups so that only that device shows the selected icon.
 */
package com.example.smarthome.scene.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.device.adapter.BaseDeviceGridAdapter;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;
import java.util.Map;

public class SetBehaviorAdapter extends BaseDeviceListAdapter {
	// 组列表
	private List<Room> roomGroupDatas;
	/**
	 * Id of the single device to highlight. The constructor turns a null into an empty string, but
	 * setSelectId stores its argument as given.
	 */
	private String dev_id;

	public SetBehaviorAdapter(Context context, List<Room> groupDatas,
                              Map<String, List<Device>> childDatas, String dev_id) {
		this.context = context;
		this.roomGroupDatas = groupDatas;
		this.childDatas = childDatas;
		this.dev_id = dev_id==null?"":dev_id;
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
		// The map is keyed by room id. This list is captured by the click handlers, so a tap's
		// position indexes the same list the grid shows.
		final List<Device> deviceList = childDatas.get(room.getRoom_id());
		BehaviorGridAdapter adapter = new BehaviorGridAdapter(context,
				deviceList);
		holder.gv_item_list.setAdapter(adapter);
		// The open-all and close-all buttons are not used when choosing a behavior.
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
						// Returning true consumes the long press, so no ordinary click follows it.
						return true;
					}
				});
	}

	public void setSelectId(String id) {
		this.dev_id = id;
		// Notifying rebinds every group. Each bind builds a new grid adapter, so the highlight
		// moves to the new device.
		notifyDataSetChanged();
	}

	private class BehaviorGridAdapter extends BaseDeviceGridAdapter {

		public BehaviorGridAdapter(Context context, List<Device> deviceDatas) {
			super(context, deviceDatas);
		}

		@Override
		public void getView(int position, GridViewHolder viewHolder) {
			Device device = deviceDatas.get(position);
			// Icon state 1 marks the selected device and 0 marks every other device.
			if (device.getDev_id().equals(dev_id)) {
				DeviceControlUtils.setSceneDeviceIcon(device.getPic() ,device.getType(), viewHolder.iv_icon, 1,context);
			} else {
				DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon, 0, context);
			}
			viewHolder.tv_name.setText(device.getDev_mc());
		}

	}
	

}
