/*
 * Holds a LAN scene's validity flag, id and name, and orders scenes by name. compareTo uses
 * case-sensitive String ordering, and a null sce_name on this scene throws NullPointerException.
 */
package com.example.smarthome.lan.entity;

import android.support.annotation.NonNull;

/**
 * 内网情景模式
 */
public class LanScene implements Comparable<LanScene>{

	private String sce_yxbz;  // 是否有效标志
	private String sce_id;  // 情景模式ID
	private String sce_name;  // 情景模式名称

	public String getSce_yxbz() {
		return sce_yxbz;
	}

	public void setSce_yxbz(String sce_yxbz) {
		this.sce_yxbz = sce_yxbz;
	}

	public String getSce_id() {
		return sce_id;
	}

	public void setSce_id(String sce_id) {
		this.sce_id = sce_id;
	}

	public String getSce_name() {
		return sce_name;
	}

	public void setSce_name(String sce_name) {
		this.sce_name = sce_name;
	}

	@Override
	public int compareTo(@NonNull LanScene o) {
		return sce_name.compareTo(o.getSce_name());
	}
}
