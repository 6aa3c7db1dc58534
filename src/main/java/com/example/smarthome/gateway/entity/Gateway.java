package com.example.smarthome.gateway.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

/**
 * A gateway of the user, from the app_get_gw_list reply. Tag "1" marks the default gateway.
 */
public class Gateway {
	private String id;
	private String wg_mac;
	private String mc;
	private String tag;

	public Gateway(Map<String, Object> map) {
		// GW_LIST_KEYWORD must list id, wg_mac, mc and tag, in that order.
		String[] keys = ConstantUtils.ENTITY_KEYWORD.GW_LIST_KEYWORD;
		// Each value is cast, so it must be a String or absent; an absent key gives null.
		id = (String) map.get(keys[0]);
		wg_mac = (String) map.get(keys[1]);
		mc = (String) map.get(keys[2]);
		tag = (String) map.get(keys[3]);
	}

	public String getId() {
		return id;
	}

	public String getWg_mac() {
		return wg_mac;
	}

	public String getMc() {
		return mc;
	}

	public String getTag() {
		return tag;
	}
}
