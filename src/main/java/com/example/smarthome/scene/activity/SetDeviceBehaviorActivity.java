/*
 * Lets the user pick one device from the rooms' device lists and choose a target status for it,
 * then returns the choice to the caller as a JSON-shaped command string. Intent extras (mac, port,
 * sta, type and others) can describe a device chosen earlier, which is preselected in the list.
 * Clicking a device opens an editor that depends on its type: an in-place behavior view, a status
 * dialog, or a sub-activity started for a result. The dialog buttons, onActivityResult and the
 * SET_BEHAVIOR broadcast receiver all lead to setSta, which copies the clicked device's fields
 * into the fields that the OK button later substitutes into cmd. On OK, setNote turns sta into a
 * readable description, and the activity finishes with result code 1.
 */
package com.example.smarthome.scene.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceTypeEnum;
import com.example.smarthome.scene.adapter.SetBehaviorAdapter;
import com.example.smarthome.scene.layout.BlindsBehaviorView;
import com.example.smarthome.scene.layout.CZBYBehaviorView;
import com.example.smarthome.scene.layout.DKCLBehaviorView;
import com.example.smarthome.scene.layout.JLCLBehaviorView;
import com.example.smarthome.scene.layout.KTCLBehaviorView;
import com.example.smarthome.scene.layout.LightBehaviorView;
import com.example.smarthome.scene.layout.RGBLightBehaviorView;
import com.example.smarthome.scene.layout.SKCLBehaviorView;
import com.example.smarthome.scene.layout.SceneStaDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDeviceBehaviorActivity extends BaseActivity {
	private ImageView btn_back, btn_ok;
	private ListView lv_device_list;
	private SetBehaviorAdapter mAdapter;
	private Map<String, List<Device>> childDatas;
	private List<Room> roomGroupList;
	/**
	 * Identity and status of the chosen device. They start from the intent extras and are
	 * overwritten by setSta once the user picks a status for another device.
	 */
	private String mac, port, sta, type, dev_mc, pic, xh, note;
	/**
	 * Read from the intent and returned unchanged in the result, so the caller can tell which
	 * operation this pick belongs to.
	 */
	private int operation;
	/**
	 * The device whose editor was opened last, or the device matched from the incoming mac and
	 * port. setSta reads all its fields from here, so it must be set before setSta runs.
	 */
	private Device curDevice;
	/**
	 * Template whose bracketed placeholders are replaced in the OK handler; the field is
	 * reassigned to the filled-in text.
	 */
	private String cmd = "{\"mac\":\"[mac]\",\"port\":\"[port]\",\"sta\":\"[sta]\",\"type\":\"[type]\",\"dev_mc\":\"[dev_mc]\",\"note\":\"[note]\", \"pic\":\"[pic]\"}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_device);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);

		Intent intent = getIntent();
		mac = intent.getStringExtra("mac");
		port = intent.getStringExtra("port");
		sta = intent.getStringExtra("sta");
		type = intent.getStringExtra("type");
		dev_mc = intent.getStringExtra("dev_mc");
		pic = intent.getStringExtra("pic");
		xh = intent.getStringExtra("xh");
		note = intent.getStringExtra("note");
		operation = intent.getIntExtra("operation", 0);
		btn_back.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		Log.i("new log", "note == " + note);
		// Defaults to empty because setNote returns note as-is for remote types, and
		// String.replace in the OK handler throws on a null replacement.
		if (note == null) {
			note = "";
		}

		// Finds the preselected device through the application's mac -> port -> Device map. If it
		// is not found, curDevice stays null and the adapter gets an empty selection id.
		if (mac != null && port != null) {
			Map<String, Map<String, Device>> deviceMap = MyApplication.getInstance().getDeviceMapByMac();
			if (deviceMap.containsKey(mac)) {
				Map<String, Device> devPortMap = deviceMap.get(mac);
				curDevice = devPortMap.get(port);
			}
		}

		// Must run before setAdapter because initData is what creates mAdapter.
		initData();
		lv_device_list.setAdapter(mAdapter);

		mAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
			@Override
			public void onClick(final Device device) {
				// Stored before the editor opens, so whichever route later calls setSta copies
				// this device's fields.
				curDevice = device;
				// The incoming sta is handed to the editor only when this device matches the one
				// passed in by mac, port and type; any other device starts its editor from an
				// empty status.
				String cur_sta;
				if (device.getDev_mac().equals(mac) && device.getDev_port().equals(port) && device.getType().equals(type))
					cur_sta = sta;
				else
					cur_sta = "";

				switch (DeviceTypeEnum.getDeviceTypeEnum(device.getType())) {
				// 窗帘
				case KTCL:
					// The first pic substring that matches picks the curtain view, so the order of
					// these checks matters; any other pic gets the generic view.
					if (device.getPic().contains("WIN")) {
						new DKCLBehaviorView(context, cur_sta);
					} else if (device.getPic().contains("ROLL_HOR")) {
						new SKCLBehaviorView(context, cur_sta);
					} else if (device.getPic().contains("ROLL_VER")) {
						new JLCLBehaviorView(context, cur_sta);
					} else {
						new KTCLBehaviorView(context, cur_sta);
					}

					break;
				case BYCL:
					// A pic containing "HOR" gets the CZBY view; any other pic gets the blinds
					// view.
					if (device.getPic().contains("HOR")) {
						new CZBYBehaviorView(context, cur_sta);
					} else {
						new BlindsBehaviorView(context, cur_sta);
					}
					break;

				// 开关
				case KG:
					// Open, close and the neutral button store "01", "00" and "FZ"; the KG branch
					// of setNote reads these same codes.
					new SceneStaDialog.Builder(SetDeviceBehaviorActivity.this, cur_sta).setTitle(R.string.chose_device_status).setPositiveButton(R.string.device_open, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("01");
						}
					}).setNegativeButton(R.string.device_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("00");
						}
					}).setNeutralButton(R.string.device_fz, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("FZ");
						}
					}).create().show();
					break;

				// 窗
				case CL:
					// This type uses other codes than KG: open stores "00" and close stores "02",
					// matching the CL branch of setNote.
					new SceneStaDialog.Builder(SetDeviceBehaviorActivity.this, cur_sta).setTitle(R.string.chose_device_status).setPositiveButton(R.string.device_open, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("00");
						}
					}).setNegativeButton(R.string.device_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("02");
						}
					}).setNeutralButton(R.string.device_fz, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("FZ");
						}
					}).create().show();
					break;

				// 调光
				case KTG:
					new LightBehaviorView(context, cur_sta);
					break;

				// RGB灯
				case RGB:
					new RGBLightBehaviorView(context, cur_sta);
					break;

				// 空调
				case HW_KT:
				case HW_ZYKT:
					// Request code 1 sends the result to onActivityResult, which passes the
					// returned sta and note on.
					Intent kt_intent = new Intent(context, HWKTBehaviorActivity.class);
					kt_intent.putExtra("dev_mc", device.getDev_mc());
					kt_intent.putExtra("lid", device.getHw_code());
					kt_intent.putExtra("sta", cur_sta);
					kt_intent.putExtra("dev_id", device.getDev_id());
					startActivityForResult(kt_intent, 1);
					break;

				case WKQ:
					Intent intent = new Intent(SetDeviceBehaviorActivity.this, WKQBehaviorActivity.class);
					intent.putExtra("dev_mc", device.getDev_mc());
					intent.putExtra("sta", cur_sta);
					startActivityForResult(intent, 1);
					break;

				// 播放影音
				case HW_DSJ:
				case HW_GH:
				case HW_JHQ:
				case HW_TYY:
				case HW_DVD:
				case HW_JDH:
				case HW_BJYY:
					// Remote types get no cur_sta; their readable text comes back as the note
					// extra, which setNote returns for these types.
					Intent hw_intent = new Intent(SetDeviceBehaviorActivity.this, RemoteBehaviorActivity.class);
					hw_intent.putExtra("dev_id", device.getDev_id());
					hw_intent.putExtra("dev_mc", device.getDev_mc());
					hw_intent.putExtra("dev_type", device.getType());
					hw_intent.putExtra("lid", device.getHw_code());
					startActivityForResult(hw_intent, 1);
					break;

				// 红外自定义
				case HW_ZDY:
					Intent zdy_intent = new Intent(SetDeviceBehaviorActivity.this, CustomRemoteBehaviorActivity.class);
					zdy_intent.putExtra("dev_id", device.getDev_id());
					zdy_intent.putExtra("dev_mc", device.getDev_mc());
					zdy_intent.putExtra("dev_type", device.getType());
					zdy_intent.putExtra("lid", device.getHw_code());
					startActivityForResult(zdy_intent, 1);
					break;

				default:
					// The neutral button has no listener here, so pressing it stores no status.
					new SceneStaDialog.Builder(SetDeviceBehaviorActivity.this, cur_sta).setTitle(R.string.chose_device_status).setPositiveButton(R.string.device_open, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("01");
						}
					}).setNegativeButton(R.string.device_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setSta("00");
						}
					}).setNeutralButton(R.string.device_fz, null).create().show();
					break;
				}
			}

			@Override
			public void onLongClick(final Device device) {

			}
		});

		// Registered for the whole life of the activity and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
		BroadcastUtils.registerReceiver(behaviorReceiver, filter);
	}

	/**
	 * Groups the devices by room id and leaves out the excluded types. Locks are added from the
	 * separate lock list, so they come only from there. Only rooms that have at least one device
	 * are kept, in the order getRoomList returns them, and each room's device list is sorted. It
	 * then builds the adapter with the id of the preselected device.
	 */
	private void initData() {
		childDatas = new HashMap<String, List<Device>>();
		List<Device> deviceList = MyApplication.getInstance().getAllDeviceList();
		List<Device> lockList = MyApplication.getInstance().getLockList();
		roomGroupList = new ArrayList<Room>();
		List<Room> roomList = MyApplication.getInstance().getRoomList();

		for (int i = 0; i < deviceList.size(); i++) {
			Device d = deviceList.get(i);

			// Exact types are matched with equals; families that share a prefix, such as "AQ_" or
			// "CJQ_", are matched with contains.
			if (d.getType().equals("HW") || d.getType().equals("RF") || d.getType().contains("AQ_") || d.getType().contains("AF_YK_") || d.getType().equals("MUSIC") || d.getType().equals("ROBOT")
					|| d.getType().equals("CGW") || d.getType().contains("CJQ_") || d.getType().contains("ZT_") || d.getType().equals("LOCK") || d.getType().equals("USER_FAU1")) {
				continue;
			}

			// The first device seen for a room creates that room's list; later devices are
			// appended to it.
			if (!childDatas.containsKey(d.getRoom_id())) {
				List<Device> list = new ArrayList<Device>();
				list.add(d);
				childDatas.put(d.getRoom_id(), list);
			} else {
				childDatas.get(d.getRoom_id()).add(d);
			}
		}

		for (int i = 0; i < lockList.size(); i++) {
			Device d = lockList.get(i);

			if (!childDatas.containsKey(d.getRoom_id())) {
				List<Device> list = new ArrayList<Device>();
				list.add(d);
				childDatas.put(d.getRoom_id(), list);
			} else {
				childDatas.get(d.getRoom_id()).add(d);
			}
		}

		for (int i = 0; i < roomList.size(); i++) {
			Room r = roomList.get(i);
			// Rooms with no eligible device are dropped, so the adapter shows no empty groups.
			if (childDatas.containsKey(r.getRoom_id())) {
				roomGroupList.add(r);
				Collections.sort(childDatas.get(r.getRoom_id()));
			}
		}

		Collections.sort(roomList);

		// An empty id means no row starts out selected.
		if(curDevice == null)
			mAdapter = new SetBehaviorAdapter(context, roomGroupList, childDatas, "");
		else
			mAdapter = new SetBehaviorAdapter(context, roomGroupList, childDatas, curDevice.getDev_id());
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				// 点击OK后返回
				if (mac == null||mac.equals("")) {
					Log.i("abc", "尚未选择设备");
					return;
				}
				// [sta] is filled in before setNote runs, because the WKQ branch of setNote
				// reassigns the sta field segment by segment. Only dev_mc is JSON-escaped; the
				// other values go in as they are.
				cmd = cmd.replace("[mac]", mac);
				cmd = cmd.replace("[port]", port);
				cmd = cmd.replace("[sta]", sta);
				cmd = cmd.replace("[type]", type);
				cmd = cmd.replace("[dev_mc]", SocketOperations.escapeJson(dev_mc));
				cmd = cmd.replace("[note]", setNote());
				cmd = cmd.replace("[pic]", pic);
				Intent result_intent = new Intent();
				result_intent.putExtra("cmd", cmd);
				result_intent.putExtra("operation", operation);
				Log.i("abc", "xh == " + xh);
				// xh is forwarded only when it is present and is not the literal text "null".
				if (xh != null && !xh.equals("null"))
					result_intent.putExtra("xh", xh);
				else
					Log.i("abc", "xh == null!!!!");

				setResult(1, result_intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three sub-activities use request code 1; other result codes, such as a cancelled
		// return, leave the state as it was.
		if (requestCode == 1 && resultCode == 1) {
			Log.i("new log", "sta == " + data.getStringExtra("sta"));
			setSta(data.getStringExtra("sta"));
			note = data.getStringExtra("note");
		}

	}

	/**
	 * Takes mac, port, type, name and pic from curDevice, so the command describes the device just
	 * edited rather than the one passed in. It also marks that device as selected in the list.
	 */
	public void setSta(String sta) {
		this.sta = sta;
		Log.i("abc", "sta == " + sta);
		mac = curDevice.getDev_mac();
		port = curDevice.getDev_port();
		type = curDevice.getType();
		dev_mc = curDevice.getDev_mc();
		pic = curDevice.getPic();
		mAdapter.setSelectId(curDevice.getDev_id());
	}

	/**
	 * Builds a readable summary of sta for the current type. It returns an empty string when sta
	 * is null, empty or "null", or when no branch recognises the value.
	 */
	public String setNote() {
		String str = "";
		if (sta != null && !sta.equals("") && !sta.equals("null")) {
			switch (DeviceTypeEnum.getDeviceTypeEnum(type)) {

			case CL:
				if (sta.equals("00")) {
					str = getString(R.string.open);
				} else if (sta.equals("02")) {
					str = getString(R.string.close);
				} else if (sta.equals("FZ")) {
					str = getString(R.string.fz);
				}
				break;

			case KG:
				if (sta.equals("01"))
					str = getString(R.string.open);
				else if (sta.equals("00"))
					str = getString(R.string.close);
				else if (sta.equals("FZ"))
					str = getString(R.string.fz);
				break;
				
			case KTG:
				if (sta.equals("+")) {
					str = "+ 10%";
				} else if (sta.equals("-")) {
					str = "- 10%";
				} else {
					// sta is a hex brightness byte scaled to a percentage: "80" gives 128 * 100 /
					// 255 = 50.19, shown as 50%. Only "00" is shown as close.
					if (Integer.parseInt(sta, 16) * 100 / 255. == 0)
						str = getString(R.string.close);
					else
						str = getString(R.string.light) + (int) (Integer.parseInt(sta, 16) * 100 / 255.) + "%  ";
				}
				break;
			
			case KTCL:
				if (sta.equals("+")) {
					str = "+ 10%";
				} else if (sta.equals("-")) {
					str = "- 10%";
				} else {
					// Here the hex value is the percentage itself and is not scaled: "32" gives
					// 50, shown as open to 50%.
					if (Integer.parseInt(sta, 16) == 0) {
						str = getString(R.string.close);
					} else
						str = getString(R.string.open_to) + Integer.parseInt(sta, 16) + "%  ";
				}
				break;

			case BYCL:
				try {
					// sta holds two hex pairs, position and then angle, where "**" marks a pair as
					// not set. For example, "3214" gives open to 50% and angle 20%, and "**1E"
					// gives angle 30%. For "GD+" and "GD-", the later substring(2, 4) throws on
					// the three-character value, and the catch keeps the text already built.
					if (sta.equals("GD+")) {
						str = getString(R.string.open_to) + " +15%";
					} else if (sta.equals("GD-")) {
						str = getString(R.string.open_to) + " -15%";
					}

					if (sta.equals("JD+")) {
						str = getString(R.string.angle) + " +15%";
					} else if (sta.equals("JD-")) {
						str = getString(R.string.angle) + "-15%";
					} else if (sta.substring(0, 2).equals("**")) {
						str = getString(R.string.angle) + "：" + Integer.parseInt(sta.substring(2, 4), 16) + "%  ";
					} else if (sta.substring(2, 4).equals("**")) {
							if (sta.substring(0, 2).equals("00")) {
									str = getString(R.string.close);
							} else {
									str = getString(R.string.open_to) + Integer.parseInt(sta.substring(0, 2), 16) + "%  ";
								
							}
					} else {
						if (sta.substring(0, 2).equals("00")) {
							str = getString(R.string.close);
						} else {
							str = getString(R.string.open_to) + Integer.parseInt(sta.substring(0, 2), 16) + "%  " + getString(R.string.angle) + ":"
									+ Integer.parseInt(sta.substring(2, 4), 16) + "%  ";
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case RGB:
				try {
					// The first six characters are shown as the colour; characters 6 to 8 are a
					// hex brightness byte scaled like KTG. For example, "FF0000FF" gives
					// brightness 100% and colour FF0000.
					if (Integer.parseInt(sta.substring(6, 8), 16) * 100 / 255. == 0)
						str = getString(R.string.close);
					else
						str = getString(R.string.light) + (int) (Integer.parseInt(sta.substring(6, 8), 16) * 100 / 255.) + "%" + getString(R.string.color) + sta.substring(0, 6);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case HW_ZYKT:
			case HW_KT:
				Log.i("abc", "sta == " + sta);
				// Only the last 14 characters are read. Pair 0-2 is a hex temperature, 2-4 is the
				// fan code, 8-10 is power (0 means off) and 12-14 is the mode; the last three are
				// read as decimal. A temperature of "1A" is shown as 26℃. An unknown mode or fan
				// code adds no text.
				String kt_sta = sta.substring(sta.length() - 14, sta.length());
				if (Integer.valueOf(kt_sta.substring(8, 10)) == 0) {
					str = getString(R.string.close);
					break;
				}
				switch (Integer.valueOf(kt_sta.substring(12, 14))) {
				case 1:
					str += getString(R.string.sta_zd); // 自动
					break;
				case 2:
					str += getString(R.string.sta_zl); // 制冷
					break;
				case 3:
					str += getString(R.string.sta_cs); // 除湿
					break;
				case 4:
					str += getString(R.string.sta_sf); // 送风
					break;
				case 5:
					str += getString(R.string.sta_zr); // 制热
					break;
				}

				switch (Integer.valueOf(kt_sta.substring(2, 4))) {
				case 1:
					str += getString(R.string.air_vol_zd); // 自动
					break;
				case 2:
					str += getString(R.string.air_vol_1); // 1档
					break;
				case 3:
					str += getString(R.string.air_vol_2); // 2档
					break;
				case 4:
					str += getString(R.string.air_vol_3); // 3档
					break;
				}
				str += getString(R.string.sta_tem) + Integer.parseInt(kt_sta.substring(0, 2), 16) + "℃  ";

				break;

			case WKQ:
				// sta is a list of four-character segments separated by ";", each a two-character
				// code followed by a two-character value. The loop handles every segment but the
				// last, which is handled after the loop. Code 04 is power ("ff" clears the text),
				// 05 is mode, 06 is temperature and 07 is fan level. For example, "0501;0624"
				// gives cooling followed by temperature 24℃. The loop reassigns the sta field, so
				// afterwards it holds only the last segment.
				while (sta.contains(";")) {
					String str_sta = sta.substring(0, sta.indexOf(";"));
					sta = sta.substring(sta.indexOf(";") + 1, sta.length());

					if (!sta.equals("null") && sta != null&& !sta.equals("")) {
						if (str_sta.subSequence(0, 2).equals("04")) {
							if (str_sta.subSequence(2, 4).equals("ff")) {
								str = "";
								continue;
							} else
								str = getString(R.string.close);
						} else if (str_sta.subSequence(0, 2).equals("05")) {
							if (str_sta.subSequence(2, 4).equals("00")) {
								str += getString(R.string.air_vol_zd);
								continue;
							}
							if (str_sta.subSequence(2, 4).equals("01")) {
								str += getString(R.string.sta_zl);
							}
							if (str_sta.subSequence(2, 4).equals("02")) {
								str += getString(R.string.sta_cs);
							}
							if (str_sta.subSequence(2, 4).equals("04")) {
								str += getString(R.string.sta_zr);
							}
						} else if (str_sta.subSequence(0, 2).equals("06")) {
							str += getString(R.string.sta_tem) + str_sta.subSequence(2, 4) + "℃  ";
						} else if (str_sta.subSequence(0, 2).equals("07")) {
							str += getString(R.string.air_vol) + Integer.valueOf(str_sta.subSequence(2, 4).toString()) + getString(R.string.level);
						}
					}
				}

				if (sta.subSequence(0, 2).equals("04")) {
					if (sta.subSequence(2, 4).equals("ff")) {
						str = "";
					} else
						str = getString(R.string.close);
				} else if (sta.subSequence(0, 2).equals("05")) {
					if (sta.subSequence(2, 4).equals("00")) {
						str += getString(R.string.air_vol_zd);
						break;
					}
					if (sta.subSequence(2, 4).equals("01")) {
						str += getString(R.string.sta_zl);
					}
					if (sta.subSequence(2, 4).equals("02")) {
						str += getString(R.string.sta_cs);
					}
					if (sta.subSequence(2, 4).equals("04")) {
						str += getString(R.string.sta_zr);
					}
				} else if (sta.subSequence(0, 2).equals("06")) {
					str += getString(R.string.sta_tem) + sta.subSequence(2, 4) + "℃  ";
				} else if (sta.subSequence(0, 2).equals("07")) {
					str += getString(R.string.air_vol) + sta.subSequence(2, 4) + getString(R.string.level);
				}
				break;

			case HW_DVD:
			case HW_JDH:
			case HW_DSJ:
			case HW_GH:
			case HW_JHQ:
			case HW_TYY:
			case HW_BJYY:
			case HW_ZDY:
				// For remote types the text is the note returned by the sub-activity.
				str = note;
				break;

			default:
				// Any other type only understands "01" as open and "00" as close.
				if (sta.equals("01")) {
					str = getString(R.string.open);
				} else if (sta.equals("00")) {
					str = getString(R.string.close);
				}
				break;
			}
		}
		return str;

	}

	/**
	 * Takes sta from the broadcast and passes it to setSta, so curDevice must already be set when
	 * the broadcast arrives.
	 */
	private BroadcastReceiver behaviorReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String sta = intent.getStringExtra("sta");

			setSta(sta);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		BroadcastUtils.unregisterReceiver(behaviorReceiver);
	}

}
