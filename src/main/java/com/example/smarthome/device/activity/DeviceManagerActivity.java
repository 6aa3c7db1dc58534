/*
 * Hosts three tab pages (devices, security, cameras) in a ViewPager and handles the title-bar
 * buttons. Back closes the screen. Add opens a chooser whose first three items start
 * ChoseZMQActivity and whose fourth starts the code scanner. Bind opens BindDeviceActivity. On
 * creation and after each device-list broadcast, it collects the distinct device macs from both
 * application lists and sends one signal query per mac from a background thread. The answers come
 * back as PUSH_DEV_SIGNAL broadcasts, and the receiver writes each one into every matching Device
 * before asking the owning page to redraw it. The receiver lives from onCreate to onDestroy, where
 * the destroyed flag also ends any query loop still running.
 */
package com.example.smarthome.device.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.camera.fragment.CameraManagerFragment;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.fragment.DeviceManagerFragment;
import com.example.smarthome.device.fragment.RFManagerFragment;

import cn.hugo.android.scanner.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理：设备、安防、摄像头三个标签页
 * The title bar also leads to adding devices (ChoseZMQActivity, by kind, or by a scanned device
 * code) and to the bindings
 * (BindDeviceActivity). Signal strengths are queried once per device mac and shown through
 * updateSignal of the two device lists.
 */
public class DeviceManagerActivity extends BaseActivity {

	// 查询设备信号强度的指令模板，与 ChoseZMQActivity 相同
	private static final String GET_SIGNAL_MODEL = "011af10102[mac]032f0104000100";
	/**
	 * Request code for the scanner; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUEST_SCAN = 1;

	private ImageView btn_back, btn_add;
	private TextView tv_title, btn_bind;
	private TabLayout tab_title;
	private ViewPager vp_device_manager;

	private DeviceManagerFragment deviceFragment;
	private RFManagerFragment rfFragment;
	private CameraManagerFragment cameraFragment;

	/**
	 * Set in onDestroy and read by the query thread before each send, so leaving the screen ends
	 * the loop at its next check.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_add = (ImageView) findViewById(R.id.btn_add);
		btn_bind = (TextView) findViewById(R.id.btn_bind);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tab_title = (TabLayout) findViewById(R.id.tab_title);
		vp_device_manager = (ViewPager) findViewById(R.id.vp_device_manager);

		tv_title.setText(R.string.device_manager);

		// The three fragments are kept in fields because the receiver and setSignal call into the
		// device and security pages directly. Their order here fixes the tab order and must match
		// the titles below.
		deviceFragment = new DeviceManagerFragment();
		rfFragment = new RFManagerFragment();
		cameraFragment = new CameraManagerFragment();
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(deviceFragment);
		fragments.add(rfFragment);
		fragments.add(cameraFragment);
		List<String> titles = new ArrayList<>();
		titles.add(getString(R.string.devmgr_tab_device));
		titles.add(getString(R.string.devmgr_tab_security));
		titles.add(getString(R.string.devmgr_tab_camera));
		vp_device_manager.setAdapter(new ListFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
		// 三个页面都保留，刷新时不必重建
		vp_device_manager.setOffscreenPageLimit(2);
		tab_title.setTabMode(TabLayout.MODE_FIXED);
		tab_title.setupWithViewPager(vp_device_manager);

		btn_back.setOnClickListener(listener);
		btn_add.setOnClickListener(listener);
		btn_bind.setOnClickListener(listener);

		// Both list updates rebuild the pages, but only a device-list update also re-queries
		// signals. Each PUSH_DEV_SIGNAL carries the answer for one mac.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_SIGNAL);
		BroadcastUtils.registerReceiver(receiver, filter);

		// The first query round starts after the receiver is registered, so no answer can arrive
		// before it is listened for.
		querySignals();
	}

	@Override
	protected void onDestroy() {
		// The flag comes first, then the receiver is unregistered, so this screen writes no
		// further signals into the lists and the thread stops at its next check.
		destroyed = true;
		BroadcastUtils.unregisterReceiver(receiver);
		super.onDestroy();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_add:
				// 0 ZB 设备（智能扫描），1 无线安防设备，2 红外设备：ChoseZMQActivity 的 type；3 扫描设备二维码
				new AlertDialog.Builder(DeviceManagerActivity.this)
						.setTitle(R.string.add_devices)
						.setItems(new String[] {getString(R.string.devmgr_add_zb), getString(R.string.devmgr_add_rf),
								getString(R.string.devmgr_add_hw), getString(R.string.devmgr_add_code)},
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 3 is the scanner; its result is handled in onActivityResult
								// instead of being passed straight on.
								if (which == 3) {
									startActivityForResult(new Intent(DeviceManagerActivity.this, CaptureActivity.class),
											REQUEST_SCAN);
									return;
								}
								Intent intent = new Intent(DeviceManagerActivity.this, ChoseZMQActivity.class);
								// Items 0-2 pass their index unchanged as ChoseZMQActivity's type,
								// so the order of the dialog items must match those type values.
								intent.putExtra("type", which);
								intent.putExtra("mode", EditDeviceActivity.MODE_ADD);
								startActivity(intent);
							}
						}).create().show();
				break;
			case R.id.btn_bind:
				startActivity(new Intent(DeviceManagerActivity.this, BindDeviceActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A scanned device code: the device is chosen by its code through the RF repeater list
	 * (ChoseZMQActivity forwards the code in mode 2) and opened in EditDeviceActivity MODE_QRCODE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan, or one without data, opens nothing.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, ChoseZMQActivity.class);
			intent.putExtra("type", EditDeviceActivity.TYPE_RF);
			intent.putExtra("mode", EditDeviceActivity.MODE_QRCODE);
			intent.putExtra("code", data.getStringExtra("result"));
			startActivity(intent);
		}
	}

	/**
	 * Sends one signal query per distinct device mac, 200 ms apart, off the UI thread.
	 */
	private void querySignals() {
		// The macs are copied into a list owned by the thread, so later changes to the device
		// lists do not alter a round in progress.
		final List<String> macs = new ArrayList<>();
		addMacs(macs, MyApplication.getInstance().getAllDeviceList());
		addMacs(macs, MyApplication.getInstance().getAllSecurityList());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each query is the template with the mac filled in. With macs A and B, the thread
				// sends A, waits 200 ms, sends B, waits 200 ms. An interrupt only cuts the current
				// pause short.
				for (int i = 0; i < macs.size() && !destroyed; i++) {
					SocketOperations.setDevSta(GET_SIGNAL_MODEL.replace("[mac]", macs.get(i)));
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void addMacs(List<String> macs, List<Device> devices) {
		if (devices == null) {
			return;
		}
		for (int i = 0; i < devices.size(); i++) {
			String mac = devices.get(i).getDev_mac();
			// A mac shared by several devices, or listed in both the device and security lists, is
			// queried once; null and empty macs are skipped.
			if (mac != null && !mac.equals("") && !macs.contains(mac)) {
				macs.add(mac);
			}
		}
	}

	/**
	 * Stores the signal on every listed device with this mac and updates the visible cells.
	 */
	private void setSignal(String mac, int signal, List<Device> devices, boolean security) {
		if (devices == null) {
			return;
		}
		for (int i = 0; i < devices.size(); i++) {
			Device d = devices.get(i);
			// mac is the non-null pushed value, so a device without a mac never matches.
			if (mac.equals(d.getDev_mac())) {
				d.setSignal(signal);
				// updateSignal reads the fragment's list view, so only a fragment with a view is told;
				// the others show the stored value when drawn
				Fragment fragment = security ? rfFragment : deviceFragment;
				if (fragment.getView() != null) {
					if (security) {
						rfFragment.updateSignal(d);
					} else {
						deviceFragment.updateSignal(d);
					}
				}
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConstantUtils.ACTION_NAME.PUSH_DEV_SIGNAL.equals(action)) {
				String m = intent.getStringExtra("m");
				String s = intent.getStringExtra("s");
				if (m == null) {
					return;
				}
				// 信号值为两个十六进制字节，取较小者
				int signal = 0;
				try {
					if (s != null && s.length() == 4) {
						signal = Math.min(Integer.parseInt(s.substring(0, 2), 16), Integer.parseInt(s.substring(2, 4), 16));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The mac is looked up in both lists, because a push does not say which list its
				// device belongs to.
				setSignal(m, signal, MyApplication.getInstance().getAllDeviceList(), false);
				setSignal(m, signal, MyApplication.getInstance().getAllSecurityList(), true);
			} else {
				// 设备或房间列表更新后重建两个设备页；新的设备列表没有信号值，重新查询
				deviceFragment.updateView();
				rfFragment.updateView();
				// A room-list update only redraws the pages; signal values already stored on the
				// devices stay as they are.
				if (ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST.equals(action)) {
					querySignals();
				}
			}
		}
	};
}
