/*
 * Describes a room with a name (mc), type, size, ordering value xh and id, built from separate
 * strings or from a keyed map. Rooms sort numerically by xh, which is stored as a string and
 * parsed on each comparison.
 */
package com.example.smarthome.device.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

public class Room implements Comparable<Room>{

	private String mc;

	private String type;
	private String size;
	
	private String xh;
	
	private String room_id;
	
	public Room(){}
	
	/**
	 * Leaves type, size and xh null; a Room built this way needs setXh before it is sorted,
	 * because compareTo parses xh.
	 */
	public Room(String room_id,String name ){ this.room_id=room_id;this.mc=name;}
	
	public Room(String mc, String type, String size, String xh, String room_id) {
		super();
		this.mc = mc;
		this.type = type;
		this.size = size;
		this.xh = xh;
		this.room_id = room_id;
	}

	/**
	 * Leaves size null.
	 */
	public Room(String room_id,String mc, String type,String xh ){ this.room_id=room_id;this.mc=mc;this.type=type;this.xh=xh;}
	
	/**
	 * Reads the five ROOM_LIST_KEYWORD entries in index order 0 to 4; each key must be present
	 * with a non-null value, or toString throws NullPointerException.
	 */
	public Room(Map<String, Object> map){
			this.mc=map.get(ConstantUtils.ENTITY_KEYWORD.ROOM_LIST_KEYWORD[0]).toString();
			this.type=map.get(ConstantUtils.ENTITY_KEYWORD.ROOM_LIST_KEYWORD[1]).toString();
			this.size=map.get(ConstantUtils.ENTITY_KEYWORD.ROOM_LIST_KEYWORD[2]).toString();
			this.xh=map.get(ConstantUtils.ENTITY_KEYWORD.ROOM_LIST_KEYWORD[3]).toString();
			this.room_id=map.get(ConstantUtils.ENTITY_KEYWORD.ROOM_LIST_KEYWORD[4]).toString();
		
	}
	
	public String getMc() {
		return this.mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSize() {
		return this.size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getXh() {
		return this.xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	@Override
	public String toString() {
		// room_id is not part of the text.
		return "Room [mc=" + mc + ", type=" + type + ", size=" + size
				+ ", xh=" + xh + "]";
	}

	@Override
	public int compareTo(Room another) {
		// Integer.valueOf throws NumberFormatException for a null or non-numeric xh; parsing makes
		// "2" sort before "10", which plain string order would not.
		int xh_this=Integer.valueOf(this.xh);
		int xh_another=Integer.valueOf(another.xh);
		return  xh_this<xh_another?-1:(xh_this == xh_another ? 0 : 1);
	}
}
