/*
 * Drives an Android screen that collects newly discovered devices while a gateway or a single
 * panel is in device-adding mode. onCreate wires the grid and a broadcast receiver, then puts the
 * target into adding mode: a panel command when a mac extra is given, otherwise a gateway enable
 * request. Broadcasts then add devices to the shared deviceGroups list or open EditDeviceActivity
 * for a reported device. onDestroy unregisters the receiver and sends the matching exit command,
 * and results from the editor prune the list.
 */
package com.example.smarthome.device.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.entity.DeviceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 智能扫描界面
 */
public class IntelligentScanActivity extends BaseActivity {

	private ImageView btn_back, iv_scan_animate;
	private GridView gv_device_group;
	private List<DeviceGroup> deviceGroups;
	private MyBroadcastReceiver bcReceiver;
	/**
	 * Mac extra from the starting intent; null or empty selects the gateway-wide path instead of
	 * the panel path in both onCreate and onDestroy.
	 */
	private String mac;
	/**
	 * Command template whose "[mac]" placeholder is replaced with the mac extra before being sent
	 * through SocketOperations.setDevSta.
	 */
	private final String OPEN_MODEL = "011af10102[mac]03130004000100";
	private final String CLOSE_MODEL = "011af10102[mac]03130004000100";
	/**
	 * Gates handling of PUSH_DEV_STA: set once the gateway reports success, cleared on pause and
	 * after one editor launch, so a status push opens the editor at most once per wait.
	 */
	private boolean isWaitting = false;
	/**
	 * Remembers a successful gateway enable so onResume can re-arm isWaitting after the user
	 * returns from another screen.
	 */
	private boolean gw_enable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligent_scan);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		gv_device_group = (GridView) findViewById(R.id.gv_device_group);
		iv_scan_animate = (ImageView) findViewById(R.id.iv_scan_animate);

		deviceGroups = new ArrayList<DeviceGroup>();

		// myAdapter is a field initializer, so it already exists when onCreate runs; it reads
		// deviceGroups lazily, which is why the list must be created first.
		gv_device_group.setAdapter(myAdapter);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.scan_rotate_animate);
		iv_scan_animate.startAnimation(animation);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntelligentScanActivity.this.finish();
			}
		});

		mac = getIntent().getStringExtra("mac");

		gv_device_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A group type of null would throw here, because equals is called on the type.
				DeviceGroup group = deviceGroups.get(position);
				// 针对HW_ZYKT进行屏蔽
				if (group.getType().equals("HW_ZYKT")) {
					Toast.makeText(IntelligentScanActivity.this, "\u8be5\u7c7b\u8bbe\u5907\u8bf7\u5728\u8bbe\u5907\u7ba1\u7406\u4e2d\u8fdb\u884c\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
				} else {
					// Marking the group as edited hides its "new" dot the next time the grid
					// redraws, which onResume triggers after the editor returns.
					group.setEdit(true);
					Intent intent = new Intent(IntelligentScanActivity.this, EditDeviceActivity.class);
					Log.i("DeviceTest", "mac == " + mac);
					intent.putExtra("mac", group.getMac());
					intent.putExtra("mode", 0);
					intent.putExtra("type", 0);
					intent.putExtra("port", "01");
					// Request code 2 is the one onActivityResult checks; the editor answering with
					// result code 2 means the device should leave this list.
					startActivityForResult(intent, 2);
				}
			}
		});

		// 注册广播接收器
		bcReceiver = new MyBroadcastReceiver();
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
		intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_ADD);
		intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.GW_ENABLE_TO_ADD);
		// Registered before the enable request below is sent, so the gateway's GW_ENABLE_TO_ADD
		// reply is not missed.
		BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);

		if (mac != null && !mac.equals("")) {
			SocketOperations.setDevSta(OPEN_MODEL.replace("[mac]", mac));
		} else { 
			// 通知网关进行设备添加授权
			SocketOperations.setGwEnableAdd(0, "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isWaitting = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only re-arms waiting when the gateway has already confirmed; in the panel path gw_enable
		// stays false unless a GW_ENABLE_TO_ADD success arrives.
		if (gw_enable) {
			isWaitting = true;
		}
		// Redraws so that groups flagged by setEdit in the click handler lose their dot.
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Unregistering is wrapped because a failure here must not stop the exit command below or
		// super.onDestroy.
		try {
			if (bcReceiver != null) {
				// 解除注册的广播接收器
				BroadcastUtils.unregisterReceiver(bcReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 发送面板进入退出设备添加模式
		if (mac != null && !mac.equals("")) {
			SocketOperations.setDevSta(OPEN_MODEL.replace("[mac]", mac));
		} else {
			// 通知网关禁止设备添加授权
			SocketOperations.setGwDisableAdd();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2 && resultCode == 2) {
			// This local mac shadows the field and holds the device returned by the editor, not
			// the panel mac.
			String mac = data.getStringExtra("mac");
			Log.i("new log", "delete mac == " + mac);
			// Removes list entries whose mac equals the returned one, comparing against each
			// stored group's mac.
			for (int i = 0; i < deviceGroups.size(); i++) {
				if (deviceGroups.get(i).getMac().equals(mac)) {
					deviceGroups.remove(i);
				}
			}
			myAdapter.notifyDataSetChanged();
		}
	}

	// 记录设备面板类型
	private BaseAdapter myAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return deviceGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row through the ViewHolder stored in its tag, and inflates a new
			// row only when convertView is null.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(IntelligentScanActivity.this).inflate(R.layout.item_device, null);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			DeviceGroup group = deviceGroups.get(position);

			// Picks the icon by exact type match first, then by the "AF_" or "AQ_" substring, and
			// only after all of these falls back to the channel count.
			if (group.getType().equals("WKQ")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_kt);
			} else if (group.getType().equals("RF")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_rf);
			} else if (group.getType().equals("HW")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_hw);
			} else if (group.getType().equals("CZ")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.cz_sk_on);
			} else if (group.getType().equals("RGB") || group.getType().equals("KTG")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.kg_dp_on);
			} else if (group.getType().equals("CL") || group.getType().equals("KTCL")
					|| group.getType().equals("BYCL")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.cl_roll_hor_on);
			} else if (group.getType().equals("MUSIC")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.music_on);
			} else if (group.getType().equals("ROBOT")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.robot_on);
			} else if (group.getType().equals("LOCK")) { 
				viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_back_lock);
			}  else if (group.getType().contains("AF_") || group.getType().contains("AQ_")) {
				viewHolder.iv_icon.setBackgroundResource(R.drawable.af_def_on);
			} else {
				// The count string must parse as an integer or this throws; for example "3" gives
				// device_group_3, and "7" falls to the default device_group_1.
				switch (Integer.valueOf(group.getNum())) {
				case 1:
					viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_1);
					break;
				case 2:
					viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_2);
					break;
				case 3:
					viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_3);
					break;
				case 4:
					viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_4);
					break;
				default:
					viewHolder.iv_icon.setBackgroundResource(R.drawable.device_group_1);
					break;
				}
			}

			// The dot marks groups the user has not opened yet; tapping a group sets edit and
			// hides it.
			if (group.isEdit()) {
				viewHolder.iv_dot.setVisibility(View.GONE);
			} else {
				viewHolder.iv_dot.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	};

	/**
	 * Caches the row's views and hides the name text, so the grid shows only the icon and the
	 * "new" badge; the constructor stores itself as the view's tag for reuse.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		ImageView iv_dot;

		public ViewHolder(View v) {
			iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_name.setVisibility(View.GONE);
			iv_dot = (ImageView) v.findViewById(R.id.iv_data);
			iv_dot.setImageResource(R.drawable.device_new);

			v.setTag(this);
		}
	}

	/**
	 * Runs on the main thread for the three actions registered in onCreate, and reads and mutates
	 * the activity's list and flags directly.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConstantUtils.ACTION_NAME.PUSH_DEV_STA)) {
				if (isWaitting) {
					String mac = intent.getStringExtra("mac");
					String port = intent.getStringExtra("port");
					Log.i("DeviceTest", "mac == " + mac);
					Log.i("DeviceTest", "port == " + port);
					// Macs of length 6 are ignored; any other length stops waiting and opens the
					// editor with the reported port.
					if (mac.length() != 6) {
						isWaitting = false;
						Intent edit_intent = new Intent(IntelligentScanActivity.this, EditDeviceActivity.class);
						edit_intent.putExtra("mac", mac);
						edit_intent.putExtra("mode", 0);
						edit_intent.putExtra("type", 0);
						edit_intent.putExtra("port", port);
						startActivityForResult(edit_intent, 2);
					}
				}
			} else if (action.equals(ConstantUtils.ACTION_NAME.PUSH_DEV_ADD)) { // 当添加设备线程扫描到设备时接收的广播

				String data = intent.getStringExtra("data");
				Log.i("DeviceTest", "data == " + data);

				// Only the mac, type and num keys are extracted from the pushed JSON before
				// building the group.
				Map<String, Object> map = JsonUtils.jsonStringToMap(data, new String[] { "mac", "type", "num" }, null);
				DeviceGroup group = new DeviceGroup(map);
				Log.i("DeviceTest", "group == " + group.toString());

				// A new group is added only if its mac is not 6 characters long and no listed
				// group already has the same mac, so repeated pushes for one device give a single
				// entry.
				if (group.getMac().length() != 6 && !isExist(group)) {
					deviceGroups.add(group);

					myAdapter.notifyDataSetChanged();
				}
			} else if (action.equals(ConstantUtils.ACTION_NAME.GW_ENABLE_TO_ADD)) { // 通知网关进行设备添加广播
				String retcode = intent.getStringExtra("retcode");

				// A non-zero code shows the gateway's message, and confirming it closes the
				// screen; a null or non-numeric retcode throws NumberFormatException here.
				if (Integer.valueOf(retcode) != 0) {
					String retmsg = intent.getStringExtra("retmsg");

					AlertDialog.Builder builder = new AlertDialog.Builder(IntelligentScanActivity.this);
					builder.setMessage(retmsg).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							IntelligentScanActivity.this.finish();
						}
					});
					builder.create().show();
				} else {
					// Success starts waiting for status pushes and records the enable for later
					// onResume calls.
					gw_enable = true;
					isWaitting = true;
				}
			}
		}
	}

	/**
	 * Linear scan by mac that stops at the first match; an empty list yields false.
	 */
	private boolean isExist(DeviceGroup group) {
		boolean exist = false;

		for (int i = 0; i < deviceGroups.size(); i++) {
			DeviceGroup d = deviceGroups.get(i);
			if (d.getMac().equals(group.getMac())) {
				exist = true;
				break;
			}
		}

		return exist;
	}
}
