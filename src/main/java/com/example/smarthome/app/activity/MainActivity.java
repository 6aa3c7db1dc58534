package com.example.smarthome.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.socket.NettyClient;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SharedPreferencesUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.camera.utils.CameraOperation;
import com.example.smarthome.device.activity.AddQuickActivity;
import com.example.smarthome.device.activity.DeviceManagerActivity;
import com.example.smarthome.device.adapter.DeviceGridAdapter;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.device.adapter.LockListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.fragment.DeviceControlFragment;
import com.example.smarthome.device.fragment.DeviceFragment;
import com.example.smarthome.device.fragment.SecurityFragment;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.lan.evens.ConnectEven;
import com.example.smarthome.lan.evens.NotificationEven;
import com.example.smarthome.lan.fragment.LanDeviceFragment;
import com.example.smarthome.lan.fragment.LanSceneFragment;
import com.example.smarthome.lan.fragment.LanSecurityFragment;
import com.example.smarthome.lan.socket.LanTCPClient;
import com.example.smarthome.music.activity.MusicListActivity;
import com.example.smarthome.scene.activity.SceneListActivity;
import com.example.smarthome.timer.activity.CronListActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home: connects the cloud link, which signs in and loads the gateway's data, and shows the
 * device and security tabs. It receives the sign-in and data broadcasts that no other screen
 * does, and gives each top-level screen its entry. Started with the extra "lan", it talks to the
 * home gateway on the local network instead, and shows the LAN tabs.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/** Last sign of life of the cloud link: its connect time or the last "pong". */
	public static long lastClickTime;

	private TextView tv_title, tv_warning;
	private TabLayout tab_title;
	private DeviceFragment deviceFragment;
	private SecurityFragment securityFragment;
	private DeviceGridAdapter quickAdapter;
	private LockListAdapter lockAdapter;
	private String headimgurl;
	private boolean lan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent intent = getIntent();
		if (intent.getStringExtra("unionid") != null) {
			MyApplication.getInstance().setUnionid(intent.getStringExtra("unionid"));
		}
		headimgurl = intent.getStringExtra("headimgurl");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_warning = (TextView) findViewById(R.id.tv_warning);
		tab_title = (TabLayout) findViewById(R.id.tab_title);
		ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);

		int[] entries = {R.id.tv_rooms, R.id.tv_scenes, R.id.tv_timers, R.id.tv_music, R.id.tv_devices,
				R.id.tv_security_mode, R.id.tv_add_quick, R.id.tv_lan};
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}

		lan = intent.getBooleanExtra("lan", false);
		MyApplication.getInstance().setLan(lan);
		List<Fragment> fragmentList = new ArrayList<>();
		List<String> titleList = new ArrayList<>();
		if (lan) {
			LanSceneFragment sceneFragment = new LanSceneFragment();
			sceneFragment.setOpenLockListener(new LanSceneFragment.IOnOpenLockListener() {
				@Override
				public void open(Device lock) {
					DeviceControlUtils.controlLock(lock);
				}
			});
			fragmentList.add(new LanDeviceFragment());
			fragmentList.add(sceneFragment);
			fragmentList.add(new LanSecurityFragment());
			titleList.add(getString(R.string.device));
			titleList.add(getString(R.string.scene));
			titleList.add(getString(R.string.security));
			tv_title.setText(R.string.lan_mode);
			findViewById(R.id.ll_cloud).setVisibility(View.GONE);
		} else {
			deviceFragment = DeviceFragment.newInstance(DeviceFragment.TYPE_HOME);
			securityFragment = new SecurityFragment();
			securityFragment.setAlertListener(new SecurityFragment.AlertListener() {
				@Override
				public void alert(boolean isAlert) {
					TabLayout.Tab tab = tab_title.getTabAt(1);
					if (tab != null) {
						tab.setText(isAlert ? R.string.security_alert : R.string.security);
					}
				}
			});
			fragmentList.add(deviceFragment);
			fragmentList.add(securityFragment);
			titleList.add(getString(R.string.device));
			titleList.add(getString(R.string.security));
			initQuickGrid();
			ListView lv_lock = (ListView) findViewById(R.id.lv_lock);
			lockAdapter = new LockListAdapter(this, MyApplication.getInstance().getLockList());
			lockAdapter.setOpenLockListener(new LockListAdapter.IOnOpenLockListener() {
				@Override
				public void onLock(Device lock) {
					DeviceControlUtils.controlLock(lock);
				}
			});
			lv_lock.setAdapter(lockAdapter);
		}
		view_pager.setAdapter(new ListFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
		tab_title.setupWithViewPager(view_pager);

		if (lan) {
			// Until the gateway's link is up, the warning says it is not.
			tv_warning.setText(R.string.lan_disconnected);
			tv_warning.setVisibility(View.VISIBLE);
			EventBus.getDefault().register(this);
			LanTCPClient.getInstance().connect(System.getProperty("smarthome.lan.host", "127.0.0.1"));
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtils.ACTION_NAME.BACK_TO_SCAN);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_AFTER_LOGIN);
		filter.addAction(ConstantUtils.ACTION_NAME.VERIFY_FINISH);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_WARNING);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_TYPE_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_DEV_STA);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_QUICK_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
		BroadcastUtils.registerReceiver(receiver, filter);

		NettyClient.getInstance().connect();
	}

	/** LAN mode: the gateway's link came up or went down. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLanConnect(ConnectEven even) {
		tv_warning.setVisibility(even.isConnect() ? View.GONE : View.VISIBLE);
	}

	/** LAN mode: a security sensor raised an alarm. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLanAlarm(NotificationEven even) {
		TabLayout.Tab tab = tab_title.getTabAt(2);
		if (tab != null) {
			tab.setText(R.string.security_alert);
		}
		Toast.makeText(this, getString(R.string.lan_alarm, even.getDevice().getDev_mc()), Toast.LENGTH_LONG).show();
	}

	/**
	 * The quick-control grid: a tap switches the device, a long press starts or ends editing, in
	 * which a tap takes the device off the grid.
	 */
	private void initQuickGrid() {
		final List<Device> quickList = MyApplication.getInstance().getQuickList();
		GridView gv_quick = (GridView) findViewById(R.id.gv_quick);
		quickAdapter = new DeviceGridAdapter(this, quickList, DeviceControlFragment.MODE_CONTROL_QUICK);
		gv_quick.setAdapter(quickAdapter);
		gv_quick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Device d = quickList.get(position);
				if (quickAdapter.isEditing()) {
					quickList.remove(position);
					MyApplication.getInstance().getQucikMap().remove(d.getDev_id());
					SocketOperations.setUserKey(quickList);
					quickAdapter.notifyDataSetChanged();
				} else {
					d.changeIcon_sta();
					DeviceControlUtils.openOrClose(d);
					quickAdapter.notifyDataSetChanged();
				}
			}
		});
		gv_quick.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				quickAdapter.setEditing(!quickAdapter.isEditing());
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_rooms:
				startActivity(new Intent(this, RoomManagerActivity.class));
				break;
			case R.id.tv_scenes:
				startActivity(new Intent(this, SceneListActivity.class));
				break;
			case R.id.tv_timers:
				startActivity(new Intent(this, CronListActivity.class));
				break;
			case R.id.tv_music:
				openMusic();
				break;
			case R.id.tv_devices:
				startActivity(new Intent(this, DeviceManagerActivity.class));
				break;
			case R.id.tv_security_mode:
				startActivity(new Intent(this, SetSecurityModeActivity.class));
				break;
			case R.id.tv_add_quick:
				startActivity(new Intent(this, AddQuickActivity.class));
				break;
			case R.id.tv_lan:
				startActivity(new Intent(this, MainActivity.class).putExtra("lan", !lan));
				finish();
				break;
		}
	}

	/** Opens the player of the box last chosen on this gateway, or of its first box. */
	private void openMusic() {
		List<Device> boxes = MyApplication.getInstance().getMusicBoxList();
		String mac = new SharedPreferencesUtils(this, "SmartHomeVer").getString(MyApplication.getInstance().getGw_mac(),
				boxes.isEmpty() ? null : boxes.get(0).getDev_mac());
		startActivity(new Intent(this, MusicListActivity.class).putExtra("mac", mac));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConstantUtils.ACTION_NAME.BACK_TO_SCAN.equals(action)) {
				// No gateway yet: the user claims one first, and ScanActivity opens a new home.
				Intent scan = new Intent(MainActivity.this, ScanActivity.class);
				scan.putExtra("headimgurl", headimgurl);
				startActivity(scan);
				finish();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_AFTER_LOGIN.equals(action)) {
				tv_title.setText(intent.getStringExtra("gw_name"));
			} else if (ConstantUtils.ACTION_NAME.VERIFY_FINISH.equals(action)) {
				// Signed in: the camera account follows, and with it the camera list.
				CameraOperation.login();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_WARNING.equals(action)) {
				tv_warning.setVisibility(MyApplication.getInstance().isGwOnline() ? View.GONE : View.VISIBLE);
			} else if (ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST.equals(action)) {
				deviceFragment.updateRoomList();
				deviceFragment.updateTypeList();
				securityFragment.updateSecurityList();
				lockAdapter.notifyDataSetChanged();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_TYPE_LIST.equals(action)) {
				deviceFragment.updateTypeList();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST.equals(action)) {
				deviceFragment.updateRoomList();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_DEV_STA.equals(action)) {
				deviceFragment.notifyDataSetChanged();
				securityFragment.updateSecurityList();
				quickAdapter.notifyDataSetChanged();
				lockAdapter.notifyDataSetChanged();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_QUICK_LIST.equals(action)
					|| ConstantUtils.ACTION_NAME.PUSH_DEV_STA.equals(action)) {
				quickAdapter.notifyDataSetChanged();
				lockAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lan) {
			EventBus.getDefault().unregister(this);
			LanTCPClient.getInstance().disconnect();
		} else {
			BroadcastUtils.unregisterReceiver(receiver);
			NettyClient.getInstance().stop();
		}
	}
}
