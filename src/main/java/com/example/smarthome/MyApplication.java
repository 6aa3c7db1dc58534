/*
 * Holds the state shared by all screens in one process: onCreate records the object for the static
 * getInstance, and code elsewhere reaches the collections and session values through it. Each
 * collection field is final and created with the object, and each getter hands out that same
 * object rather than a copy, so callers add, remove and clear in place. The scalar fields are
 * plain getter/setter pairs with no checks and no notification, so a change is seen only by code
 * that reads the value again.
 */
package com.example.smarthome;

import android.app.Application;

import com.example.smarthome.camera.entity.Camera;
import com.example.smarthome.device.entity.AlertTime;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.entity.LastSta;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.gateway.entity.Gateway;
import com.example.smarthome.scene.entity.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application singleton. It owns every shared list and map; they are created once and only
 * cleared and refilled, so a screen holding one sees the new contents.
 */
public class MyApplication extends Application {
	/**
	 * Static so code without a Context can reach the application; it holds null until onCreate
	 * assigns it.
	 */
	private static MyApplication instance;

	private final List<Device> deviceList = new ArrayList<>();
	private final List<Device> allDeviceList = new ArrayList<>();
	private final List<Device> securityList = new ArrayList<>();
	private final List<Device> allSecurityList = new ArrayList<>();
	/**
	 * Several collections come in list/map pairs of the same name (securityList and securityMap,
	 * lockList and lockMap, roomList and roomMap, quickList and qucikMap, gatewayList and
	 * gatewayMap); nothing in this class keeps a pair in step, so code that changes one side must
	 * update the other.
	 */
	private final Map<String, Device> securityMap = new HashMap<>();
	private final List<Device> hwzmqList = new ArrayList<>();
	private final List<Device> rfzmqList = new ArrayList<>();
	private final List<Device> cgwList = new ArrayList<>();
	private final List<Device> musicBoxList = new ArrayList<>();
	private final List<Device> robotList = new ArrayList<>();
	private final List<Device> lockList = new ArrayList<>();
	private final Map<String, Device> lockMap = new HashMap<>();
	private final Map<String, Device> deviceMapById = new HashMap<>();
	/**
	 * Two-level lookup from a String to an inner map of String to Device; the inner maps are never
	 * created here, so get on an unknown outer key returns null, and a caller must put an inner
	 * map before storing devices under it.
	 */
	private final Map<String, Map<String, Device>> deviceMapByMac = new HashMap<>();
	private final List<Device> getStaList = new ArrayList<>();
	private final List<DeviceType> typeList = new ArrayList<>();
	private final List<Room> roomList = new ArrayList<>();
	private final Map<String, Room> roomMap = new HashMap<>();
	private final List<Device> quickList = new ArrayList<>();
	private final Map<String, Device> qucikMap = new HashMap<>();
	private final List<LastSta> lastStaList = new ArrayList<>();
	private final List<AlertTime> alertTimeList = new ArrayList<>();
	private final List<Camera> cameraList = new ArrayList<>();
	private final List<Gateway> gatewayList = new ArrayList<>();
	private final Map<String, Gateway> gatewayMap = new HashMap<>();
	private final List<Scene> yxSceneList = new ArrayList<>();
	private final List<Scene> wxSceneList = new ArrayList<>();
	private final List<Scene> allSceneList = new ArrayList<>();

	private String gw_mac;
	private String unionid;
	/**
	 * Starts as "" rather than null, so getStemp stays non-null unless setStemp is given null.
	 */
	private String stemp = "";
	private String auth_id;
	private String ver;
	private String ver_name;
	/**
	 * Starts at 8, which the api_upd_user_level comment lists as the experience-user level, until
	 * setUserLevel stores another; any int is accepted.
	 */
	private int userLevel = 8;
	private boolean login;
	private boolean verify;
	/**
	 * Treated as online until something calls setGwOnline(false).
	 */
	private boolean gwOnline = true;
	private boolean lan;
	private boolean changeingHouse;

	@Override
	public void onCreate() {
		super.onCreate();
		// Android runs Application.onCreate before any activity, service or receiver of the app is
		// created, so those components see a non-null getInstance.
		instance = this;
		// The sign-in service is not rebuilt: the signed-in user's id is a setting.
		unionid = System.getProperty("smarthome.unionid", "oHomeUser000000000000000001");
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Modifying one of these collections while a for-each loop walks it throws
	 * ConcurrentModificationException, because callers get the shared ArrayList and HashMap
	 * objects themselves.
	 */
	public List<Device> getDeviceList() { return deviceList; }
	public List<Device> getAllDeviceList() { return allDeviceList; }
	public List<Device> getSecurityList() { return securityList; }
	public List<Device> getAllSecurityList() { return allSecurityList; }
	public Map<String, Device> getSecurityMap() { return securityMap; }
	public List<Device> getHwzmqList() { return hwzmqList; }
	public List<Device> getRfzmqList() { return rfzmqList; }
	public List<Device> getCgwList() { return cgwList; }
	public List<Device> getMusicBoxList() { return musicBoxList; }
	public List<Device> getRobotList() { return robotList; }
	public List<Device> getLockList() { return lockList; }
	public Map<String, Device> getLockMap() { return lockMap; }
	public Map<String, Device> getDeviceMapById() { return deviceMapById; }
	public Map<String, Map<String, Device>> getDeviceMapByMac() { return deviceMapByMac; }
	public List<Device> getGetStaList() { return getStaList; }
	public List<DeviceType> getTypeList() { return typeList; }
	public List<Room> getRoomList() { return roomList; }
	public Map<String, Room> getRoomMap() { return roomMap; }
	public List<Device> getQuickList() { return quickList; }
	public Map<String, Device> getQucikMap() { return qucikMap; }
	public List<LastSta> getLastStaList() { return lastStaList; }
	public List<AlertTime> getAlertTimeList() { return alertTimeList; }
	public List<Camera> getCameraList() { return cameraList; }
	public List<Gateway> getGatewayList() { return gatewayList; }
	public Map<String, Gateway> getGatewayMap() { return gatewayMap; }
	public List<Scene> getYxSceneList() { return yxSceneList; }
	public List<Scene> getWxSceneList() { return wxSceneList; }
	public List<Scene> getAllSceneList() { return allSceneList; }

	/**
	 * The setters store the value as given, null included, with no validation.
	 */
	public String getGw_mac() { return gw_mac; }
	public void setGw_mac(String gw_mac) { this.gw_mac = gw_mac; }
	public String getUnionid() { return unionid; }
	public void setUnionid(String unionid) { this.unionid = unionid; }
	public String getStemp() { return stemp; }
	public void setStemp(String stemp) { this.stemp = stemp; }
	public String getAuth_id() { return auth_id; }
	public void setAuth_id(String auth_id) { this.auth_id = auth_id; }
	public String getVer() { return ver; }
	public void setVer(String ver) { this.ver = ver; }
	public String getVer_name() { return ver_name; }
	public void setVer_name(String ver_name) { this.ver_name = ver_name; }
	public int getUserLevel() { return userLevel; }
	public void setUserLevel(int userLevel) { this.userLevel = userLevel; }
	public boolean isLogin() { return login; }
	public void setLogin(boolean login) { this.login = login; }
	public boolean isVerify() { return verify; }
	public void setVerify(boolean verify) { this.verify = verify; }
	public boolean isGwOnline() { return gwOnline; }
	public void setGwOnline(boolean gwOnline) { this.gwOnline = gwOnline; }
	public boolean isLan() { return lan; }
	public void setLan(boolean lan) { this.lan = lan; }
	public boolean isChangeingHouse() { return changeingHouse; }
	public void setChangeingHouse(boolean changeingHouse) { this.changeingHouse = changeingHouse; }
}
