/*
 * Builds the home screen in one of two modes, taken from the "lan" extra and stored in
 * MyApplication. In cloud mode it shows device and security tabs, a quick-control grid and a lock
 * list. One receiver handles every server broadcast, and NettyClient opens the link. The receiver
 * refreshes the views from MyApplication's lists and drives the sign-in follow-ups, house
 * switching and profile edits. In LAN mode it shows three LAN tabs, listens on EventBus for link
 * and alarm events and connects LanTCPClient instead. onDestroy releases only what the chosen mode
 * set up.
 */
package com.example.smarthome.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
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
import com.example.smarthome.gateway.entity.Gateway;
import com.example.smarthome.lan.socket.LanTCPClient;
import com.example.smarthome.member.activity.MemberActivity;
import com.example.smarthome.music.activity.MusicListActivity;
import com.example.smarthome.scene.activity.SceneListActivity;
import com.example.smarthome.scene.entity.Scene;
import com.example.smarthome.timer.activity.CronListActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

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
	/** The phone's city (weather code): the location service is not rebuilt, so it is a setting. */
	private static final String CITY_CODE = System.getProperty("smarthome.city", "101010100");
	/**
	 * Request code for the picture picker; onActivityResult acts only on results that carry it.
	 */
	private static final int PICK_ICON = 1;

	private TextView tv_title, tv_warning, tv_weather, tv_voice_feedback, tv_profile;
	private EditText et_voice;
	/**
	 * Holds the name from the save tap until UPDATE_USER_NAME arrives, so the label changes only
	 * after the server confirms it.
	 */
	private String newName;
	/** The picture picked for the icon, uploaded once the server has named its file. */
	private Uri icon;
	/**
	 * Security is tab 1 in cloud mode and tab 2 in LAN mode; the alert handlers relabel those
	 * indexes.
	 */
	private TabLayout tab_title;
	/**
	 * Set only in cloud mode. The receiver uses it without a null check, and the receiver is
	 * registered only in that mode.
	 */
	private DeviceFragment deviceFragment;
	private SecurityFragment securityFragment;
	/**
	 * Like the fragments, created only in cloud mode and used unchecked by the receiver.
	 */
	private DeviceGridAdapter quickAdapter;
	private LockListAdapter lockAdapter;
	/** The locks the home lists: the socket thread refills the app's list, this copy changes on the main thread only. */
	private final List<Device> lockList = new ArrayList<>();
	/** The quick-control devices shown: like the locks, a main-thread copy of the app's list. */
	private final List<Device> quickList = new ArrayList<>();
	/**
	 * Passed on to ScanActivity when the server reports that there is no gateway yet.
	 */
	private String headimgurl;
	/**
	 * Fixed from the launch intent. onDestroy uses it to choose which link and listener to
	 * release.
	 */
	private boolean lan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent intent = getIntent();
		// Only a present unionid overwrites the stored one. A relaunch without it, such as the
		// mode toggle in onClick, keeps the value already in MyApplication.
		if (intent.getStringExtra("unionid") != null) {
			MyApplication.getInstance().setUnionid(intent.getStringExtra("unionid"));
		}
		// May be null; it is only forwarded to ScanActivity.
		headimgurl = intent.getStringExtra("headimgurl");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_warning = (TextView) findViewById(R.id.tv_warning);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_voice_feedback = (TextView) findViewById(R.id.tv_voice_feedback);
		tv_profile = (TextView) findViewById(R.id.tv_profile);
		et_voice = (EditText) findViewById(R.id.et_voice);
		tab_title = (TabLayout) findViewById(R.id.tab_title);
		ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);

		// Each of these views gets this activity as its listener. onClick switches on the view id,
		// so a view left out of this array never reacts.
		int[] entries = {R.id.tv_rooms, R.id.tv_scenes, R.id.tv_timers, R.id.tv_music, R.id.tv_devices,
				R.id.tv_security_mode, R.id.tv_add_quick, R.id.tv_lan, R.id.tv_switch_house, R.id.tv_run_scene,
				R.id.tv_members, R.id.tv_profile, R.id.tv_voice_send};
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}

		lan = intent.getBooleanExtra("lan", false);
		// Stored app-wide as well as on this screen.
		MyApplication.getInstance().setLan(lan);
		List<Fragment> fragmentList = new ArrayList<>();
		List<String> titleList = new ArrayList<>();
		// LAN tab order is device, scene, security; onLanAlarm relies on security being index 2.
		if (lan) {
			LanSceneFragment sceneFragment = new LanSceneFragment();
			// The scene tab's lock button uses the same DeviceControlUtils.controlLock call as the
			// cloud lock list.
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
			// The cloud-only panel is hidden, not removed; its views stay in the layout.
			findViewById(R.id.ll_cloud).setVisibility(View.GONE);
		} else {
			// Cloud tab order is device then security, matching the index 1 used by the alert
			// listener below.
			deviceFragment = DeviceFragment.newInstance(DeviceFragment.TYPE_HOME);
			securityFragment = new SecurityFragment();
			securityFragment.setAlertListener(new SecurityFragment.AlertListener() {
				@Override
				public void alert(boolean isAlert) {
					TabLayout.Tab tab = tab_title.getTabAt(1);
					if (tab != null) {
						// The label follows each report both ways: the alert text while isAlert is
						// true, the plain title otherwise.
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
			// A snapshot of the app's locks taken now; the receiver replaces it whenever
			// UPDATE_DEVICE_LIST arrives.
			lockList.addAll(MyApplication.getInstance().getLockList());
			lockAdapter = new LockListAdapter(this, lockList);
			lockAdapter.setOpenLockListener(new LockListAdapter.IOnOpenLockListener() {
				@Override
				public void onLock(Device lock) {
					DeviceControlUtils.controlLock(lock);
				}
			});
			lv_lock.setAdapter(lockAdapter);
		}
		// The adapter pairs fragments and titles by index, so both lists must be filled in the
		// same order.
		view_pager.setAdapter(new ListFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
		tab_title.setupWithViewPager(view_pager);

		if (lan) {
			// Until the gateway's link is up, the warning says it is not.
			tv_warning.setText(R.string.lan_disconnected);
			tv_warning.setVisibility(View.VISIBLE);
			// Registered before connecting, so a ConnectEven posted once the link comes up finds a
			// subscriber.
			EventBus.getDefault().register(this);
			// The gateway host is the "smarthome.lan.host" system property, or this machine when
			// it is unset.
			LanTCPClient.getInstance().connect(System.getProperty("smarthome.lan.host", "127.0.0.1"));
			// Returning here skips the cloud receiver and NettyClient, so in LAN mode the
			// cloud-only fields stay null.
			return;
		}
		// A single receiver takes every cloud action, and onReceive picks its branch by the action
		// string.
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
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_GW_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.GET_WEATHER);
		filter.addAction(ConstantUtils.ACTION_NAME.VOICE_FEEDBACK);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_USER_LEVEL);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_USER_NAME);
		filter.addAction(ConstantUtils.ACTION_NAME.GET_FILE_NAME);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_USER_ICON);
		BroadcastUtils.registerReceiver(receiver, filter);

		// Connecting last puts the receiver in place before any reply from the server can be
		// broadcast.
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
		// Only the label is changed; nothing in this class sets it back once an alarm has come in.
		TabLayout.Tab tab = tab_title.getTabAt(2);
		if (tab != null) {
			tab.setText(R.string.security_alert);
		}
		// The toast names the device that raised the alarm, using its dev_mc.
		Toast.makeText(this, getString(R.string.lan_alarm, even.getDevice().getDev_mc()), Toast.LENGTH_LONG).show();
	}

	/**
	 * The quick-control grid: a tap switches the device, a long press starts or ends editing, in
	 * which a tap takes the device off the grid.
	 */
	private void initQuickGrid() {
		// Filled once from the app's list; after that the receiver refills it on
		// UPDATE_QUICK_LIST.
		quickList.addAll(MyApplication.getInstance().getQuickList());
		GridView gv_quick = (GridView) findViewById(R.id.gv_quick);
		quickAdapter = new DeviceGridAdapter(this, quickList, DeviceControlFragment.MODE_CONTROL_QUICK);
		gv_quick.setAdapter(quickAdapter);
		gv_quick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The device is read before the editing check, so both branches act on the entry
				// that was tapped.
				Device d = quickList.get(position);
				if (quickAdapter.isEditing()) {
					// In editing mode the device is removed from the shown copy, the app's list
					// and the id map. The remaining list then goes to SocketOperations.setUserKey.
					quickList.remove(position);
					MyApplication.getInstance().getQuickList().remove(d);
					MyApplication.getInstance().getQucikMap().remove(d.getDev_id());
					SocketOperations.setUserKey(quickList);
					quickAdapter.notifyDataSetChanged();
				} else {
					// The icon state flips locally before the command is sent, so the grid shows
					// the change at once. A later UPDATE_DEV_STA or PUSH_DEV_STA redraws the grid
					// again.
					d.changeIcon_sta();
					DeviceControlUtils.openOrClose(d);
					quickAdapter.notifyDataSetChanged();
				}
			}
		});
		gv_quick.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Each long press toggles editing. Returning true consumes the press, so no item
				// click follows it.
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
				// Relaunches this screen in the other mode and finishes this one; its onDestroy
				// then closes the link it opened. No unionid extra is passed, so the stored one is
				// kept.
				startActivity(new Intent(this, MainActivity.class).putExtra("lan", !lan));
				finish();
				break;
			case R.id.tv_switch_house:
				// The gateway list then comes back as UPDATE_GW_LIST instead of signing in again.
				MyApplication.getInstance().setChangeingHouse(true);
				// The flag is cleared in the UPDATE_GW_LIST branch, just before the house chooser
				// opens.
				SocketOperations.getGWList(MyApplication.getInstance().getUnionid());
				break;
			case R.id.tv_run_scene:
				chooseScene();
				break;
			case R.id.tv_members:
				startActivity(new Intent(this, MemberActivity.class));
				break;
			case R.id.tv_profile:
				editProfile();
				break;
			case R.id.tv_voice_send:
				// Stands in for the speech recogniser: the typed text is what it would have heard.
				String text = et_voice.getText().toString().trim();
				// Text that is empty after trimming sends nothing. The reply comes back as
				// VOICE_FEEDBACK and is shown in tv_voice_feedback.
				if (text.length() > 0) {
					SocketOperations.voiceControl(text);
				}
				break;
		}
	}

	/** Opens the player of the box last chosen on this gateway, or of its first box. */
	private void openMusic() {
		List<Device> boxes = MyApplication.getInstance().getMusicBoxList();
		// The "SmartHomeVer" preferences store the last chosen box's mac under the gateway's mac.
		// With nothing stored, the first music box is used, and with no boxes the extra is null.
		// Example: two boxes and no entry for this gateway open the player for boxes.get(0).
		String mac = new SharedPreferencesUtils(this, "SmartHomeVer").getString(MyApplication.getInstance().getGw_mac(),
				boxes.isEmpty() ? null : boxes.get(0).getDev_mac());
		startActivity(new Intent(this, MusicListActivity.class).putExtra("mac", mac));
	}

	/** The user's gateways, the current one checked; picking another switches to it. */
	private void chooseHouse() {
		// A copy, so the dialog's indexes keep matching the list as it was when the dialog opened.
		final List<Gateway> gateways = new ArrayList<>(MyApplication.getInstance().getGatewayList());
		String[] names = new String[gateways.size()];
		// Stays -1 when the current gateway is not in the list: no item is checked, and any pick
		// switches houses.
		int checked = -1;
		for (int i = 0; i < names.length; i++) {
			names[i] = gateways.get(i).getMc();
			if (gateways.get(i).getWg_mac().equals(MyApplication.getInstance().getGw_mac())) {
				checked = i;
			}
		}
		final int current = checked;
		new AlertDialog.Builder(this).setTitle(R.string.choose_house)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Picking the house that is already checked only closes the dialog.
						if (which != current) {
							// The gateway answers by reconnecting, which signs in to the new house.
							SocketOperations.setGW(gateways.get(which).getId());
						}
					}
				}).show();
	}

	/** The gateway's scenes that run on demand (yxbz "1"); the chosen one is run by the gateway. */
	private void chooseScene() {
		// The "[gw_mac]" placeholder in the template is replaced with the current gateway's mac.
		String url = HttpInterfaces.api_sel_scene_list.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
				final List<Scene> scenes = new ArrayList<>();
				// Each result row is read with the scene key list and turned into a Scene; only
				// rows whose yxbz is "1" are kept.
				for (Map<String, Object> map : JsonUtils.jsonStringToList(response,
						ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD, "result")) {
					Scene scene = new Scene(map);
					if (scene.getYxbz().equals("1")) {
						scenes.add(scene);
					}
				}
				// names[i] and scenes.get(i) share indexes, so the picked position maps straight
				// to the scene to run. With no matching scenes the dialog has no items.
				String[] names = new String[scenes.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = scenes.get(i).getMc();
				}
				new AlertDialog.Builder(MainActivity.this).setTitle(R.string.choose_scene)
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the request is sent here; the toast confirms that it went
								// out, not that the scene finished.
								SocketOperations.startScene(scenes.get(which).getSce_id());
								toast(getString(R.string.scene_started, scenes.get(which).getMc()));
							}
						}).show();
			}
		});
	}

	/**
	 * Own name and icon. A picked picture is uploaded under the file name the server gives, and only
	 * then is its url set as the icon.
	 */
	private void editProfile() {
		final EditText et_name = new EditText(this);
		// Prefilled with the name shown now, so saving without edits resends the same name.
		et_name.setText(tv_profile.getText());
		new AlertDialog.Builder(this).setTitle(R.string.profile_title).setView(et_name)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = et_name.getText().toString().trim();
						// The button has already closed the dialog, so an empty name only shows
						// the hint and nothing is sent.
						if (name.isEmpty()) {
							toast(R.string.input_nickname);
							return;
						}
						// Kept for the UPDATE_USER_NAME branch, which puts it on the profile
						// label.
						newName = name;
						SocketOperations.updateUserName(name);
					}
				})
				.setNeutralButton(R.string.change_icon, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any image type can be picked; the result comes back to onActivityResult
						// under PICK_ICON.
						startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_ICON);
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a uri, is ignored and leaves the previous icon uri
		// in place.
		if (requestCode == PICK_ICON && resultCode == RESULT_OK && data != null && data.getData() != null) {
			icon = data.getData();
			// The uri waits in icon until the server answers with GET_FILE_NAME. The receiver then
			// calls uploadIcon with the name, which is requested with a "jpg" extension.
			SocketOperations.getUploadFileName("jpg");
		}
	}

	/** Sends the picked picture to the server under fileName; once it is there, it becomes the icon. */
	private void uploadIcon(String fileName) {
		// The same url serves as the upload target and, after success, as the new icon address.
		final String url = HttpInterfaces.user_icon.replace("[file_name]", fileName);
		// The picture is first copied into the app cache under the server's name, because the
		// upload posts a File.
		File file = new File(getCacheDir(), fileName);
		try (InputStream in = getContentResolver().openInputStream(icon); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			toast(R.string.icon_upload_failed);
			return;
		}
		OkHttpUtils.postFile().url(url).file(file).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				toast(R.string.icon_upload_failed);
			}

			@Override
			public void onResponse(String response, int id) {
				// Only a finished upload sends the url as the icon; UPDATE_USER_ICON then brings
				// the confirmation toast.
				SocketOperations.updateUserIcon(url);
			}
		});
	}

	/**
	 * Registered only in cloud mode, so every branch can use the cloud-only fragments and adapters
	 * without checks.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConstantUtils.ACTION_NAME.BACK_TO_SCAN.equals(action)) {
				// No gateway yet: the user claims one first, and ScanActivity opens a new home.
				Intent scan = new Intent(MainActivity.this, ScanActivity.class);
				// Forwards the sign-in picture to the screen that claims a gateway, then this home
				// closes.
				scan.putExtra("headimgurl", headimgurl);
				startActivity(scan);
				finish();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_AFTER_LOGIN.equals(action)) {
				// The sign-in reply supplies the gateway name for the title and the user's
				// nickname.
				tv_title.setText(intent.getStringExtra("gw_name"));
				tv_profile.setText(intent.getStringExtra("nickname"));
			} else if (ConstantUtils.ACTION_NAME.VERIFY_FINISH.equals(action)) {
				// Signed in: the camera account follows, and with it the camera list.
				CameraOperation.login();
				// The weather reply comes back as GET_WEATHER and fills tv_weather.
				SocketOperations.getWeather(CITY_CODE);
			} else if (ConstantUtils.ACTION_NAME.UPDATE_WARNING.equals(action)) {
				// The warning shows whenever MyApplication reports the gateway as offline, and
				// hides otherwise.
				tv_warning.setVisibility(MyApplication.getInstance().isGwOnline() ? View.GONE : View.VISIBLE);
			} else if (ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST.equals(action)) {
				// A new device list rebuilds the room and type views, the security list and the
				// lock copy from the app's lists.
				deviceFragment.updateRoomList();
				deviceFragment.updateTypeList();
				securityFragment.updateSecurityList();
				lockList.clear();
				lockList.addAll(MyApplication.getInstance().getLockList());
				lockAdapter.notifyDataSetChanged();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_TYPE_LIST.equals(action)) {
				deviceFragment.updateTypeList();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST.equals(action)) {
				deviceFragment.updateRoomList();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_DEV_STA.equals(action)) {
				// A status change leaves every list as it is and only redraws each view that shows
				// device state.
				deviceFragment.notifyDataSetChanged();
				securityFragment.updateSecurityList();
				quickAdapter.notifyDataSetChanged();
				lockAdapter.notifyDataSetChanged();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_QUICK_LIST.equals(action)
					|| ConstantUtils.ACTION_NAME.PUSH_DEV_STA.equals(action)) {
				// Both actions carry a dev_id. An unknown id skips the fragment update, but the
				// grid and locks are still redrawn.
				Device device = MyApplication.getInstance().getDeviceMapById().get(intent.getStringExtra("dev_id"));
				if (device != null) {
					deviceFragment.updateView(device);
				}
				// Only UPDATE_QUICK_LIST refills the grid's copy; PUSH_DEV_STA just redraws the
				// entries already there.
				if (ConstantUtils.ACTION_NAME.UPDATE_QUICK_LIST.equals(action)) {
					quickList.clear();
					quickList.addAll(MyApplication.getInstance().getQuickList());
				}
				quickAdapter.notifyDataSetChanged();
				lockAdapter.notifyDataSetChanged();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_GW_LIST.equals(action)) {
				// House switching is over once the list arrives, so the flag is cleared before the
				// chooser opens.
				MyApplication.getInstance().setChangeingHouse(false);
				chooseHouse();
			} else if (ConstantUtils.ACTION_NAME.GET_WEATHER.equals(action)) {
				// The reply's weather and temperature strings fill the two slots of the
				// weather_text format.
				tv_weather.setText(getString(R.string.weather_text, intent.getStringExtra("weather"), intent.getStringExtra("temp")));
			} else if (ConstantUtils.ACTION_NAME.VOICE_FEEDBACK.equals(action)) {
				tv_voice_feedback.setText(intent.getStringExtra("data"));
			} else if (ConstantUtils.ACTION_NAME.UPDATE_USER_LEVEL.equals(action)) {
				// The devices shown depend on the level: the list is fetched again in full.
				tv_profile.setText(intent.getStringExtra("mc"));
				toast(R.string.level_changed);
				SocketOperations.getDeviceList("0");
			} else if (ConstantUtils.ACTION_NAME.UPDATE_USER_NAME.equals(action)) {
				// Shows the name kept at save time rather than a value from the broadcast.
				tv_profile.setText(newName);
				toast(R.string.name_updated);
			} else if (ConstantUtils.ACTION_NAME.GET_FILE_NAME.equals(action)) {
				// Second step of the icon change: the server has named the file, so the kept
				// picture is uploaded under that name.
				uploadIcon(intent.getStringExtra("file_name"));
			} else if (ConstantUtils.ACTION_NAME.UPDATE_USER_ICON.equals(action)) {
				toast(R.string.icon_updated);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate. LAN mode drops the EventBus subscription and the gateway link. Cloud
		// mode drops the receiver, and NettyClient.stop also ends the heartbeat.
		if (lan) {
			EventBus.getDefault().unregister(this);
			LanTCPClient.getInstance().disconnect();
		} else {
			BroadcastUtils.unregisterReceiver(receiver);
			NettyClient.getInstance().stop();
		}
	}
}
