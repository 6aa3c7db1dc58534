/*
 * Holds one timer record as eight string fields, built from direct arguments, from a map keyed by
 * the CRON_LIST_KEYWORD entries, or from a Parcel. Being Parcelable lets lists of it travel inside
 * a Bundle, as CronFragment.newInstance does. The Parcel constructor and writeToParcel must read
 * and write the fields in the same order, or values land in the wrong fields after unparceling.
 */
package com.example.smarthome.timer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

public class Cron implements Parcelable{
	private String cron_id; //id
	private String mc; // 名称
	private String type; // 定时类型："DS" 或 "XF"
	private String cron;
	private String sce_id; // event/scene id
	private String yxbz;
	private String gw_mac; // mac
	private String is_push;
	
	
	public Cron(String cron_id, String mc, String type, String cron,
			String sce_id, String yxbz, String gw_mac, String is_push) {
		super();
		this.cron_id = cron_id;
		this.mc = mc;
		this.type = type;
		this.cron = cron;
		this.sce_id = sce_id;
		this.yxbz = yxbz;
		this.gw_mac = gw_mac;
		this.is_push = is_push;
	}
	/**
	 * Keys are taken by position, so index 0 to 7 must follow the field order cron_id, mc, type,
	 * cron, sce_id, yxbz, gw_mac, is_push. A missing key leaves the field null, and a value that
	 * is not a String throws ClassCastException.
	 */
	public Cron(Map<String, Object> map){ // 根据Map数据生成定时任务的构造函数
		
		this.cron_id = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[0]);
		this.mc = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[1]);
		this.type = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[2]);
		this.cron = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[3]);
		this.sce_id = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[4]);
		this.yxbz = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[5]);
		this.gw_mac = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[6]);
		this.is_push = (String) map.get(ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD[7]);
	}
	
	/**
	 * The read order mirrors writeToParcel exactly; inserting or reordering a field in one place
	 * but not the other shifts every later value.
	 */
	protected Cron(Parcel in) {
		cron_id = in.readString();
		mc = in.readString();
		type = in.readString();
		cron = in.readString();
		sce_id = in.readString();
		yxbz = in.readString();
		gw_mac = in.readString();
		is_push = in.readString();
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances and arrays when a Parcel
	 * is read back.
	 */
	public static final Creator<Cron> CREATOR = new Creator<Cron>() {
		@Override
		public Cron createFromParcel(Parcel in) {
			return new Cron(in);
		}

		@Override
		public Cron[] newArray(int size) {
			return new Cron[size];
		}
	};

	@Override
	public String toString() {
		// is_push is left out of this text.
		return "Cron [cron_id=" + cron_id + ", mc=" + mc + ", type=" + type
				+ ", cron=" + cron + ", sce_id=" + sce_id + ", yxbz=" + yxbz
				+ ", gw_mac=" + gw_mac + "]";
	}
	public String getCron_id() {
		return cron_id;
	}
	public void setCron_id(String cron_id) {
		this.cron_id = cron_id;
	}
	public String getMc() {
		return mc;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCron() {
		return cron;
	}
	public void setCron(String cron) {
		this.cron = cron;
	}
	public String getSce_id() {
		return sce_id;
	}
	public void setSce_id(String sce_id) {
		this.sce_id = sce_id;
	}
	public String getYxbz() {
		return yxbz;
	}
	public void setYxbz(String yxbz) {
		this.yxbz = yxbz;
	}
	public String getGw_mac() {
		return gw_mac;
	}
	public void setGw_mac(String gw_mac) {
		this.gw_mac = gw_mac;
	}
	
	public String getIs_push() {
		return is_push;
	}
	public void setIs_push(String is_push) {
		this.is_push = is_push;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null fields are written as null strings and come back as null through readString in the
	 * Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cron_id);
		dest.writeString(mc);
		dest.writeString(type);
		dest.writeString(cron);
		dest.writeString(sce_id);
		dest.writeString(yxbz);
		dest.writeString(gw_mac);
		dest.writeString(is_push);
	}
}
