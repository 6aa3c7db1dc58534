/*
 * Carries the mac, port and type of one device between screens as a Parcelable, read back through
 * CREATOR.
 */
package com.example.smarthome.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已被其他绑定占用的设备：mac、port、type 三者确定一个设备
 */
public class BindDevice implements Parcelable {

	private String mac;
	private String port;
	private String type;

	public BindDevice(String mac, String port, String type) {
		this.mac = mac;
		this.port = port;
		this.type = type;
	}

	/**
	 * Fields are read in the order writeToParcel writes them (mac, port, type); changing one order
	 * without the other mixes the fields up.
	 */
	protected BindDevice(Parcel in) {
		mac = in.readString();
		port = in.readString();
		type = in.readString();
	}

	public static final Creator<BindDevice> CREATOR = new Creator<BindDevice>() {
		@Override
		public BindDevice createFromParcel(Parcel in) {
			return new BindDevice(in);
		}

		@Override
		public BindDevice[] newArray(int size) {
			return new BindDevice[size];
		}
	};

	public String getMac() {
		return mac;
	}

	public String getPort() {
		return port;
	}

	public String getType() {
		return type;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mac);
		dest.writeString(port);
		dest.writeString(type);
	}
}
