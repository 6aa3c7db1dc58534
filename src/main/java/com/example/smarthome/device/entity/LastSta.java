/*
 * Mutable holder of four strings (device MAC, type, port and a last-state value); the empty
 * constructor leaves every field null until the setters run.
 */
package com.example.smarthome.device.entity;

public class LastSta {
	private String dev_mac;
	private String type;
	private String dev_port;
	private String last_sta;
	public LastSta(){}
	/**
	 * Sets all four fields at once, in the same order as the getters.
	 */
	public LastSta(String dev_mac,String type,String dev_port,String last_sta){
		this.dev_mac=dev_mac;
		this.type=type;
		this.dev_port=dev_port;
		this.last_sta=last_sta;
	}
	public String getDev_mac() {
		return dev_mac;
	}
	public void setDev_mac(String dev_mac) {
		this.dev_mac = dev_mac;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDev_port() {
		return dev_port;
	}
	public void setDev_port(String dev_port) {
		this.dev_port = dev_port;
	}
	public String getLast_sta() {
		return last_sta;
	}
	public void setLast_sta(String last_sta) {
		this.last_sta = last_sta;
	}
	

}
