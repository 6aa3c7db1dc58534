/*
 * Flattens one pushed map into string fields that are never null, plus an edit flag that only
 * setEdit changes.
 */
package com.example.smarthome.device.entity;

import java.util.Map;

/**
 * 智能扫描中新发现的设备面板（网关推送 app_push_dev_add）
 */
public class DeviceGroup {

	private String mac;
	private String type;
	private String num; // 面板的路数
	private boolean edit = false; // 是否已进入编辑（已编辑则不再显示新设备标记）

	/**
	 * Reads the keys "mac", "type" and "num"; a missing key gives an empty string.
	 */
	public DeviceGroup(Map<String, Object> map) {
		mac = value(map, "mac");
		type = value(map, "type");
		num = value(map, "num");
	}

	private static String value(Map<String, Object> map, String key) {
		// A null map or a missing or null value gives "", and any other value is turned into text
		// with toString, so a number 4 under "num" becomes "4".
		Object o = map == null ? null : map.get(key);
		return o == null ? "" : o.toString();
	}

	public String getMac() {
		return mac;
	}

	public String getType() {
		return type;
	}

	public String getNum() {
		return num;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	@Override
	public String toString() {
		return "DeviceGroup [mac=" + mac + ", type=" + type + ", num=" + num + ", edit=" + edit + "]";
	}
}
