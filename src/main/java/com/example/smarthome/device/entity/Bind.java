/*
 * Holds one bind entry read from a map whose keys come from BIND_LIST_KEYWORD, and sorts entries
 * by their name mc.
 */
package com.example.smarthome.device.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

/**
 * 绑定信息
 *
 */
public class Bind implements Comparable<Bind>{

	private String bind_id; //绑定id
	private String mc; // 绑定名称
	
	/**
	 * Both keys must be present with non-null values, otherwise toString throws a
	 * NullPointerException.
	 */
	public Bind(Map<String, Object> map) {
		bind_id = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_LIST_KEYWORD[0]).toString();
		mc = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_LIST_KEYWORD[1]).toString();
	}

	public String getBind_id() {
		return bind_id;
	}


	public void setBind_id(String bind_id) {
		this.bind_id = bind_id;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	@Override
	public int compareTo(Bind another) {
		// Plain String ordering, so case and code points decide order; a null mc throws.
		return this.mc.compareTo(another.mc);
	}


}
