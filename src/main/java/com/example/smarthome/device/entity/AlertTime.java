/*
 * Pairs a device MAC string with a timestamp string, both set in the constructor and replaceable
 * through setters, with no parsing or checks.
 */
package com.example.smarthome.device.entity;

public class AlertTime {

	private String mac;
	private String timestamp;
	
	public AlertTime(String mac,String timestamp){
		this.mac = mac;
		this.timestamp =timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestemp) {
		this.timestamp = timestemp;
	}
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
	
	
}
