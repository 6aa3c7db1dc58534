/*
 * Base screen that shows rooms as groups in a ListView, each group holding the devices of that
 * room. Subclasses supply the data through getShowRoomList, which runs before the adapter is built
 * and again on each updateView, and they attach handlers in setListener once the list exists.
 * updateSignal changes only the signal icon of a device that is on screen, from any thread,
 * without rebuilding the list.
 */
package com.example.smarthome.device.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.smarthome.R;
import com.example.smarthome.device.adapter.BaseDeviceGridAdapter;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.adapter.DeviceManagerAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDeviceManagerFragment extends Fragment {
	// 上下文环境
	protected Context context;

	protected List<Device> deviceList;

	/**
	 * Maps room_id to that room's devices. The adapter is handed these exact map and list objects
	 * in onCreate, so the data must be changed in place; a field that is later reassigned is no
	 * longer seen by the adapter.
	 */
	protected Map<String, List<Device>> childData;
	/** 分组数据 */
	protected List<Room> groupData;
	protected List<Room> allRoomList;

	protected ListView lv_dev_list;

	protected DeviceManagerAdapter deviceManagerAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		childData = new HashMap<String, List<Device>>();
		groupData = new ArrayList<>();
		// 1.准备数据源，分组和组元素
		getShowRoomList();
		// Built after getShowRoomList so the adapter starts with the prepared groups.
		deviceManagerAdapter = new DeviceManagerAdapter(context, groupData, childData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_manager, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		lv_dev_list = (ListView) view.findViewById(R.id.lv_dev_list);
		lv_dev_list.setAdapter(deviceManagerAdapter);
		// Called after the adapter is set, so subclasses can rely on lv_dev_list being ready.
		setListener();
	}

	/**
	 * 设置监听事件，抽象方法，由子类实现
	 */
	protected abstract void setListener();

	/**
	 * Runs from onCreate and from updateView; the adapter shows only what ends up in groupData and
	 * childData.
	 */
	public abstract void getShowRoomList();
	
	public void updateSignal(final Device device) {
		// Posting to the main looper lets callers on any thread use this, since views may be
		// touched only on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// 1.1 遍历群组数据
				if (groupData != null) {
					for (int i = 0; i < groupData.size(); i++) {
						if (groupData.get(i).getRoom_id().equals(device.getRoom_id())) {
							// 获取当前可见的item
							int start = lv_dev_list.getFirstVisiblePosition();
							// 判断获取的组元素是否存在
							if (lv_dev_list.getChildAt(i - start) != null) {
								BaseDeviceListAdapter.GroupViewHolder lv_holder = (BaseDeviceListAdapter.GroupViewHolder) lv_dev_list.getChildAt(i - start).getTag();
								
								List<Device> deviceDatas = childData.get(groupData.get(i).getRoom_id());
								for (int j = 0; j < deviceDatas.size(); j++) {
									// A device whose type contains "HW_" is matched by dev_id; any
									// other device is matched by MAC and port together.
									if ((deviceDatas.get(j).getDev_mac().equals(device.getDev_mac()) && deviceDatas.get(j).getDev_port().equals(device.getDev_port()) && !device.getType().contains("HW_")) 
										|| device.getType().contains("HW_") && deviceDatas.get(j).getDev_id().equals(device.getDev_id())) {
										
										// 判断获取组元素的子元素（表格）中是否存在
										int visible = lv_holder.gv_item_list.getFirstVisiblePosition();
										// The same visibility offset applies inside the group's
										// grid, so only an on-screen cell is updated.
										if (lv_holder.gv_item_list.getChildAt(j - visible) != null) {
											final BaseDeviceGridAdapter.GridViewHolder gv_holder = (BaseDeviceGridAdapter.GridViewHolder) lv_holder.gv_item_list.getChildAt(j - visible).getTag();
											int signal = device.getSignal();
											// Made visible first so an icon hidden by an earlier
											// -1 shows again.
											gv_holder.iv_signal.setVisibility(View.VISIBLE);
											// For example, -1 hides the icon, 45 gives signal1, 75
											// gives signal2, 99 gives signal3, and 100 or more
											// gives signal4.
											if (signal == -1) {
												gv_holder.iv_signal.setVisibility(View.INVISIBLE);
											} else if (signal < 60) {
												gv_holder.iv_signal.setImageResource(R.drawable.signal1);
											} else if (signal < 80) {
												gv_holder.iv_signal.setImageResource(R.drawable.signal2);
											} else if (signal < 100) {
												gv_holder.iv_signal.setImageResource(R.drawable.signal3);
											} else {
												gv_holder.iv_signal.setImageResource(R.drawable.signal4);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Does nothing before onCreate has built the adapter; afterwards it reloads the data and
	 * redraws the list.
	 */
	public void updateView() {
		if(deviceManagerAdapter!=null){
			getShowRoomList();
			deviceManagerAdapter.notifyDataSetChanged();
		}
	}
}
