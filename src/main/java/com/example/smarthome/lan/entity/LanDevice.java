/*
 * Holds one LAN device's identity fields plus two state strings, sta and icon_sta. changeIcon_sta
 * toggles icon_sta between an off form and an on form chosen by the device type from
 * DeviceTypeEnum. When turning on, several types restore the last state cached in MyApplication,
 * matched on both dev_mac and dev_port, and fall back to a fixed default when no entry matches.
 * waitingCount is a plain counter that can be incremented or reset to zero.
 */
package com.example.smarthome.lan.entity;

import android.util.Log;

import com.example.smarthome.MyApplication;
import com.example.smarthome.device.entity.LastSta;
import com.example.smarthome.device.utils.DeviceTypeEnum;

import java.util.List;

public class LanDevice {
	private String dev_id;				// 设备ID
	private String dev_level;			// 设备权限等级
	private String hw_code;				// 确定的键盘键码
	private String dev_name;			// 设备的名称
	private String dev_type;			// 设备的种类
	private String dev_port;			// 设备我们提供定的端口号
	private String dev_pic;				// 设备的图片标志
	private String room_name;			// 设备的所在房间名称
	private String dev_mac;			// 设备MAC地址
	private String sta = "";				// 设备当前的状态
	private String icon_sta = "";		// 设备图标的状态的改变来自上次状态
	/**
	 * Changed only through addWaitingCount and emptyWaitingCount.
	 */
	private int waitingCount = 0;

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getDev_level() {
		return dev_level;
	}

	public void setDev_level(String dev_level) {
		this.dev_level = dev_level;
	}

	public String getHw_code() {
		return hw_code;
	}

	public void setHw_code(String hw_code) {
		this.hw_code = hw_code;
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

	public String getDev_port() {
		return dev_port;
	}

	public void setDev_port(String dev_port) {
		this.dev_port = dev_port;
	}

	public String getDev_pic() {
		return dev_pic;
	}

	public void setDev_pic(String dev_pic) {
		this.dev_pic = dev_pic;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getDev_mac() {
		return dev_mac;
	}

	public void setDev_mac(String dev_mac) {
		this.dev_mac = dev_mac;
	}

	/**
	 * 设备图标的状态的变换
	 */
	public void changeIcon_sta() {
		// The cached list is read once per call; in each lookup loop below the first entry
		// matching both MAC and port wins.
		List<LastSta> cacheLastSta = MyApplication.getInstance().getLastStaList();
		switch (DeviceTypeEnum.getDeviceTypeEnum(dev_type)) {
			case KG:
				// An empty state is first set to the on value "01" and then toggled, so it ends as
				// "00".
				if (icon_sta == null || icon_sta.equals("")) {
					icon_sta = "01";
				}

				if (icon_sta.equals("00")) {
					icon_sta = "01";
				} else {
					icon_sta = "00";
				}

				break;
			case CL:
				// Curtain-type values toggle between "00" and "02"; an empty state likewise ends
				// as "00".
				if (icon_sta == null || icon_sta.equals("")) {
					icon_sta = "02";
				}

				if (icon_sta.equals("00")) {
					icon_sta = "02";
				} else {
					icon_sta = "00";
				}

				break;

			case RGB:
				try {

					// An empty RGB state restores the cached last state if one exists, otherwise
					// becomes "000000ff".
					if (icon_sta == null || icon_sta.length() == 0 || icon_sta.equals("")) {

						for (int i = 0; i < cacheLastSta.size(); i++) {
							if (cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port)) {
								String lastSta = cacheLastSta.get(i).getLast_sta();
								icon_sta = lastSta;
								return;
							}
						}
						icon_sta = "000000ff";
					} else {

						// A two-char state is widened to eight: "00" restores the cache or becomes
						// "ffffffff", anything else becomes "00000000".
						if(icon_sta.length() == 2){
							if(icon_sta.equals("00")){

								for (int i = 0; i < cacheLastSta.size(); i++) {
									if (cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port)) {
										String lastSta = cacheLastSta.get(i).getLast_sta();
										icon_sta = lastSta;
										return;
									}
								}
								icon_sta = "ffffffff";

							}else{
								icon_sta = "00000000";
							}
							return;
						}

						// This toggle runs only for 8-char values; a widened value is already the
						// switched state.
						String temp = icon_sta.substring(6,8);

						// Only the last two chars toggle and the first six are kept, e.g.
						// "12345600" becomes "123456ff" when nothing is cached, and "123456ff"
						// becomes "12345600".
						if (temp.equals("00")) {
							for (int i = 0; i < cacheLastSta.size(); i++) {
								if (cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port)) {
									String lastSta = cacheLastSta.get(i).getLast_sta();
									icon_sta = lastSta;
									return;
								}
							}
							icon_sta = icon_sta.substring(0,6) + "ff";
						} else {
							icon_sta = icon_sta.substring(0,6) + "00";
						}
					}
				} catch (Exception e) {
					// A throw, such as substring on a state of three to seven chars, happens
					// before icon_sta is reassigned, so the state is left unchanged.
					e.printStackTrace();
				}

				break;
			// This type and the five after it leave icon_sta unchanged.
			case HW_KT:

				break;

			case HW_ZYKT:

				break;

			case HW_DSJ:

				break;

			case LOCK:

				break;

			case ZT_MC:

				break;

			case ZT_RTGY:

				break;


			case KTG:
				try {

					if (icon_sta == null || icon_sta.equals("")) {
						icon_sta = "000000ff";
					}
					// Both "00000000" and "00" count as off; a cached two-char state is padded
					// with "000000", so "ff" becomes "000000ff".
					if (icon_sta.equals("00000000") || icon_sta.equals("00")) {
						for (int i = 0; i < cacheLastSta.size(); i++) {
							if (cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port)) {
								String lastSta = cacheLastSta.get(i).getLast_sta();
								icon_sta = lastSta;
								Log.i("KTGTest", "get icon_sta == " + icon_sta);
								if(icon_sta.length() == 2){
									icon_sta = "000000" + icon_sta;
								}
								Log.i("KTGTest", "last icon_sta == " + icon_sta);
								return;
							}
						}
						icon_sta = "000000ff";
					} else {
						icon_sta = "00000000";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.i("KTGTest", "final icon_sta == " + icon_sta);
				break;

			case KTCL:
				try {

					if (icon_sta == null || icon_sta.equals("")) {
						// An empty state is treated as "64" and so toggles to "00"; from "00" the
						// cache is restored, or "64" is used when nothing matches.
						icon_sta = "64";
					}

					if (icon_sta.equals("00")) {
						for (int i = 0; i < cacheLastSta.size(); i++) {
							if (cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port)) {
								String lastSta = cacheLastSta.get(i).getLast_sta();
								icon_sta = lastSta;
								return;
							}
						}
						icon_sta = "64";
					} else {
						icon_sta = "00";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case BYCL:
				try {

					if (icon_sta == null || icon_sta.equals("")) {
						icon_sta = "6400";
					}
					// Only the first two chars toggle and chars 2-4 are kept, e.g. "6412" becomes
					// "0012"; "0012" becomes "6412" unless a cached entry replaces the whole
					// value.
					String temp = icon_sta.substring(0, 2);
					if (temp.equals("00")) {
						icon_sta = "64" + icon_sta.substring(2, 4);
						for (int i = 0; i < cacheLastSta.size(); i++) {
							if (cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port)) {
								String lastSta = cacheLastSta.get(i).getLast_sta();
								icon_sta = lastSta;
								break;
							}
						}
					} else {
						icon_sta = "00" + icon_sta.substring(2, 4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case WKQ:
				try {

					// A missing state counts as off ("0100"), so the toggle yields on.
					if (icon_sta == null || icon_sta.equals("")) {
						icon_sta = "0100";
					}
					// Chars 2-4 are the on/off part; a shorter value makes substring throw, and
					// the exception is caught.
					String temp = icon_sta.substring(2, 4);
					// Chars 2-4 flip between "00" and "01" and the rest is kept, so "0100" becomes
					// "0101" and "0101ab" becomes "0100ab".
					if (temp.equals("00")) {
						String temp1 = icon_sta.substring(0, 2);
						String temp2 = icon_sta.substring(4);
						icon_sta = temp1 + "01" + temp2;
					} else {
						String temp1 = icon_sta.substring(0, 2);
						String temp2 = icon_sta.substring(4);
						icon_sta = temp1 + "00" + temp2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				// Any other type toggles like a switch between "00" and "01", with an empty state
				// ending as "00".
				if (icon_sta == null || icon_sta.equals("")) {
					icon_sta = "01";
				}
				if (icon_sta.equals("00")) {
					icon_sta = "01";
				} else {
					icon_sta = "00";
				}
				break;
		}

	}

	public String getSta() {
		return sta;
	}

	public void setSta(String sta) {
		this.sta = sta;
	}

	public int getWaitingCount() {
		return waitingCount;
	}

	public void addWaitingCount() {
		this.waitingCount++;
	}

	public void emptyWaitingCount() {
		this.waitingCount = 0;
	}

	public String getIcon_sta() {
		return icon_sta;
	}

	/**
	 * changeIcon_sta toggles from whatever value is set here, so the value's length and form
	 * decide which branch runs.
	 */
	public void setIcon_sta(String icon_sta) {
		this.icon_sta = icon_sta;
	}
}
