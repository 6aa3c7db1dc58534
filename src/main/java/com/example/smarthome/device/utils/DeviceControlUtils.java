/*
 * Builds hex command frames from device records and sends them through SocketOperations.setDevSta,
 * and draws each device's list icon and side readout from its hex status. The toggle entry points
 * pick a new status per DeviceTypeEnum case and pass it to getModel. getModel fills a fixed frame
 * template with the MAC, a hex port, a byte count and the status; HW_ types and LOCK use their own
 * builders. Two app-wide caches in MyApplication are shared. Last statuses are read when RGB or
 * KTG are switched back on, and setByStatus writes them to LastSta.txt. Alert times are kept in
 * AlertTimeList.txt.
 */
package com.example.smarthome.device.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.FileUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.activity.CustomRemoteControlActivity;
import com.example.smarthome.device.activity.FloorHeatingActivity;
import com.example.smarthome.device.activity.FreshAirActivity;
import com.example.smarthome.device.activity.HWKTControlActivity;
import com.example.smarthome.device.activity.RemoteControlActivity;
import com.example.smarthome.device.activity.WKQControlActivity;
import com.example.smarthome.device.activity.XFActivity;
import com.example.smarthome.device.entity.AlertTime;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.EditDevice;
import com.example.smarthome.device.entity.LastSta;
import com.example.smarthome.device.layout.BlindsView;
import com.example.smarthome.device.layout.CZBYView;
import com.example.smarthome.device.layout.CurtainView2;
import com.example.smarthome.device.layout.DKCLView;
import com.example.smarthome.device.layout.JLCLView;
import com.example.smarthome.device.layout.KTCLView;
import com.example.smarthome.device.layout.LightView;
import com.example.smarthome.device.layout.RGBLightView;
import com.example.smarthome.device.layout.SKCLView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Only static helpers and no fields; all state it touches lives in MyApplication's cached lists or
 * in files under ConstantUtils.FILE_PATH.
 */
public class DeviceControlUtils {

	/**
	 * 遥控控制带指令返回
	 *
	 * @param device
	 *            设备信息
	 */
	public static void openOrClose(Device device) {

		// A type containing CJQ_ returns before the waiting count is raised, so nothing is sent
		// and the icon keeps showing the reported status.
		if (device.getType().contains("CJQ_")) {
			return;
		}

		// Shared list of last statuses per MAC and port; setByStatus fills it, while this method
		// only reads it to restore a value.
		List<LastSta> cacheLastSta = MyApplication.getInstance()
				.getLastStaList();
		// Raised before any branch runs, so even the HW_, LOCK, USER_FAU1 and ZT_ branches that
		// return early leave setDeviceIcon reading getIcon_sta.
		device.addWaittingCount();
		String mac = device.getDev_mac();
		String prot = device.getDev_port();
		// The new status is derived from getIcon_sta rather than getSta.
		String sta = device.getIcon_sta();
		Log.i("StaLog", "sta == " + sta);
		DeviceTypeEnum e = DeviceTypeEnum
				.getDeviceTypeEnum(device.getType());
		switch (e) {
		case RGB:
			// An eight-char status is judged by its last byte. If that byte is 00, the status is
			// sent with it kept at 00. Any other last byte is replaced by ffffffff or by a cached
			// status. Null or any other length also gives ffffffff.
			if (sta != null && sta.length() == 8) {
				if (sta.substring(6, 8).equals("00")) { // 关
					sta = sta.substring(0, 6) + "00";
				} else { // 开
					sta = "ffffffff"; // 默认开为全亮
					// The loop has no break, so if the same MAC and port appear more than once,
					// the last match wins. A cached value that is not eight chars long falls back
					// to ffffffff.
					for (int i = 0; i < cacheLastSta.size(); i++) {
						if (cacheLastSta.get(i).getDev_mac().equals(mac)
								&& cacheLastSta.get(i).getDev_port()
										.equals(prot)) { // 找到上次亮度
							sta = cacheLastSta.get(i).getLast_sta();
							if (sta.length() != 8) {
								sta = "ffffffff"; // 默认开为全亮
							}
						}
					}
				}
			} else { // 默认为灯开
				sta = "ffffffff"; // 默认开为全亮
			}
			break;
		case KTG:
			// Any value other than the all-zero eight chars counts as on. It takes the final two
			// chars of the cached status and pads them to eight: cached 000000c8 gives c8, then
			// 000000c8. With no cache match the current status is sent as it is. Null or shorter
			// than two chars gives 000000ff.
			if (sta != null && sta.length() >= 2) {
				if (!sta.equals("00000000")) { // 开
					for (int i = 0; i < cacheLastSta.size(); i++) {
						if (cacheLastSta.get(i).getDev_mac().equals(mac)
								&& cacheLastSta.get(i).getDev_port()
										.equals(prot)) { // 找到上次亮度
							sta = cacheLastSta.get(i).getLast_sta();
							if (sta != null && sta.length() > 2) {
								sta = sta.substring(sta.length() - 2);
							}
						}
					}
					if (sta.length() == 2) {
						sta = "000000" + sta;
					}
				}
			} else { // 默认为灯开
				sta = "000000ff"; // 默认开为全亮
			}
			break;
		case KG:
		case CZ:
			// Every status other than 00 is normalised to 01; unlike the RGB and KTG cases there
			// is no null check before equals.
			if (sta.equals("00")) {
				sta = "00";
			} else {
				sta = "01";
			}
			break;
		case CL:
			// Only 00 and 01 pass through unchanged; every other status, for example 03, is sent
			// as 02.
			if (sta.equals("00")) { // 开
				sta = "00";
			} else if (sta.equals("01")) {
				sta = "01";
			} else { // 暂停
				sta = "02";
			}
			break;
		case BYCL:
			// Expects four chars. The first byte is rewritten to 00 or 64 and the second byte is
			// kept, so 3212 becomes 6412. A shorter or null status lands in the catch and 6464 is
			// sent.
			try {
				if (sta.substring(0, 2).equals("00")) {
					sta = "00" + sta.substring(2, 4);
				} else {
					sta = "64" + sta.substring(2, 4);
				}
			} catch (Exception e1) {
				sta = "6464";
			}
			break;
		case KTCL:
			// Any status other than 00 becomes 64, which setDeviceIcon shows as 100% because it
			// parses the value as hex.
			if (sta.equals("00")) {
				sta = "00";
			} else {
				sta = "64";
			}
			break;
		case WKQ:
			// Only the second byte is tested, and the frame body is 04 followed by 00 or ff. A
			// status shorter than four chars or null falls back to 04ff.
			try {
				if (sta.substring(2, 4).equals("00")) {
					sta = "0400";
				} else {
					sta = "04ff";
				}
			} catch (Exception e1) {
				sta = "04ff";
			}
			break;
		case HW_BJYY:
		case HW_DVD:
		case HW_JDH:
		case HW_DSJ:
		case HW_GH:
		case HW_JHQ:
		case HW_TYY:
		case HW_ZDY:
			// HW_ remotes skip getModel. A status of exactly 01 sends 00ff, and anything else
			// sends 01ff, through getHWModel. The method then returns before the generic send at
			// the end.
			if (sta.equals("01")) {
				controlHW("00ff", device);
			} else {
				controlHW("01ff", device);
			}
			return;
		case HW_KT:
		case HW_ZYKT:
			// The offsets below need exactly 14 chars, so any other value is replaced by a fixed
			// default status before slicing.
			if (sta == null || sta.equals("") || sta.length() != 14) {
				sta = "1a010200000101";
			}
			// Integer.valueOf reads chars 8–10 as decimal, so a hex pair such as 0a makes it throw
			// NumberFormatException out of this method. Any nonzero decimal pair is normalised to
			// 01.
			int experience = Integer.valueOf(sta.substring(8, 10));
			if (experience == 0) {
				sta = sta.substring(0, 8) + "00" + sta.substring(10, 14);
			} else {
				sta = sta.substring(0, 8) + "01" + sta.substring(10, 14);
			}

			sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);

			// When chars 4–6 are 00, chars 6–8 are forced to 01. With the default status
			// 1a010200000101 neither rule changes anything, and the string reaches controlHWKT,
			// whose getHWKTModel checks the same pair again.
			if (sta.substring(4, 6).equals("00")
					&& !sta.substring(6, 8).equals("01")) {
				sta = sta.substring(0, 6) + "01" + sta.substring(8, 14);
			} else if (!sta.substring(4, 6).equals("00")
					&& sta.substring(6, 8).equals("00")) {
				sta = sta.substring(0, 6) + "00" + sta.substring(8, 14);
			}
			controlHWKT(device, sta);
			return;
		case LOCK:
			// The current status is ignored; getLockModel builds the whole frame.
			controlLock(device);
			return;
		// These types send nothing on a tap, though their waiting count was already raised.
		case USER_FAU1:
			return;
		case FAU:
		case RFH:
			// The first two bytes become 0100 or 0101 according to whether the second byte was 00,
			// and the tail is kept, so 02ff0305 becomes 01010305. If slicing fails, the exception
			// is only printed and the status goes to getModel as it was.
			try {
				if (sta.substring(2, 4).equals("00")) {
					sta = "0100" + sta.substring(4);
				} else {
					sta = "0101" + sta.substring(4);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			break;
		case ZT_MC:
		case ZT_RTGY:
			return;
		default:
			// Unlisted types are handled like KG: 00 stays 00 and anything else becomes 01.
			if (sta.equals("00")) {
				sta = "00";
			} else {
				sta = "01";
			}
			break;
		}
		// Whatever status the switch left is framed and sent; an empty one makes getModel return
		// null, and that value is still passed to setDevSta.
		String model = getModel(mac, prot, sta);
		SocketOperations.setDevSta(model);
	}

	/**
	 * Fills the set-status template in order: MAC as given, port converted to two hex chars,
	 * status length in bytes as two hex chars, then the status. For port 10 and status 000000ff,
	 * the part after the MAC reads 03200a0400 04 000000ff without the spaces. Returns null for an
	 * empty or null status.
	 */
	public static String getModel(String dev_mac, String dev_port, String sta) {
		String model = null;
		if (TextUtils.isEmpty(sta)) {
			return null;
		}
		String dev_json_str = "011af10102[dev_mac]0320[dev_port]0400[len][dev_sta]";
		String lsh = "01";
		model = dev_json_str.replace("[lsh]", lsh);
		model = model.replace("[dev_mac]", dev_mac);

		// dev_port must be a decimal string, or Integer.valueOf throws. Only the last two hex
		// chars are kept, so 10 gives 0a and 257 (hex 101) wraps to 01.
		String port_str = "00" + Integer.toHexString(Integer.valueOf(dev_port));
		port_str = port_str.substring(port_str.length() - 2);

		model = model.replace("[dev_port]", port_str);

		// The length counts bytes as hex-char pairs, so an odd count rounds down: 5 chars give 02.
		int len = sta.length() / 2;
		String len_str = "00" + Integer.toHexString(len);
		len_str = len_str.substring(len_str.length() - 2);

		model = model.replace("[len]", len_str).replace("[dev_sta]", sta);

		Log.i("xyz's log", "model == " + model);
		return model;

	}

	/**
	 * Sends a fixed frame that differs from getModel's in the segment after the MAC and ends in a
	 * fixed tail. Here the port is inserted as stored, with no decimal-to-hex conversion, so the
	 * stored form must already suit the frame.
	 */
	public static void getSta(Device device) {
		String model = "011af10102[dev_mac]0321[dev_port]04000100";
		model = model.replace("[dev_mac]", device.getDev_mac());
		model = model.replace("[dev_port]", device.getDev_port());
		SocketOperations.setDevSta(model);
	}

	/**
	 * Same shape as getSta with a different fixed segment; openSettingView calls it from the
	 * CJQ_NH dialog's positive button.
	 */
	public static void clear(Device device) {
		String model = "011af10102[dev_mac]0324[dev_port]04000100";
		model = model.replace("[dev_mac]", device.getDev_mac());
		model = model.replace("[dev_port]", device.getDev_port());
		SocketOperations.setDevSta(model);
	}

	/**
	 * Only joins the fixed header, the MAC and dev_sta verbatim, with no port, length or hex
	 * conversion; dev_sta must therefore carry the rest of the frame.
	 */
	public static String getRFModel(String dev_mac, String dev_sta) {
		String str = "011af10102[dev_mac][dev_sta]";
		str = str.replace("[dev_mac]", dev_mac);
		str = str.replace("[dev_sta]", dev_sta);
		return str;
	}

	/**
	 * 自由定制直接按灯泡获取灯的开关状态
	 * 
	 * @param device
	 *            设备信息
	 */
	public static void openOrClose(EditDevice device, Context context,
			boolean isOpen) {
		// This overload takes the target state from isOpen instead of toggling a stored status. It
		// reads no cache, raises no waiting count and never uses context.
		if (device.getDev_type().contains("CJQ_")) {
			return;
		}

		String mac = device.getDev_mac();
		String prot = device.getDev_port();
		String sta = null;
		String type = device.getDev_type();
		switch (DeviceTypeEnum.getDeviceTypeEnum(device.getDev_type())) {

		// Fixed full and all-zero values stand in for the cached-brightness lookup that the Device
		// overload performs.
		case RGB:
			if (isOpen) {
				sta = "ffffffff"; // 默认开为全亮
			} else {
				sta = "00000000"; // 默认关为全灭
			}
			break;
		case KTG:
			if (isOpen) {
				sta = "000000ff"; // 默认开为全亮
			} else {
				sta = "00000000"; // 默认关为全灭
			}
			break;
		case KG:
		case CZ:
			if (isOpen) {// 开
				sta = "01";
			} else {
				sta = "00";
			}
			break;
		case CL:
			// Closing always sends 02 here, while the Device overload can also pass 01 through.
			if (isOpen) { // 开
				sta = "00";
			} else { // 暂停
				sta = "02";
			}
			break;
		case BYCL:
			// The second byte is always 00 here, whereas both Device overloads keep it from the
			// current status.
			if (isOpen) { // 开
				sta = "6400";
			} else {
				sta = "0000";
			}
			break;
		case KTCL:
			if (isOpen) { // 开
				sta = "64";
			} else {
				sta = "00";
			}
			break;
		case WKQ:
			if (isOpen) { // 开
				sta = "04ff";
			} else {
				sta = "0400";
			}
			break;

		case HW_KT:
		case HW_ZYKT:
		case HW_BJYY:
		case HW_DVD:
		case HW_JDH:
		case HW_DSJ:
		case HW_GH:
		case HW_JHQ:
		case HW_TYY:
		case HW_ZDY:
		case ZT_MC:
		case ZT_RTGY:
		case USER_FAU1:
			// HW_ remotes, ZT_ types and USER_FAU1 return with nothing sent.
			return;
		case FAU:
		case RFH:
			try {
				// This overload knows no status, so only the first two bytes are sent, with the
				// second byte as the switch, as the other overload sets them.
				if (isOpen) {
					sta = "0101";
				} else {
					sta = "0100";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			if (isOpen) {// 开
				sta = "01";
			} else {
				sta = "00";
			}
			break;
		}
		// Sends only when some status was chosen.
		if (!TextUtils.isEmpty(sta)) {
			String model = getModel(mac, prot, sta);
			SocketOperations.setDevSta(model);
		}
	}

	/**
	 * 设备list按灯泡------自由定制，获取指令
	 *
	 * @param device
	 *            设备信息
	 */
	public static String getOpenOrCloseModel(Device device, boolean isOpen) {
		// Returns the frame that would put the device in the isOpen state, or null when nothing
		// should be sent. That covers HW_ types, ZT_ types, USER_FAU1, unlisted types, and a
		// target equal to getSta. It only builds frames; allOpenOrClose joins and sends them. The
		// waiting count rises for every device passed in, including those that return null.
		List<LastSta> cacheLastSta = MyApplication.getInstance()
				.getLastStaList();
		device.addWaittingCount();
		String mac = device.getDev_mac();
		String prot = device.getDev_port();
		String sta = null;
		String str = null;

		switch (DeviceTypeEnum.getDeviceTypeEnum(device.getType())) {
		case RGB:
			String s1 = null;
			// A two-char RGB status is widened with an ffffff prefix so the slicing below works on
			// both forms: 80 becomes ffffff80.
			if (device.getSta().length() == 2) {
				s1 = "ffffff" + device.getSta();
			}else{
				s1 = device.getSta();
			}

			if (isOpen) {
				// With an empty status, on sends 00000000 and off sends ffffff00, returning before
				// the unchanged-status check.
				if (s1 == null || s1.length() == 0) {
					str = getModel(mac, prot, "00000000");
					return str;
				}
				// Here the first cache entry for this MAC and port wins because the loop returns.
				// Its value is sent even if it equals the current status, and a two-char cached
				// value is widened like s1.
				for (int i = 0; i < cacheLastSta.size(); i++) {
					if (cacheLastSta.get(i).getDev_mac().equals(mac)
							&& cacheLastSta.get(i).getDev_port().equals(prot)) { // 找到上次亮度
						String s0 = cacheLastSta.get(i).getLast_sta();
						if (s0.length() == 2) {
							s0 = "ffffff" + s0;
						}
						str = getModel(mac, prot, s0);
						return str;
					}
				}
				// No cached value: keep the first six chars and set the last byte to ff, so
				// 12345600 becomes 123456ff.
				sta = s1.substring(0, 6) + "ff";
			} else {
				if (s1 == null || s1.length() == 0) {
					str = getModel(mac, prot, "ffffff00");
					return str;
				}
				sta = s1.substring(0, 6) + "00";
			}
			break;
		case KTG:
			if (isOpen) {
				sta = "000000ff"; // 默认开为全亮
			} else {
				sta = "00000000"; // 默认关为全灭
			}
			break;
		case KG:
		case CZ:
			if (isOpen) {
				sta = "01";
			} else {
				sta = "00";
			}
			break;
		case CL:
			if (isOpen) {
				sta = "00"; // 开
			} else {
				sta = "02"; // 暂停
			}
			break;
		case BYCL:
			// Keeps the second byte of getSta. If getSta is shorter than four chars, the catch
			// uses 64 as the second byte, giving 6464 or 0064.
			try {
				if (isOpen) {
					sta = "64" + device.getSta().substring(2, 4);
				} else {
					sta = "00" + device.getSta().substring(2, 4);
				}
			} catch (Exception e1) {
				if (isOpen) {
					sta = "6464";
				} else {
					sta = "0064";
				}
			}
			break;
		case HW_KT:
		case HW_ZYKT:

			return null;
		case KTCL:
			if (isOpen) { // 开
				sta = "64";
			} else {
				sta = "00";
			}
			break;
		case WKQ:
			if (isOpen) { // 开
				sta = "04ff";
			} else {
				sta = "0400";
			}
			break;
		case HW_BJYY:
		case HW_DVD:
		case HW_JDH:
		case HW_DSJ:
		case HW_GH:
		case HW_JHQ:
		case HW_TYY:
		case HW_ZDY:
		case USER_FAU1:
			return null;
		case FAU:
		case RFH:
			// Sets the second byte and keeps the tail. On failure the exception is printed and sta
			// still equals getSta, so the check at the end returns null; a null getSta also ends
			// as null.
			try {
				sta = device.getSta();
				if (isOpen) {
					sta = "0101" + sta.substring(4);
				} else {
					sta = "0100" + sta.substring(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ZT_MC:
		case ZT_RTGY:
			return null;
		// Unlisted types leave sta null and so yield no frame.
		default:
			break;
		}
		// A frame is built only when the target differs from the reported status, so devices
		// already in the requested state drop out of the batch.
		if (sta != null && !sta.equals(device.getSta())) {
			String model = getModel(mac, prot, sta);
			return model;
		} else {
			return null;
		}
	}

	/**
	 * 设备list按灯泡------自由定制，控制指令
	 *
	 * @param devices
	 *            设备信息
	 */
	public static void allOpenOrClose(List<Device> devices, boolean isOpen) {
		// Collects one frame per device and sends them comma-joined in a single setDevSta call. An
		// empty list, or a list where every device is skipped or yields null, sends nothing.
		String str = "";
		for (int i = 0; i < devices.size(); i++) {
			String s = devices.get(i).getType();
			//排除CJQ设备
			if (s.contains("CJQ_")) {
				continue;
			}

			String st = getOpenOrCloseModel(devices.get(i), isOpen);
			if (st != null) {
				str += (st + ",");
			}
		}
		if (str.length() != 0) {
			// Drops the trailing comma the loop leaves, so A,B, becomes A,B.
			str = str.substring(0, str.length() - 1);
			SocketOperations.setDevSta(str);
		}
	}

	/**
	 * Fills one device row. It picks a drawable name from getPic plus _on or _off decided by the
	 * status, lower-cased, and shows the packaged drawable of that name. Otherwise it loads a
	 * remote PNG of that name with a bundled per-type fallback. It then sets the side slot to a
	 * settings picture, a text readout or nothing. device_icon and device_set_pic are cast to
	 * ImageView, and device_set_text to TextView.
	 */
	public static void setDeviceIcon(Device device, View device_icon,
			View device_set_pic, View device_set_text, Context context) {
		String name;
		Log.i("StaLog", "device.getWaittingCount() == "
				+ device.getWaittingCount());

		Log.i("StaLog", device.getSta() + " " + device.getIcon_sta());

		// While a sent command still has a nonzero waiting count, the icon follows getIcon_sta;
		// once the count is zero, the reported getSta is used.
		String sta = (device.getWaittingCount() == 0 ? device.getSta() : device
				.getIcon_sta());

		Log.i("StaLog", "sta == " + sta);
		DeviceTypeEnum e = DeviceTypeEnum
				.getDeviceTypeEnum(device.getType());

		switch (e) {
		case RGB:
			try {
				// An empty status means off. A two-char status is the last byte alone, and
				// otherwise chars 6–8 decide. A null or too-short status throws into the catch and
				// shows off.
				if (sta.length() == 0) {
					name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
					break;
				}
				if (sta.length() == 2) {
					if (sta.equals("00")) {
						name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
					} else {
						name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
					}
				} else if (sta.substring(6, 8).equals("00")) {
					name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
				} else {
					name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
				}
			} catch (Exception e1) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			}
			break;
		case KTG:
			// Both the eight-char and the two-char all-zero forms count as off.
			if (sta.equals("00000000") || sta.equals("00")) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			} else {
				name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
			}
			break;
		case HW_KT:
		case HW_ZYKT:
			// On when chars 8–10 are 01, the pair openOrClose normalises to 00 or 01; any length
			// other than 14 shows off.
			if (sta != null && sta.length() == 14) {
				if (sta.substring(8, 10).equals("01")) {
					name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
				} else {
					name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
				}
			} else {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			}

			break;
		case KG:
		case CZ:
		case ZT_MC:
		case ZT_RTGY:
			if (sta.equals("00")) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			} else {
				name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
			}
			break;
		case CL:
			// CL inverts the usual pattern: 00 shows the _on picture.
			if (sta.equals("00")) {// 开
				name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
			} else {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			}
			break;
		case BYCL:
			try {
				if (sta.substring(0, 2).equals("00")) {
					name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
				} else {
					name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
				}
			} catch (Exception e1) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			}
			break;
		case KTCL:
			if (sta.equals("00")) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			} else {
				name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
			}
			break;
		case WKQ:
			Log.i("WKQTest", "sta == " + sta);
			// Only a 16-char status is read, and its second byte decides; every other length shows
			// off.
			if (sta.length() != 16) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			} else if (sta.substring(2, 4).equals("00")) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			} else {
				name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
			}
			break;
		case HW_BJYY:
		case HW_DVD:
		case HW_JDH:
		case HW_DSJ:
		case HW_GH:
		case HW_JHQ:
		case HW_TYY:
		case HW_ZDY:
			// HW_ remotes have one picture with no _on or _off suffix.
			name = device.getPic().toLowerCase(Locale.ENGLISH);
			break;
		case LOCK:
			// Four exact statuses map to pictures, two of them with fixed names that do not use
			// getPic; anything else shows _off.
			if (sta.equals("850100")) {
				name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
			} else if (sta.equals("0503050000")) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			} else if (sta.equals("0503060000")) {
				name = "lock_ms_lock";
			} else if (sta.equals("0503070000")) {
				name = "lock_ms_back_lock";
			} else {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			}

			break;

		case FAU:
		case RFH:
			try {
				if (sta.substring(2, 4).equals("00")) {
					name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
				} else {
					name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
				}
			} catch (Exception e1) {
				name = (device.getPic() + "_OFF").toLowerCase(Locale.ENGLISH);
			}
			break;
		case USER_FAU1:
			name = "fau_on";
			break;
		case CJQ_SD:
		case CJQ_WD:
			name = (device.getPic() + "_ON").toLowerCase();
			break;
		default:
			// Unlisted types, including CJQ_NH and CJQ_GL, always get the _on picture.
			name = (device.getPic() + "_ON").toLowerCase(Locale.ENGLISH);
			break;
		}

		// getIdentifier returns 0 when no drawable of that name is packaged, which sends the row
		// into the remote-load branch.
		int res = MyApplication
				.getInstance()
				.getResources()
				.getIdentifier(name, "drawable",
						MyApplication.getInstance().getPackageName());
		if (res == 0) { // 本地没有图片，从网络加载
			int default_res;
			// Picks a bundled fallback by the same status rules. HW_BJYY, HW_JHQ, FAU, RFH,
			// USER_FAU1 and the ZT_ types reach the default branch and get the KG pictures.
			switch (DeviceTypeEnum.getDeviceTypeEnum(device
					.getType())) {
			case RGB:
				if (sta.length() == 0) {
					default_res = R.drawable.rgb_lig_off;
					break;
				}
				if (sta.length() == 2) {
					if (sta.equals("00")) {
						default_res = R.drawable.rgb_lig_off;
					} else {
						default_res = R.drawable.rgb_lig_on;
					}
				} else if (sta.substring(6, 8).equals("00")) {
					default_res = R.drawable.rgb_lig_off;
				} else {
					default_res = R.drawable.rgb_lig_on;
				}
				break;
			case KTG:
				if (sta.equals("00000000") || sta.equals("00")) {
					default_res = R.drawable.ktg_lig_off;
				} else {
					default_res = R.drawable.ktg_lig_on;
				}
				break;
			case HW_KT:
			case HW_ZYKT:
				if (sta != null && sta.length() == 14) {
					if (sta.substring(8, 10).equals("01")) {
						default_res = R.drawable.hw_kt_han_on;
					} else {
						default_res = R.drawable.hw_kt_han_off;
					}
				} else {
					default_res = R.drawable.hw_kt_han_off;
				}
				break;
			case KG:
				default_res = R.drawable.kg_lig_off;
				// The preset off picture covers a null status, whose equals call throws into the
				// empty catch.
				try {
					if (sta.equals("00")) {
						default_res = R.drawable.kg_lig_off;
					} else {
						default_res = R.drawable.kg_lig_on;
					}
				} catch (Exception e1) {

				}
				break;
			case CZ:
				default_res = R.drawable.cz_sk_off;
				try {
					if (sta.equals("00")) {
						default_res = R.drawable.cz_sk_off;
					} else {
						default_res = R.drawable.cz_sk_on;
					}
				} catch (Exception e1) {

				}
				break;
			case CL:
				default_res = R.drawable.cl_hor_off;
				try {
					if (sta.equals("00")) {// 开
						default_res = R.drawable.cl_hor_on;
					} else {
						default_res = R.drawable.cl_hor_off;
					}
				} catch (Exception e1) {

				}
				break;
			case BYCL:
				default_res = R.drawable.bycl_ver_off;
				try {
					if (sta.substring(0, 2).equals("00")) {
						default_res = R.drawable.bycl_ver_off;
					} else {
						default_res = R.drawable.bycl_ver_on;
					}
				} catch (Exception e1) {

				}
				break;
			case KTCL:
				default_res = R.drawable.cl_hor_off;
				try {
					if (sta.equals("00")) {
						default_res = R.drawable.cl_hor_off;
					} else {
						default_res = R.drawable.cl_hor_on;
					}
				} catch (Exception e1) {

				}
				break;
			case WKQ:
				if (sta.length() != 16) {
					default_res = R.drawable.wkq_zf_off;
				} else if (sta.substring(2, 4).equals("00")) {
					default_res = R.drawable.wkq_zf_off;
				} else {
					default_res = R.drawable.wkq_zf_on;
				}
				break;
			case HW_DVD:
				default_res = R.drawable.hw_dvd_cfx_on;
				break;
			case HW_JDH:
				default_res = R.drawable.hw_jdh_cfx_on;
				break;
			case HW_DSJ:
				default_res = R.drawable.hw_dsj_sta_on;
				break;
			case HW_GH:
				default_res = R.drawable.hw_gh_sta_on;
				break;
			case HW_TYY:
				default_res = R.drawable.hw_tyy_sta_on;
				break;
			case HW_ZDY:
				default_res = R.drawable.hw_yk_zdy_on;
				break;
			case LOCK:
				if (sta.equals("850100")) {
					default_res = R.drawable.lock_ms_on;
				} else if (sta.equals("0503050000")) {
					default_res = R.drawable.lock_ms_off;
				} else if (sta.equals("0503060000")) {
					default_res = R.drawable.lock_ms_lock;
				} else if (sta.equals("0503070000")) {
					default_res = R.drawable.lock_ms_back_lock;
				} else {
					default_res = R.drawable.lock_ms_off;
				}

				break;
			case CJQ_SD:
				default_res = R.drawable.cjq_sd_on;
				break;
			case CJQ_WD:
				default_res = R.drawable.cjq_wd_on;
				break;
			default:
				if (sta.equals("00")) {
					default_res = R.drawable.kg_lig_off;
				} else {
					default_res = R.drawable.kg_lig_on;
				}
				break;
			}

			// The remote name matches the local name tried first; Glide shows default_res while
			// loading and again if the load fails.
			String url = "http://img.smarthome.example/jsimg/android/phone/" + name
					+ ".png";
			Glide.with(context).load(url).placeholder(default_res)
					.error(default_res).into((ImageView) device_icon);

		} else {
			((ImageView) device_icon).setImageResource(res);
		}

		// Sets the side slot. RGB, CL, most HW_ remotes, FAU, RFH and USER_FAU1 show the settings
		// picture. KTG, HW_KT, BYCL, KTCL, WKQ and the CJQ_ readings show text. HW_ZYKT has no
		// case and hides both slots.
		switch (DeviceTypeEnum.getDeviceTypeEnum(device
				.getType())) {
		case RGB:
			((ImageView) device_set_pic)
					.setImageResource(R.drawable.color_light_set);
			device_set_pic.setVisibility(View.VISIBLE);
			device_set_text.setVisibility(View.GONE);
			break;
		case KTG:
			try {
				// The byte is scaled from 0–255 to a percent and rounded by DecimalFormat: c8 is
				// 200, 200 × 100 / 255 = 78.43, shown as 78%. An eight-char status uses its last
				// byte, and 0% is drawn grey.
				int b = 0;
				if (sta != null && sta.length() != 0) {
					if (sta.length() == 2) {
						b = Integer
								.valueOf(new DecimalFormat("0")
										.format(Integer.parseInt(sta, 16) * 100 / 255.0));
					} else {
						b = Integer.valueOf(new DecimalFormat("0")
								.format(Integer.parseInt(
										sta.substring(6, 8), 16) * 100 / 255.0));
					}
				}
				if (b == 0) {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#999999"));
				} else {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#f2a218"));
				}
				((TextView) device_set_text).setText(b + "%");
				device_set_text.setVisibility(View.VISIBLE);
				device_set_pic.setVisibility(View.GONE);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case HW_KT:
			// The first byte read as hex is the number shown, so 1a gives 26.0℃. Because it is a
			// double, the label always carries a .0.
			double temperature = 0;
			if (sta != null && sta.length() == 14) {
				temperature = Integer.parseInt(sta.substring(0, 2), 16);
			}
			if (sta != null && sta.length() == 14) {
				if (sta.substring(8, 10).equals("01")) {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#00a8ff"));
				} else {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#999999"));
				}
			} else {
				((TextView) device_set_text).setTextColor(Color
						.parseColor("#999999"));
			}
			((TextView) device_set_text).setText(temperature + "℃");
			device_set_text.setVisibility(View.VISIBLE);
			device_set_pic.setVisibility(View.GONE);
			break;
		case CL:
			((ImageView) device_set_pic)
					.setImageResource(R.drawable.color_light_set);
			device_set_pic.setVisibility(View.VISIBLE);
			device_set_text.setVisibility(View.GONE);
			break;

		case BYCL:
			try {
				// The first byte is read as hex, so 64 shows 100%. A status shorter than two chars
				// throws, and the catch leaves the views as they were.
				int a = 0;
				if (sta != null && sta.length() != 0) {
					a = Integer.parseInt(sta.substring(0, 2), 16);
				}
				if (a == 0) {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#999999"));
				} else {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#009fd3"));
				}
				((TextView) device_set_text).setText(a + "%");
				device_set_text.setVisibility(View.VISIBLE);
				device_set_pic.setVisibility(View.GONE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case KTCL:
			try {
				int a = 0;
				// The whole status is one hex number, so 32 gives 50%; a non-hex status throws and
				// is caught.
				if (sta != null && sta.length() != 0) {
					a = Integer.parseInt(sta, 16);
				}
				if (a == 0) {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#999999"));
				} else {
					((TextView) device_set_text).setTextColor(Color
							.parseColor("#009fd3"));
				}
				((TextView) device_set_text).setText(a + "%");
				device_set_text.setVisibility(View.VISIBLE);
				device_set_pic.setVisibility(View.GONE);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case WKQ:
			// Chars 6–8 give the whole part and chars 8–10 divided by ten are added: 19 and 05
			// give 25 + 0.5 = 25.5℃. Any length other than 16 shows 0.0℃ in grey.
			double b = 0;
			if (sta.length() == 16) {
				int t1 = Integer.parseInt(sta.substring(6, 8), 16);
				int t2 = Integer.parseInt(sta.substring(8, 10), 16);
				b = t1 + t2 / 10.0;
			}
			if (sta.length() != 16) {
				((TextView) device_set_text).setTextColor(Color
						.parseColor("#999999"));
			} else if (sta.substring(2, 4).equals("00")) {
				((TextView) device_set_text).setTextColor(Color
						.parseColor("#999999"));
			} else {
				((TextView) device_set_text).setTextColor(Color
						.parseColor("#00a8ff"));
			}
			((TextView) device_set_text).setText(b + "℃");
			device_set_text.setVisibility(View.VISIBLE);
			device_set_pic.setVisibility(View.GONE);
			break;
		case HW_DVD:
		case HW_JDH:
		case HW_DSJ:
		case HW_GH:
		case HW_JHQ:
		case HW_TYY:
		case HW_ZDY:
		case FAU:
		case RFH:
		case USER_FAU1:
			((ImageView) device_set_pic)
					.setImageResource(R.drawable.color_light_set);
			device_set_text.setVisibility(View.GONE);
			device_set_pic.setVisibility(View.VISIBLE);
			break;
		case LOCK:
			// LOCK leaves both side slots as they were.
			break;
		case CJQ_NH:
			Log.i("WSDLog", "SD sta == " + sta);

			try {
				// Cutting one char past the point truncates rather than rounds, so 12.345 becomes
				// 12.3. Any failure in analysisData or the cut shows 0.
				String sd = analysisData(sta);
				sd = sd.substring(0, sd.indexOf(".") + 2);
				((TextView) device_set_text).setText(sd + "kW\u00b7h");
			} catch (Exception e1) {
				((TextView) device_set_text).setText("0kW\u00b7h");
			}
			((TextView) device_set_text).setTextColor(Color
					.parseColor("#00a8ff"));
			device_set_text.setVisibility(View.VISIBLE);
			device_set_pic.setVisibility(View.GONE);

			break;
		case CJQ_SD:
			Log.i("WSDLog", "SD sta == " + sta);

			try {
				// No truncation here, so the full Double text from analysisData is shown.
				String sd = analysisData(sta);
				((TextView) device_set_text).setText(sd + "%");
			} catch (Exception e1) {
				((TextView) device_set_text).setText("0%");
			}
			((TextView) device_set_text).setTextColor(Color
					.parseColor("#00a8ff"));
			device_set_text.setVisibility(View.VISIBLE);
			device_set_pic.setVisibility(View.GONE);
			break;
		case CJQ_GL:
			
			try {
				// Truncated to one decimal like CJQ_NH, so 1500.75 shows 1500.7W.
				String sd = analysisData(sta);
				sd=sd.substring(0,sd.indexOf(".")+2);
				((TextView) device_set_text).setText(sd + "W");
			} catch (Exception e1) {
				((TextView) device_set_text).setText("0W");
			}
			((TextView) device_set_text).setTextColor(Color
					.parseColor("#00a8ff"));
			device_set_text.setVisibility(View.VISIBLE);
			device_set_pic.setVisibility(View.GONE);
			break;
		case CJQ_WD:
			Log.i("WSDLog", "WD sta == " + sta);

			try {
				String sd = analysisData(sta);
				((TextView) device_set_text).setText(sd + "℃");
			} catch (Exception e1) {
				((TextView) device_set_text).setText("0℃");
			}
			((TextView) device_set_text).setTextColor(Color
					.parseColor("#00a8ff"));
			device_set_text.setVisibility(View.VISIBLE);
			device_set_pic.setVisibility(View.GONE);
			break;
		default:
			device_set_pic.setVisibility(View.GONE);
			device_set_text.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Same two-step lookup as setDeviceIcon, driven by an int: 0 selects _off, and 1 or any other
	 * value selects _on. Any type containing AF or AQ anywhere goes to setSecurityIcon, which adds
	 * a third alert picture. LOCK uses fixed names.
	 */
	public static void setSceneDeviceIcon(String pic, String type,
			View device_icon, int stauts, Context context) {
		String name;
		if (type.contains("AF") || type.contains("AQ")) {
			setSecurityIcon(type, pic, device_icon, stauts, context);
			return;
		}
		DeviceTypeEnum e = DeviceTypeEnum
				.getDeviceTypeEnum(type);
		switch (e) {
		case LOCK:
			if (stauts == 0) {
				name = "lock_scene";
			} else if (stauts == 1) {
				name = "lock_ms_on";
			} else {
				name = "lock_ms_on";
			}
			break;
		default:
			if (stauts == 0) {
				name = (pic + "_OFF").toLowerCase(Locale.ENGLISH);
			} else if (stauts == 1) {
				name = (pic + "_ON").toLowerCase(Locale.ENGLISH);
			} else {
				name = (pic + "_ON").toLowerCase(Locale.ENGLISH);
			}
			break;
		}

		int res = MyApplication
				.getInstance()
				.getResources()
				.getIdentifier(name, "drawable",
						MyApplication.getInstance().getPackageName());
		if (res == 0) { // 本地没有图片，从网络加载
			int default_res;

			// This fallback table covers more types than setDeviceIcon's, including MUSIC, ROBOT
			// and CGW, and gives the HW_ remotes distinct off pictures.
			switch (DeviceTypeEnum.getDeviceTypeEnum(type)) {

			case RGB:
				if (stauts == 0) {
					default_res = R.drawable.rgb_lig_off;
				} else if (stauts == 1) {
					default_res = R.drawable.rgb_lig_on;
				} else {
					default_res = R.drawable.rgb_lig_on;
				}
				break;
			case KTG:
				if (stauts == 0) {
					default_res = R.drawable.ktg_lig_off;
				} else if (stauts == 1) {
					default_res = R.drawable.ktg_lig_on;
				} else {
					default_res = R.drawable.ktg_lig_on;
				}
				break;
			case HW_KT:
			case HW_ZYKT:
				if (stauts == 0) {
					default_res = R.drawable.hw_kt_han_off;
				} else if (stauts == 1) {
					default_res = R.drawable.hw_kt_han_on;
				} else {
					default_res = R.drawable.hw_kt_han_on;
				}
				break;
			case KG:
				if (stauts == 0) {
					default_res = R.drawable.kg_lig_off;
				} else if (stauts == 1) {
					default_res = R.drawable.kg_lig_on;
				} else {
					default_res = R.drawable.kg_lig_on;
				}
				break;
			case CZ:
				if (stauts == 0) {
					default_res = R.drawable.cz_sk_off;
				} else if (stauts == 1) {
					default_res = R.drawable.cz_sk_on;
				} else {
					default_res = R.drawable.cz_sk_on;
				}
				break;
			case CL:
				if (stauts == 0) {
					default_res = R.drawable.cl_hor_off;
				} else if (stauts == 1) {
					default_res = R.drawable.cl_hor_on;
				} else {
					default_res = R.drawable.cl_hor_on;
				}
				break;

			case BYCL:
				if (stauts == 0) {
					default_res = R.drawable.bycl_ver_off;
				} else if (stauts == 1) {
					default_res = R.drawable.bycl_ver_on;
				} else {
					default_res = R.drawable.bycl_ver_on;
				}
				break;
			case KTCL:
				if (stauts == 0) {
					default_res = R.drawable.cl_hor_off;
				} else if (stauts == 1) {
					default_res = R.drawable.cl_hor_on;
				} else {
					default_res = R.drawable.cl_hor_on;
				}
				break;
			case WKQ:
				if (stauts == 0) {
					default_res = R.drawable.wkq_zf_off;
				} else if (stauts == 1) {
					default_res = R.drawable.wkq_zf_on;
				} else {
					default_res = R.drawable.wkq_zf_on;
				}
				break;
			case HW_DVD:
				if (stauts == 0) {
					default_res = R.drawable.hw_dvd_cfx_off;
				} else if (stauts == 1) {
					default_res = R.drawable.hw_dvd_cfx_on;
				} else {
					default_res = R.drawable.hw_dvd_cfx_on;
				}
				break;
			case HW_JDH:
				if (stauts == 0) {
					default_res = R.drawable.hw_jdh_cfx_off;
				} else if (stauts == 1) {
					default_res = R.drawable.hw_jdh_cfx_on;
				} else {
					default_res = R.drawable.hw_jdh_cfx_on;
				}
				break;
			case HW_DSJ:
				if (stauts == 0) {
					default_res = R.drawable.hw_dsj_sta_off;
				} else if (stauts == 1) {
					default_res = R.drawable.hw_dsj_sta_on;
				} else {
					default_res = R.drawable.hw_dsj_sta_on;
				}
				break;
			case HW_GH:
				if (stauts == 0) {
					default_res = R.drawable.hw_gh_sta_off;
				} else if (stauts == 1) {
					default_res = R.drawable.hw_gh_sta_on;
				} else {
					default_res = R.drawable.hw_gh_sta_on;
				}
				break;
			case HW_TYY:
				if (stauts == 0) {
					default_res = R.drawable.hw_tyy_sta_off;
				} else if (stauts == 1) {
					default_res = R.drawable.hw_tyy_sta_on;
				} else {
					default_res = R.drawable.hw_tyy_sta_on;
				}
				break;
			case HW_ZDY:
				if (stauts == 0) {
					default_res = R.drawable.hw_yk_zdy_off;
				} else if (stauts == 1) {
					default_res = R.drawable.hw_yk_zdy_on;
				} else {
					default_res = R.drawable.hw_yk_zdy_on;
				}
				break;
			case LOCK:
				if (stauts == 0) {
					default_res = R.drawable.lock_scene;
				} else if (stauts == 1) {
					default_res = R.drawable.lock_ms_on;
				} else {
					default_res = R.drawable.lock_ms_on;
				}
				break;
			case MUSIC:
				if (stauts == 0) {
					default_res = R.drawable.music_off;
				} else if (stauts == 1) {
					default_res = R.drawable.music_on;
				} else {
					default_res = R.drawable.music_on;
				}
				break;
			case ROBOT:
				if (stauts == 0) {
					default_res = R.drawable.robot_off;
				} else if (stauts == 1) {
					default_res = R.drawable.robot_on;
				} else {
					default_res = R.drawable.robot_on;
				}
				break;
			case CGW:
				if (stauts == 0) {
					default_res = R.drawable.cgw_off;
				} else if (stauts == 1) {
					default_res = R.drawable.cgw_on;
				} else {
					default_res = R.drawable.cgw_on;
				}
				break;
			default:
				if (stauts == 0) {
					default_res = R.drawable.kg_lig_off;
				} else if (stauts == 1) {
					default_res = R.drawable.kg_lig_on;
				} else {
					default_res = R.drawable.kg_lig_on;
				}
				break;
			}

			String url = "http://img.smarthome.example/jsimg/android/phone/" + name
					+ ".png";
			Glide.with(context).load(url).placeholder(default_res)
					.error(default_res).into((ImageView) device_icon);

		} else {
			((ImageView) device_icon).setImageResource(res);
		}

	}

	/**
	 * Opens the per-type control screen. View classes are constructed and not kept, so whatever
	 * they do happens in their constructors. Activities receive device fields as extras, and
	 * CJQ_NH gets a confirm dialog that calls clear. Unlisted types do nothing.
	 */
	public static void openSettingView(Device device, Context context) {
		Log.i("TypeTest", "device.getType() == " + device.getType());
		switch (DeviceTypeEnum.getDeviceTypeEnum(device
				.getType())) {
		case RGB:
			new RGBLightView(context, device);
			break;
		case KTG:
			new LightView(context, device);
			break;
		case HW_KT:
		case HW_ZYKT:
			Intent kt_intent = new Intent(context, HWKTControlActivity.class);
			kt_intent.putExtra("dev_mac", device.getDev_mac());
			kt_intent.putExtra("dev_port", device.getDev_port());
			kt_intent.putExtra("sta", device.getSta());
			kt_intent.putExtra("lid", device.getHw_code());
			kt_intent.putExtra("dev_mc", device.getDev_mc());
			kt_intent.putExtra("dev_id", device.getDev_id());
			kt_intent.putExtra("mode", 1);
			context.startActivity(kt_intent);
			break;
		case CL:
			new CurtainView2(context, device);
			break;
		case BYCL:
			Log.i("new log", "pic == " + device.getPic());
			// The pic code picks the view: any HOR substring selects CZBYView, and everything else
			// selects BlindsView.
			if (device.getPic().contains("HOR")) {
				new CZBYView(context, device);
			} else {
				new BlindsView(context, device);
			}
			break;
		case KTCL:
			Log.i("KTCLLog", "pic == " + device.getPic());
			// Checked in the order WIN, HOR, VER, so a code containing both WIN and HOR gets
			// DKCLView.
			if (device.getPic().contains("WIN")) {
				new DKCLView(context, device);
			} else if (device.getPic().contains("HOR")) {
				new SKCLView(context, device);
			} else if (device.getPic().contains("VER")) {
				new JLCLView(context, device);
			} else {
				new KTCLView(context, device);
			}
			break;
		case WKQ:
			// Only MAC and port are passed, fewer extras than the other activities get.
			Intent intent = new Intent(context, WKQControlActivity.class);
			intent.putExtra("mac", device.getDev_mac());
			intent.putExtra("port", device.getDev_port());

			context.startActivity(intent);
			break;
		case HW_DVD:
		case HW_JDH:
		case HW_DSJ:
		case HW_GH:
		case HW_JHQ:
		case HW_TYY:
			Intent hw_intent = new Intent(context, RemoteControlActivity.class);
			hw_intent.putExtra("dev_mac", device.getDev_mac());
			hw_intent.putExtra("dev_port", device.getDev_port());
			hw_intent.putExtra("dev_id", device.getDev_id());
			hw_intent.putExtra("dev_type", device.getType());
			hw_intent.putExtra("dev_mc", device.getDev_mc());
			hw_intent.putExtra("lid", device.getHw_code());
			context.startActivity(hw_intent);
			break;
		case HW_ZDY:
			// Same extras as the RemoteControlActivity case, but a different activity.
			Intent custom_remote_intent = new Intent(context,
					CustomRemoteControlActivity.class);
			custom_remote_intent.putExtra("dev_mac", device.getDev_mac());
			custom_remote_intent.putExtra("dev_port", device.getDev_port());
			custom_remote_intent.putExtra("dev_id", device.getDev_id());
			custom_remote_intent.putExtra("dev_type", device.getType());
			custom_remote_intent.putExtra("dev_mc", device.getDev_mc());
			custom_remote_intent.putExtra("lid", device.getHw_code());
			context.startActivity(custom_remote_intent);
			break;
		case FAU:
			Intent fauIntent = new Intent(context, FreshAirActivity.class);
			fauIntent.putExtra("dev_mac", device.getDev_mac());
			fauIntent.putExtra("dev_port", device.getDev_port());
			fauIntent.putExtra("dev_mc", device.getDev_mc());
			fauIntent.putExtra("sta", device.getSta());
			context.startActivity(fauIntent);
			break;
		case RFH:
			Intent rfhIntent = new Intent(context, FloorHeatingActivity.class);
			rfhIntent.putExtra("dev_mac", device.getDev_mac());
			rfhIntent.putExtra("dev_port", device.getDev_port());
			rfhIntent.putExtra("dev_mc", device.getDev_mc());
			rfhIntent.putExtra("sta", device.getSta());
			context.startActivity(rfhIntent);
			break;
		case USER_FAU1:
			Intent xfIntent = new Intent(context, XFActivity.class);
			xfIntent.putExtra("dev_mac", device.getDev_mac());
			xfIntent.putExtra("dev_port", device.getDev_port());
			xfIntent.putExtra("dev_mc", device.getDev_mc());
			context.startActivity(xfIntent);
			break;
		case CJQ_NH:
			// Only the positive button sends the clear frame; the negative listener is empty.
			StaDialog staDialog0 = new StaDialog.Builder(context)
					.setTitle(R.string.clear_nh)
					.setPositiveButton(R.string.ensure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									clear(device);
								}
							})
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			staDialog0.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the given status at once, whatever its length. For RGB, KTG, KTCL and BYCL statuses of
	 * the expected shape, it then stores the status in the shared last-status list and rewrites
	 * LastSta.txt. A later openOrClose can therefore restore it.
	 */
	public static void setByStatus(Device device, String sta) {
		
		List<LastSta> cacheLastSta = MyApplication.getInstance()
				.getLastStaList();
		device.addWaittingCount();
		String mac = device.getDev_mac();
		String prot = device.getDev_port();
		
		String model = getModel(mac,prot,sta);
		SocketOperations.setDevSta(model);

		// Built up front but only stored when no cache entry matches the MAC and port.
		LastSta lastSta = new LastSta(device.getDev_mac(), device.getType(),
				device.getDev_port(), sta);

		switch (DeviceTypeEnum.getDeviceTypeEnum(device
				.getType())) {
		case RGB:
			// Only eight-char values are remembered, the same length openOrClose accepts from the
			// cache.
			if (sta.length() == 8) {
				boolean hasSave = false;
				// Updates the first entry with this MAC and port in place, or appends one. Either
				// way the whole list is serialised and the file rewritten.
				for (int i = 0; i < cacheLastSta.size(); i++) {

					if (cacheLastSta.get(i).getDev_mac()
							.equals(device.getDev_mac())
							&& cacheLastSta.get(i).getDev_port()
									.equals(device.getDev_port())) {
						hasSave = true;
						cacheLastSta.get(i).setLast_sta(sta);
						String savePath = ConstantUtils.FILE_PATH;
						String saveName = "/LastSta.txt";
						String json = DeviceOperations
								.creatLastStaJsonString(cacheLastSta);
						FileUtils.writeFile(savePath, saveName, json);
						break;
					}
				}
				if (!hasSave) {
					cacheLastSta.add(lastSta);
					String savePath = ConstantUtils.FILE_PATH;
					String saveName = "/LastSta.txt";
					String json = DeviceOperations
							.creatLastStaJsonString(cacheLastSta);
					FileUtils.writeFile(savePath, saveName, json);
				}
			}
			break;
		case KTG:
			// Every status except the all-zero eight chars is cached, so switching off never
			// overwrites the last brightness that openOrClose restores.
			if (!sta.equals("00000000")) { // 开
				boolean hasSave = false;
				for (int i = 0; i < cacheLastSta.size(); i++) {

					if (cacheLastSta.get(i).getDev_mac()
							.equals(device.getDev_mac())
							&& cacheLastSta.get(i).getDev_port()
									.equals(device.getDev_port())) {
						hasSave = true;
						cacheLastSta.get(i).setLast_sta(sta);
						String savePath = ConstantUtils.FILE_PATH;
						String saveName = "/LastSta.txt";
						String json = DeviceOperations
								.creatLastStaJsonString(cacheLastSta);
						FileUtils.writeFile(savePath, saveName, json);
						break;
					}
				}
				if (!hasSave) {
					cacheLastSta.add(lastSta);
					String savePath = ConstantUtils.FILE_PATH;
					String saveName = "/LastSta.txt";
					String json = DeviceOperations
							.creatLastStaJsonString(cacheLastSta);
					FileUtils.writeFile(savePath, saveName, json);
				}
			}
			break;
		case KTCL:
			// Only two-char values are stored for KTCL.
			if (sta.length() == 2) {
				boolean hasSave = false;
				for (int i = 0; i < cacheLastSta.size(); i++) {

					if (cacheLastSta.get(i).getDev_mac()
							.equals(device.getDev_mac())
							&& cacheLastSta.get(i).getDev_port()
									.equals(device.getDev_port())) {
						hasSave = true;
						cacheLastSta.get(i).setLast_sta(sta);
						String savePath = ConstantUtils.FILE_PATH;
						String saveName = "/LastSta.txt";
						String json = DeviceOperations
								.creatLastStaJsonString(cacheLastSta);
						FileUtils.writeFile(savePath, saveName, json);
						break;
					}
				}
				if (!hasSave) {
					cacheLastSta.add(lastSta);
					String savePath = ConstantUtils.FILE_PATH;
					String saveName = "/LastSta.txt";
					String json = DeviceOperations
							.creatLastStaJsonString(cacheLastSta);
					FileUtils.writeFile(savePath, saveName, json);
				}
			}
			break;
		case BYCL:
			// Only four-char values are stored for BYCL.
			if (sta.length() == 4) {
				boolean hasSave = false;
				for (int i = 0; i < cacheLastSta.size(); i++) {

					if (cacheLastSta.get(i).getDev_mac()
							.equals(device.getDev_mac())
							&& cacheLastSta.get(i).getDev_port()
									.equals(device.getDev_port())) {
						hasSave = true;
						cacheLastSta.get(i).setLast_sta(sta);
						String savePath = ConstantUtils.FILE_PATH;
						String saveName = "/LastSta.txt";
						String json = DeviceOperations
								.creatLastStaJsonString(cacheLastSta);
						FileUtils.writeFile(savePath, saveName, json);
						break;
					}
				}
				if (!hasSave) {
					cacheLastSta.add(lastSta);
					String savePath = ConstantUtils.FILE_PATH;
					String saveName = "/LastSta.txt";
					String json = DeviceOperations
							.creatLastStaJsonString(cacheLastSta);
					FileUtils.writeFile(savePath, saveName, json);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes dots from pic and, if SecurityPicEnum resolves it to something other than its UNKONW
	 * result, uses that code with _OFF, _ON or _ALERT for sta 0, 1 or any other value. Otherwise
	 * it uses the AF_DEF names, lower-cased. The rest is the same local-then-remote lookup as the
	 * other icon methods.
	 */
	public static void setSecurityIcon(String type, String pic,
			View device_icon, int sta, Context context) {
		String name;
		Log.i("PicLog", "pic == " + pic + "type == " + type);
		String s1 = pic.replace(".", "");
		if (SecurityPicEnum.getDevicePicEnum(s1) != SecurityPicEnum
				.getDevicePicEnum("UNKONW")) {
			if (sta == 0) {
				name = (s1 + "_OFF").toLowerCase(Locale.ENGLISH);
			} else if (sta == 1) {
				name = (s1 + "_ON").toLowerCase(Locale.ENGLISH);
			} else {
				name = (s1 + "_ALERT").toLowerCase(Locale.ENGLISH);
			}
		} else {
			if (sta == 0) {
				name = "AF_DEF_OFF".toLowerCase(Locale.ENGLISH);
			} else if (sta == 1) {
				name = "AF_DEF_ON".toLowerCase(Locale.ENGLISH);
			} else {
				name = "AF_DEF_ALERT".toLowerCase(Locale.ENGLISH);
			}
		}
		Log.i("xyz's log", "name == " + name);
		int res = MyApplication.getInstance().getResources()
				.getIdentifier(name, "drawable", MyApplication.getInstance().getPackageName());
		Log.i("xyz's log", "res == " + res);
		// The bundled fallback depends only on sta, with the same three-way split as the name.
		if (res == 0) { // 本地没有图片，从网络加载
			int default_res = R.drawable.af_def_off;
			if (sta == 0) {
				default_res = R.drawable.af_def_off;
			} else if (sta == 1) {
				default_res = R.drawable.af_def_on;
			} else {
				default_res = R.drawable.af_def_alert;
			}

			String url = "http://img.smarthome.example/jsimg/android/phone/" + name
					+ ".png";
			Glide.with(context).load(url).placeholder(default_res)
					.error(default_res).into((ImageView) device_icon);

		} else {
			((ImageView) device_icon).setImageResource(res);
		}
	}

	/**
	 * Builds the HW_KT frame. It first normalises the status pair, then fills the template with
	 * the MAC, kt_type, an eight-char device id, a four-char hex lid, the status and a hex port.
	 * It returns null when Hw_code is not a decimal integer, because lid_16 then stays empty.
	 */
	public static String getHWKTModel(Device d, String sta) {
		// Needs at least 14 chars. Chars 4–6 of 00 force chars 6–8 to 01, and a nonzero first pair
		// turns a second pair of 01 into 00.
		if (sta.substring(4, 6).equals("00")
				&& !sta.substring(6, 8).equals("01")) {
			sta = sta.substring(0, 6) + "01" + sta.substring(8, 14);
		} else if (!sta.substring(4, 6).equals("00")
				&& sta.substring(6, 8).equals("01")) {
			sta = sta.substring(0, 6) + "00" + sta.substring(8, 14);
		}
		String model = "011af10102[dev_mac]0320[dev_port]040011[kt_type][dev_id]3001[lid][sta]";
		String lid = "";
		String lid_16 = "";
		// Zero-padded or cut to the last eight chars, so id 123 becomes 00000123.
		String dev_id = "00000000" + d.getDev_id();
		dev_id = dev_id
				.substring(dev_id.length() - 8, dev_id.length());
		String kt_type = "0001";

		try {
			lid = d.getHw_code();
			// Hw_code 2500 is hex 9c4, padded to 09c4, with kt_type 0001. A code above 10000
			// switches kt_type to 0003, and one above 65535 keeps only its last four hex chars.
			int id = Integer.valueOf(lid);
			lid_16 = "0000" + Integer.toHexString(id);
			lid_16 = lid_16.substring(lid_16.length() - 4);
			if (id > 10000) {
				kt_type = "0003";
			} else {
				kt_type = "0001";
			}
		} catch (Exception e) {

		}
		if (lid_16 == null || lid_16.equals("")) {
			return null;
		}
		model = model.replace("[dev_mac]", d.getDev_mac()).replace("[kt_type]",
				kt_type);
		model = model.replace("[dev_id]", dev_id);
		model = model.replace("[lid]", lid_16);
		model = model.replace("[sta]", sta);
		String port_str = "00" + Integer.toHexString(Integer.valueOf(d.getDev_port()));
		port_str = port_str.substring(port_str.length() - 2);

		model = model.replace("[dev_port]", port_str);
		return model;
	}

	/**
	 * Sends nothing when getHWKTModel returns null, which happens for a non-numeric Hw_code.
	 */
	public static void controlHWKT(Device d, String sta) {
		Log.i("KTTest", "sta == " + sta);
		String url = getHWKTModel(d, sta);
		if (url != null) {
			SocketOperations.setDevSta(url);
		}
	}

	/**
	 * Fills the HW_ template with a hex port, the key status (00ff or 01ff from openOrClose), the
	 * eight-char device id, and Hw_code inserted as stored. The text after the lid placeholder is
	 * part of the template and is never replaced.
	 */
	public static String getHWModel(String sta, Device d) {
		String model = "011af10102[dev_mac]0320[dev_port]040014[sta][dev_id][lid]hw_on_off_key*******";
		String str = model.replace("[dev_mac]", d.getDev_mac());
		String port_str = "00" + Integer.toHexString(Integer.valueOf(d.getDev_port()));
		port_str = port_str.substring(port_str.length() - 2);

		str = str.replace("[dev_port]", port_str).replace("[sta]", sta);
		str = str.replace("[lid]", d.getHw_code());
		String dev_id_8 = "00000000" + d.getDev_id();
		dev_id_8 = dev_id_8.substring(dev_id_8.length() - 8,
				dev_id_8.length());
		str = str.replace("[dev_id]", dev_id_8);
		Log.i("StaTest", "str == " + str);
		return str;
	}

	public static void controlHW(String sta, Device device) {
		String url = getHWModel(sta, device);
		if (url != null) {
			SocketOperations.setDevSta(url);
		}
	}

	/**
	 * The port goes in as stored, without hex conversion, and the status and length segments are
	 * fixed. The current millisecond clock is written in hex and cut to its last eight chars. That
	 * keeps only its low 32 bits, which wrap every 4294967296 ms, about 49.7 days. The [passwd]
	 * segment is a fixed filler.
	 */
	public static String getLockModel(Device device) {
		String lsh = "01";
		String str = "011af1[lsh]02[dev_mac]0320[dev_port]040012[dev_sta][len][timestamp][passwd]";
		str = str.replace("[lsh]", lsh);
		str = str.replace("[dev_mac]", device.getDev_mac());
		str = str.replace("[dev_port]", device.getDev_port())
				.replace("[dev_sta]", "01").replace("[len]", "10");
		long timestemp = System.currentTimeMillis();
		String timestemp_16 = Long.toHexString(timestemp);
		timestemp_16 = "00000000" + timestemp_16;
		timestemp_16 = timestemp_16.substring(timestemp_16.length() - 8,
				timestemp_16.length());
		str = str.replace("[timestamp]", timestemp_16);
		String passwd = "000000000000000000000000";
		str = str.replace("[passwd]", passwd);
		return str;
	}

	public static void controlLock(Device device) {
		String url = getLockModel(device);
		SocketOperations.setDevSta(url);
	}

	/**
	 * True only when timeStamp is newer than the value stored for this MAC; the first cached entry
	 * with that MAC decides, and both values are parsed as decimal int. A null timestamp, no
	 * matching entry, or a parse failure gives false. A value above 2147483647 is one such
	 * failure.
	 */
	public static boolean checkAlert(String mac, String timeStamp) {
		List<AlertTime> cacheAlertTime = MyApplication.getInstance()
				.getAlertTimeList();
		try {
			if (timeStamp != null) {
				for (int i = 0; i < cacheAlertTime.size(); i++) {
					AlertTime time = cacheAlertTime.get(i);
					if (time.getMac().equals(mac)) {
						Log.i("SecurityLog", "timeStamp == " + timeStamp
								+ "time.getTimestamp() == "
								+ time.getTimestamp());
						return Integer.valueOf(timeStamp) > Integer.valueOf(time
								.getTimestamp());
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Stores the timestamp for a MAC in the shared alert list and rewrites AlertTimeList.txt; only
	 * the first matching entry changes before the method returns.
	 */
	public static void updateAlertTime(String mac, String timestamp) {
		List<AlertTime> cacheAlertTime = MyApplication.getInstance()
				.getAlertTimeList();
		for (int i = 0; i < cacheAlertTime.size(); i++) {
			AlertTime time = cacheAlertTime.get(i);
			if (time.getMac().equals(mac)) {
				time.setTimestamp(timestamp);
				String json = DeviceOperations
						.makeAlertTime(cacheAlertTime);
				FileUtils.writeFile(ConstantUtils.FILE_PATH,
						"/AlertTimeList.txt", json);
				return;
			}
		}
		// 表中没有找到，就新建一条
		AlertTime time = new AlertTime(mac, timestamp);
		cacheAlertTime.add(time);
		String json = DeviceOperations.makeAlertTime(cacheAlertTime);
		FileUtils.writeFile(ConstantUtils.FILE_PATH, "/AlertTimeList.txt", json);
	}

	/**
	 * True as soon as any cached security device's getAlert_time is newer than the time recorded
	 * for its MAC by updateAlertTime. A null or empty list gives false.
	 */
	public static boolean checkAllAlert() {
		List<Device> cacheSecurityList = MyApplication.getInstance()
				.getSecurityList();
		if (cacheSecurityList != null) {
			for (int i = 0; i < cacheSecurityList.size(); i++) {
				Device security = cacheSecurityList.get(i);
				if (checkAlert(security.getDev_mac(),
						security.getAlert_time())) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * 解析采集器数据：符号位 + 十六进制整数部分 + 十六进制小数部分
	 */
	private static String analysisData(String data) {
		// There are two layouts. Fourteen chars hold a sign byte (01 means negative), eight hex
		// integer chars and four hex fraction chars whose decimal value follows the point as is.
		// Sixteen chars add a two-digit decimal count that left-pads the fraction to that many
		// digits. For example, 00 0000001a 0005 gives 26.5, and with count 02 the same fraction
		// gives 26.05. Other lengths throw, and callers show 0.
		String result = "";
		if (data.length() == 14) {
			String symbol = data.substring(0, 2);
			String integer = data.substring(2, 10);
			String decimal = data.substring(10);
			if (symbol.equals("01")) { // 负数
				symbol = "-";
			} else {
				symbol = "";
			}
			integer = integer + "";
			integer = "" + Integer.valueOf(integer, 16);
			// The fraction's decimal digits are appended directly, so 000a gives .10, which
			// Double.valueOf normalises to 26.1 for integer 1a.
			decimal = "." + Integer.valueOf(decimal, 16);
			result = symbol + integer + decimal;
			result = "" + Double.valueOf(result);
		} else {
			String symbol = data.substring(0, 2);
			String integer = data.substring(2, 10);
			String decimal = data.substring(10, 14);
			int num = Integer.valueOf(data.substring(14, 16));
			if (symbol.equals("01")) { // 负数
				symbol = "-";
			} else {
				symbol = "";
			}
			integer = integer + "";
			decimal = decimal + "";
			integer = "" + Integer.valueOf(integer, 16);
			decimal = "" + Integer.valueOf(decimal, 16);
			// 小数部分补零到 num 位
			int padding = num - decimal.length();
			for (int i = 0; i < padding; i++) {
				decimal = "0" + decimal;
			}
			decimal = "." + decimal;
			result = symbol + integer + decimal;
			result = "" + Double.valueOf(result);
		}
		return result;

	}
}
