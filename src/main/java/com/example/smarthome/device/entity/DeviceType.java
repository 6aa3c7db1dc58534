/*
 * Plain holder for one device type's strings, built from seven positional values or from a map
 * keyed by ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD, with no logic beyond getters and
 * setters.
 */
package com.example.smarthome.device.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

public class DeviceType {
	
	private String mc;
	private String type;
	private String on;
	private String off;
	private String model;
	private String is_con;
	private String is_disp;
	
	/**
	 * Leaves every field null until the setters run.
	 */
	public DeviceType(){}
	
	public DeviceType(String mc, String type, String on,
			String off, String model, String is_con,String is_disp) {
		super();
		this.mc = mc;
		this.type = type;
		this.on = on;
		this.off = off;
		this.model = model;
		this.is_con = is_con;
		this.is_disp = is_disp;
	}
	
	/**
	 * Reads entries 0 to 6 of DEV_TYPE_KEYWORD into mc, type, on, off, model, is_con and is_disp,
	 * in that order. Each value goes through toString, so non-string values are kept as their
	 * string form. A missing key or a null value throws NullPointerException, and the object is
	 * not built.
	 */
	public DeviceType(Map<String, Object> map)
	{
		this.mc = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD[0]).toString();
		this.type = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD[1]).toString();
		this.on = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD[2]).toString();
		this.off = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD[3]).toString();
		this.model = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD[4]).toString();
		this.is_con = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD[5]).toString();
		this.is_disp = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD[6]).toString();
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

	public String getOn() {
		return on;
	}

	public void setOn(String on) {
		this.on = on;
	}

	public String getOff() {
		return off;
	}

	public void setOff(String off) {
		this.off = off;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getIs_con() {
		return is_con;
	}

	public void setIs_con(String is_con) {
		this.is_con = is_con;
	}

	public String getIs_disp() {
		return is_disp;
	}

	public void setIs_disp(String is_disp) {
		this.is_disp = is_disp;
	}

	@Override
	public String toString() {
		return "DeviceType [mc=" + mc + ", type=" + type + ", on=" + on
				+ ", off=" + off + ", model=" + model + ", is_con=" + is_con
				+ ", is_disp=" + is_disp + "]";
	}


}
