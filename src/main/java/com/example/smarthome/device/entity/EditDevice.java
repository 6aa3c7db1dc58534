/*
 * Carries the editable fields of one device, filled from a map keyed by
 * ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD or from seven values plus fixed defaults.
 * It implements Android's Parcelable so it can be written into a Parcel and rebuilt on the other
 * side. writeToParcel writes the eleven string fields, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order. A new field has to be added to both methods at the
 * same position.
 */
package com.example.smarthome.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

public class EditDevice implements Parcelable {
	private String dev_type;
	private String dev_mac;
	private String room_id;
	private String dev_name;
	private String pic;
	private String dev_port;
	private String level;
	private String gw_mac;
	private String dev_id;
	private String hw_brand;
	private String hw_code;

	/**
	 * Key indexes 0 to 10 follow the same field order that the parcel methods use. A missing key
	 * or a null value throws NullPointerException from toString.
	 */
	public EditDevice(Map<String, Object> map)
	{
		this.dev_name = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[0]).toString();
		this.dev_type = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[1]).toString();
		this.dev_port = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[2]).toString();
		this.dev_mac  = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[3]).toString();
		this.level = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[4]).toString();
		this.gw_mac = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[5]).toString();
		this.pic = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[6]).toString();
		this.room_id = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[7]).toString();
		this.dev_id = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[8]).toString();
		this.hw_brand = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[9]).toString();
		this.hw_code = map.get(ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD[10]).toString();
	}
	
	/**
	 * gw_mac is not passed in and stays null. Port, level and id take the fixed values "01", "8"
	 * and "0000".
	 */
	public EditDevice(String dev_name, String dev_type, String dev_mac,
			String pic, String room_id, String hw_brand, String hw_code) {
		this.dev_name = dev_name;
		this.dev_type = dev_type;
		this.dev_mac = dev_mac;
		this.pic = pic;
		this.room_id = room_id;
		this.hw_brand = hw_brand;
		this.hw_code = hw_code;
		this.dev_port = "01";
		this.level = "8";
		this.dev_id = "0000";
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

	public String getDev_mac() {
		return dev_mac;
	}

	public void setDev_mac(String dev_mac) {
		this.dev_mac = dev_mac;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getGw_mac() {
		return gw_mac;
	}

	public void setGw_mac(String gw_mac) {
		this.gw_mac = gw_mac;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}
	
	
	
	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}
	
	

	public String getHw_brand() {
		return hw_brand;
	}

	public void setHw_brand(String hw_brand) {
		this.hw_brand = hw_brand;
	}

	public String getHw_code() {
		return hw_code;
	}

	public void setHw_code(String hw_code) {
		this.hw_code = hw_code;
	}

	@Override
	public String toString() {
		// Leaves out dev_id, hw_brand and hw_code, so log output built from this string does not
		// show them.
		return "EditDevice [dev_name=" + dev_name + ", dev_type=" + dev_type
				+ ", dev_port=" + dev_port + ", dev_mac=" + dev_mac
				+ ", level=" + level + ", gw_mac=" + gw_mac + ", pic=" + pic
				+ ", room_id=" + room_id + "]";
	}
	
	
	/**
	 * Android looks up this static field by name when rebuilding the object from a Parcel, so it
	 * must stay public, static, final and named CREATOR.
	 */
	public static final Parcelable.Creator<EditDevice> CREATOR = new Parcelable.Creator<EditDevice>() {

		@Override
		public EditDevice createFromParcel(Parcel source) {
			return new EditDevice(source);
		}

		@Override
		public EditDevice[] newArray(int size) {
			return new EditDevice[size];
		}
	};

	/**
	 * Parcel values carry no keys, so the strings must be read in exactly the order writeToParcel
	 * wrote them. Any mismatch shifts every later field into the wrong member.
	 */
	protected EditDevice(Parcel in) {
		dev_name = in.readString();
		dev_type = in.readString();
		dev_port = in.readString();
		dev_mac = in.readString();
		level = in.readString();
		gw_mac = in.readString();
		pic = in.readString();
		room_id = in.readString();
		dev_id = in.readString();
		hw_brand = in.readString();
		hw_code = in.readString();
	}

	@Override
	public int describeContents() {

		// Returning 0 declares that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are written as null strings, and readString returns them as null, so the
		// defaults from either constructor survive the round trip unchanged.
		dest.writeString(dev_name);
		dest.writeString(dev_type);
		dest.writeString(dev_port);
		dest.writeString(dev_mac);
		dest.writeString(level);
		dest.writeString(gw_mac);
		dest.writeString(pic);
		dest.writeString(room_id);
		dest.writeString(dev_id);
		dest.writeString(hw_brand);
		dest.writeString(hw_code);
	}
}
