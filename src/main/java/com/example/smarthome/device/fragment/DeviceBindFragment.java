/*
 * Shows the devices that can still be bound, grouped either by room or by device type, and passes
 * a tapped device to a registered listener. newInstance packs the mode, the already-bound devices
 * and the mxList into the arguments, which onCreate reads back. onViewCreated filters and groups
 * the devices and then picks the adapter, and updateList repeats the grouping on the same
 * collections before redrawing. Devices already in bindDeviceList, and a fixed set of types, are
 * never offered.
 */
package com.example.smarthome.device.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.adapter.RoomDeviceBindAdapter;
import com.example.smarthome.device.adapter.TypeDeviceBindAdapter;
import com.example.smarthome.device.entity.BindDevice;
import com.example.smarthome.device.entity.BindMX;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.entity.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceBindFragment extends Fragment{

	/**
	 * onViewCreated gives mode 3 the room adapter too, and any other value the type adapter.
	 */
	public static final int MODE_ROOM = 0;
	public static final int MODE_TYPE= 1;
	private int mode = 0;

	private Context context;
	
	private List<DeviceType> typeGroupList;
	private List<Room> roomGroupList;
	private Map<String, List<Device>> childDatas;
	private List<Device> allDeviceList;
	private ArrayList<BindDevice> bindDeviceList;
	private List<Room> roomList;
	private ArrayList<BindMX> mxList;
	
	private BaseDeviceListAdapter mAdapter;

	private ListView lv_device_list;

	private BindItemClickListener listener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// getArguments is non-null only when the fragment was created through newInstance or given
		// arguments in some other way.
		mode = getArguments().getInt("mode");
		bindDeviceList = getArguments().getParcelableArrayList("bindDeviceList");
		mxList = getArguments().getParcelableArrayList("mxList");
		// 1.准备数据源，分组和组元素
		typeGroupList = new ArrayList<>();
		roomGroupList = new ArrayList<>();
		childDatas = new HashMap<String, List<Device>>();
		// Both lists are fetched once; later calls to getShowDeviceList filter these same
		// references again.
		roomList = MyApplication.getInstance().getRoomList();
		allDeviceList = MyApplication.getInstance().getAllDeviceList();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_device_list = (ListView) view.findViewById(R.id.lv_device_list);
		initData();
		// initData has already filled roomGroupList or typeGroupList, so the adapter starts with
		// data.
		if (mode == MODE_ROOM||mode==3) {
			mAdapter = new RoomDeviceBindAdapter(context, roomGroupList, childDatas, mxList);

		} else {
			mAdapter = new TypeDeviceBindAdapter(context, typeGroupList, childDatas, mxList);
		}
		lv_device_list.setAdapter(mAdapter);
		// A tap goes to the listener only if one is set; a long press is ignored.
		mAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
			@Override
			public void onClick(Device d) {
				if (listener != null) {
					listener.onClick(d);
				}
			}

			@Override
			public void onLongClick(Device device) {

			}
		});
	}

	private void initData() {
		switch (mode) {
		case MODE_ROOM:
			initRoomAdapter();
			break;
		case MODE_TYPE:
			initTypeAdapter();
			break;
		default:
			break;
		}
	}

	/**
	 * Groups the filtered devices by room_id, then keeps, in roomList order, only the rooms that
	 * have at least one device, sorting each room's devices. For example, devices in rooms A, A
	 * and C with roomList [A, B, C] give groups [A, C].
	 */
	private void initRoomAdapter() {
		childDatas.clear();
		// 1.准备数据源，分组和组元素
		List<Device> deviceList =getShowDeviceList();
		roomGroupList.clear();
		List<Room> roomList = MyApplication.getInstance().getRoomList();
		for (int i = 0; i < deviceList.size(); i++) {
			Device d = deviceList.get(i);
			if (!childDatas.containsKey(d.getRoom_id())) {
				List<Device> list = new ArrayList<>();
				list.add(d);
				childDatas.put(d.getRoom_id(), list);
			} else {
				childDatas.get(d.getRoom_id()).add(d);
			}
		}
		for (int i = 0; i < roomList.size(); i++) {
			Room r = roomList.get(i);
			if (childDatas.containsKey(r.getRoom_id())) {
				roomGroupList.add(r);
				Collections.sort(childDatas.get(r.getRoom_id()));
			}
		}
		// Sorts the fetched room list by xh only after roomGroupList is filled, so this call's
		// groups follow the list's earlier order.
		Collections.sort(roomList);
	
	}

	/**
	 * Same grouping as by room, but keyed by device type and ordered as in the application's type
	 * list; types with no devices are dropped.
	 */
	private void initTypeAdapter() {
		childDatas.clear();
		// 1.准备数据源，分组和组元素
		List<Device> deviceList =getShowDeviceList();
		typeGroupList.clear();
		List<DeviceType> typeList = MyApplication.getInstance().getTypeList();
		for (int i = 0; i < deviceList.size(); i++) {
			Device d = deviceList.get(i);
			if (!childDatas.containsKey(d.getType())) {
				List<Device> list = new ArrayList<>();
				list.add(d);
				childDatas.put(d.getType(), list);
			} else {
				childDatas.get(d.getType()).add(d);
			}

		}
		for (int i = 0; i < typeList.size(); i++) {
			DeviceType t = typeList.get(i);
			if (childDatas.containsKey(t.getType())) {
				typeGroupList.add(t);
				Collections.sort(childDatas.get(t.getType()));
			}
		}
	}

	/**
	 * Arguments must be set before the fragment is attached; the Bundle size 3 matches the three
	 * entries put into it.
	 */
	public static final DeviceBindFragment newInstance(int mode, ArrayList<BindDevice> bindDeviceList, ArrayList<BindMX> mxList) {
		DeviceBindFragment f = new DeviceBindFragment();
		Bundle bdl = new Bundle(3);
		bdl.putInt("mode", mode);
		bdl.putParcelableArrayList("bindDeviceList", bindDeviceList);
		bdl.putParcelableArrayList("mxList", mxList);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Rebuilds the groups in the same collections the adapter holds, then redraws. It must run
	 * after onViewCreated, because mAdapter is null before that.
	 */
	public void updateList() {
		initData();
		mAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns an empty list when either source list is null. Otherwise it keeps only unbound
	 * devices whose type is not MUSIC, ROBOT, CGW, HW, RF or USER_FAU1 and does not contain HW_,
	 * CJQ_ or ZT_.
	 */
	public List<Device> getShowDeviceList() {
		// 显示的设备集合
		List<Device>    showDeviceList=new ArrayList<>();

		List<Room> roomList = this.roomList;
		if (roomList == null ||allDeviceList == null) {
			return showDeviceList;
		}

		
		// 筛选未绑定且可显示类型的设备
		for (int i = 0; i < allDeviceList.size(); i++) {
			Device d = allDeviceList.get(i);
			String type=d.getType();
			if(isBind(d)||type.equals("MUSIC")||type.equals("ROBOT")||type.equals("CGW")||type.equals("HW")||type.equals("RF")||type.contains("HW_")||type.contains("CJQ_")||type.contains("ZT_")||d.getType().equals("USER_FAU1")){
				
			}else{
				Log.i("new log", "符合条件" + d.toString());
				showDeviceList.add(d);
			}
		}

		return showDeviceList;
	}
	
	/**
	 * Needs a non-null bindDeviceList. A device counts as bound only when MAC, port and type all
	 * equal one entry, and the loop stops at the first such entry.
	 */
	public  boolean isBind(Device device) {
		boolean exist = false;
		for (int i = 0; i < bindDeviceList.size(); i++) {
			BindDevice bindDevice = bindDeviceList.get(i);
			if (device.getDev_mac().equals(bindDevice.getMac().toString()) && device.getDev_port().equals(bindDevice.getPort().toString()) && device.getType().equals(bindDevice.getType().toString())) {
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	public  void setOnBindClickListener(BindItemClickListener listener) {
		this.listener = listener;
	}
	
	//绑定item点击监听
		public interface BindItemClickListener {
			void onClick(Device d);
		}

}
