/*
 * Shows one row per room, with the room's name and a grid of that room's devices. The devices come
 * from childDatas, looked up by the room's name. Each row's all-open and all-close buttons pass
 * the whole device list to DeviceControlUtils.allOpenOrClose. Taps and long presses on a grid cell
 * are forwarded, as the matching Device, to the inherited itemClickListener. context, childDatas,
 * mode and itemClickListener are fields inherited from BaseDeviceListAdapter, and the constructor
 * fills them.
 */
package com.example.smarthome.lan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.adapter.DeviceGridAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;
import java.util.Map;

public class LanRoomDeviceListAdapter extends BaseDeviceListAdapter {

	private List<Room> roomGroupDatas;

	/**
	 * 构造方法
	 */
	public LanRoomDeviceListAdapter(Context context, List<Room> roomGroupDatas, Map<String, List<Device>> childDatas, int mode) {
		this.context = context;
		this.roomGroupDatas = roomGroupDatas;
		this.childDatas = childDatas;
		this.mode = mode;
	}

	/**
	 *	获取Group列表数据
	 */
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
	public void getView(final int position, GroupViewHolder holder) {
		Room room = roomGroupDatas.get(position);
		holder.tv_name.setText(room.getMc());
		// Devices are keyed by room name, so rooms with equal names get the same list; the list is
		// final so the listeners below can capture it.
		final List<Device> deviceList = childDatas.get(room.getMc());
		// A new grid adapter is built on every bind, so the grid always reflects the list of the
		// room now at this position.
		holder.gridAdapter = new DeviceGridAdapter(context, deviceList, mode);
		holder.gv_item_list.setAdapter(holder.gridAdapter);

		holder.iv_all_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceControlUtils.allOpenOrClose(deviceList, true);
			}
		});
		holder.iv_all_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceControlUtils.allOpenOrClose(deviceList, false);
			}
		});

		// 添加设备的单击长按监听事件
		holder.gv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					// The grid's position indexes straight into deviceList, the same list given to
					// the grid adapter above.
					Device device = deviceList.get(position);
					itemClickListener.onClick(device);
				}
			}
		});

		holder.gv_item_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					Device device = deviceList.get(position);
					itemClickListener.onLongClick(device);
				}
				// Returning true consumes the long press, so the normal item click is not also
				// delivered for it.
				return true;
			}
		});

	}
}
