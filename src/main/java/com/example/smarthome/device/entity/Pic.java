package com.example.smarthome.device.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

/**
 * 设备图标（api_sel_dev_pic_all 的一项）
 * pic 为图标编码，type 为该图标适用的设备类型（逗号分隔），note 形如 "a-名称-b"
 */
public class Pic {

	private String pic;
	private String type;
	private String note;

	/**
	 * Keys are read in PIC_LIST_KEYWORD order (pic, type, note); a missing key gives an empty
	 * string.
	 */
	public Pic(Map<String, Object> map) {
		// Entries 0, 1 and 2 of PIC_LIST_KEYWORD must stay pic, type and note, in that order.
		pic = value(map, ConstantUtils.ENTITY_KEYWORD.PIC_LIST_KEYWORD[0]);
		type = value(map, ConstantUtils.ENTITY_KEYWORD.PIC_LIST_KEYWORD[1]);
		note = value(map, ConstantUtils.ENTITY_KEYWORD.PIC_LIST_KEYWORD[2]);
	}

	private static String value(Map<String, Object> map, String key) {
		// Here the map must not be null, unlike DeviceGroup's helper.
		Object o = map.get(key);
		return o == null ? "" : o.toString();
	}

	public String getPic() {
		return pic;
	}

	/**
	 * pic is the only field that can change after construction.
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getType() {
		return type;
	}

	public String getNote() {
		return note;
	}

	@Override
	public String toString() {
		return "Pic [pic=" + pic + ", type=" + type + ", note=" + note + "]";
	}
}
