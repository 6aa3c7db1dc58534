/*
 * Holds one key code with its display name and a learned flag, and gives it a sequence number
 * taken from the key so that lists of key codes can be sorted by it.
 */
package com.example.smarthome.device.entity;

import android.support.annotation.NonNull;
import android.util.Log;

public class HWKeyCode implements Comparable<HWKeyCode>{
	private String key;
	private String key_name;
	private boolean isLearn;
	private int xh;

	public HWKeyCode(String key,String key_name,boolean isLearn){
		this.key=key;
		this.key_name=key_name;
		this.isLearn=isLearn;
		try {
			String[] strs=key.split("_");
			// The sequence number is the third underscore-separated part of the key plus one, so a
			// key "a_b_4" gives xh 5.
			xh=Integer.valueOf(strs[2])+1;
		} catch (Exception e) {
			xh=0;
		}
		Log.i("XHTest", "xh == "+xh);
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getKey_name() {
		return key_name;
	}
	public void setKey_name(String key_name) {
		this.key_name = key_name;
	}
	public boolean isLearn() {
		return isLearn;
	}
	public void setLearn(boolean isLearn) {
		this.isLearn = isLearn;
	}
	
	public int getXh() {
		return xh;
	}

	public void setXh(int xh) {
		this.xh = xh;
	}

	@Override
	public int compareTo(@NonNull HWKeyCode o) {
		if(xh<o.getXh()){
			return -1;
		}else if(xh>o.getXh()){
			return  1;
		}else {
			return 0;
		}
	}
	
	
}
