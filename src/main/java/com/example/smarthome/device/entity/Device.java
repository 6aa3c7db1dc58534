/*
 * Holds one device's identity, location and state strings, and toggles a display copy of the state
 * locally. Instances come from positional arguments or from a map keyed by
 * ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD. The three multi-value constructors also set
 * waittingCount to 0 and signal to -1. sta keeps the state as set, while icon_sta is the copy that
 * changeIcon_sta rewrites. changeIcon_sta picks a rule from the DeviceTypeEnum of type. For
 * several types it restores a value from the application's shared LastSta list, matched on dev_mac
 * and dev_port. compareTo sorts devices by pic, then by dev_mc.
 */
package com.example.smarthome.device.entity;

import android.util.Log;

import com.example.smarthome.MyApplication;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.utils.DeviceTypeEnum;

import java.util.List;
import java.util.Map;

public class Device implements Comparable<Device>{
	private String dev_mac;

	private String type;

	private String room_mc;

	private String dev_mc;

	private String dev_id;
	
	private String dev_port;
	private String room_id;
	private String sta;
	/**
	 * The three multi-value constructors start this at -1 before any setSignal call; the no-arg
	 * and id-only constructors leave it at 0.
	 */
	private int signal;
	private String pic;
	private String level;
	/**
	 * Display copy of the state. changeIcon_sta writes only this field, so sta keeps the value
	 * last set through a constructor or setSta.
	 */
	private String icon_sta;
	/**
	 * Changed only through addWaittingCount, emptyWattingCount and setWaittingCount. No bound is
	 * applied, so increments past Integer.MAX_VALUE wrap to a negative value.
	 */
	private int waittingCount;
	private String a1;
	private String a2;
	private String a3;
	private String a4;
	private String yxbz;
	private String hw_code;
	private String gw_tag;
	private String room_xh;
	private String alert_time;
	public Device() {
	}


	/**
	 * icon_sta starts equal to sta, and the parameter dec_mc fills dev_mc. alert_time, a1 to a4,
	 * dev_id and room_id stay null.
	 */
	public Device(String dev_mac, String yxbz, String type, String room_mc,
			String hw_code, String gw_tag, String web_tag, String level,
			String room_xh, String dec_mc, String dev_port, String sta,
			String pic) {
		this.dev_mac = dev_mac;
		this.yxbz = yxbz;
		this.type = type;
		this.room_mc = room_mc;
		this.hw_code = hw_code;
		this.gw_tag = gw_tag;
		this.level = level;
		this.room_xh = room_xh;
		this.dev_mc = dec_mc;
		this.dev_port = dev_port;
		this.sta = sta;
		this.waittingCount = 0;
		this.icon_sta = sta;
		this.pic = pic;
		this.signal = -1;
		
	}
	
	/**
	 * sta and icon_sta start empty, so the first changeIcon_sta call takes each type's empty-state
	 * rule. alert_time starts at "0".
	 */
	public Device(String dev_id, String dev_level, String hw_code,
				  String dev_name, String dev_type,String dev_port,
				  String dev_pic, String room_name, String dev_mac) {
		this.dev_id = dev_id;
		this.level = dev_level;
		this.hw_code = hw_code;
		this.dev_mc = dev_name;
		this.type = dev_type;
		this.dev_port = dev_port;
		this.pic = dev_pic;
		this.room_mc = room_name;
		this.dev_mac = dev_mac;
		this.waittingCount = 0;
		this.signal = -1;
		this.alert_time = "0";
		this.sta = "";
		this.icon_sta = "";
	}


	/**
	 * Reads entries 0 to 17 of DEV_LIST_KEYWORD in order, and entry 10 feeds both sta and
	 * icon_sta. Every value goes through toString, so a missing key or a null value throws
	 * NullPointerException and no Device is built.
	 */
	public Device(Map<String, Object> map) {
		this.dev_mac = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[0]).toString();
		this.yxbz = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[1]).toString();
		this.type = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[2]).toString();
		this.room_mc = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[3]).toString();
		this.hw_code = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[4]).toString();
		this.gw_tag = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[5]).toString();
		this.level = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[6]).toString();
		this.room_xh = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[7]).toString();
		this.dev_mc = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[8]).toString();
		this.dev_port = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[9]).toString();
		this.sta = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[10]).toString();
		this.icon_sta = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[10]).toString();
		this.pic = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[11]).toString();
		this.a1 = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[12]).toString();
		this.a2 = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[13]).toString();
		this.a3 = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[14]).toString();
		this.a4 = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[15]).toString();
		this.dev_id = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[16]).toString();
		this.room_id = map.get(ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD[17]).toString();
		this.waittingCount = 0;
		this.signal = -1;
		this.alert_time = "0";
	}
	
	/**
	 * Only dev_id is set; every other string stays null. For example, compareTo on such an
	 * instance returns -1 because pic is null.
	 */
	public Device(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getDev_mac() {
		return dev_mac;
	}

	public void setDev_mac(String dev_mac) {
		this.dev_mac = dev_mac;
	}

	public String getYxbz() {
		return yxbz;
	}

	public void setYxbz(String yxbz) {
		this.yxbz = yxbz;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoom_mc() {
		return room_mc;
	}

	public void setRoom_mc(String room_mc) {
		this.room_mc = room_mc;
	}

	public String getHw_code() {
		return hw_code;
	}

	public void setHw_code(String hw_code) {
		this.hw_code = hw_code;
	}

	public String getGw_tag() {
		return gw_tag;
	}

	public void setGw_tag(String gw_tag) {
		this.gw_tag = gw_tag;
	}



	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRoom_xh() {
		return room_xh;
	}

	public void setRoom_xh(String room_xh) {
		this.room_xh = room_xh;
	}

	public String getDev_mc() {
		return dev_mc;
	}

	public void setDev_mc(String dec_mc) {
		this.dev_mc = dec_mc;
	}



	public String getDev_port() {
		return dev_port;
	}


	public void setDev_port(String dev_port) {
		this.dev_port = dev_port;
	}


	public String getSta() {
		return sta;
	}


	public void setSta(String sta) {
		this.sta = sta;
	}


	public int getWaittingCount() {
		return waittingCount;
	}


	public void addWaittingCount() {
		this.waittingCount++;
	}

	public void emptyWattingCount(){
		this.waittingCount = 0;
	}

	public String getIcon_sta() {
		return icon_sta;
	}


	public void setIcon_sta(String icon_sta) {
		this.icon_sta = icon_sta;
	}
	
	public String getA1() {
		return a1;
	}

	public void setA1(String a1) {
		this.a1 = a1;
	}

	public String getA2() {
		return a2;
	}

	public void setA2(String a2) {
		this.a2 = a2;
	}

	public String getA3() {
		return a3;
	}

	public void setA3(String a3) {
		this.a3 = a3;
	}

	public String getA4() {
		return a4;
	}

	public void setA4(String a4) {
		this.a4 = a4;
	}

	public void setAlert_time(String alert_time) {
		this.alert_time = alert_time;
	}
	
	/**
	 * Flips icon_sta between an off form and an on form for this device's type. It sends nothing
	 * and reads sta only in the HW_ZYKT and HW_KT branch. Branches that restore a value use the
	 * first LastSta whose dev_mac and dev_port both match; when none matches, they fall back to a
	 * fixed value.
	 */
	public void changeIcon_sta(){
		// Shared cached states from the application instance; this method only reads the list.
		List<LastSta> cacheLastSta = MyApplication.getInstance().getLastStaList();
		switch(DeviceTypeEnum.getDeviceTypeEnum(type)){
			case RGB:
				try {
					// A non-empty state is handled below in its two-digit or eight-digit form. A
					// null or empty state goes to the else branch, which restores the cached state
					// or uses "000000ff".
					if(icon_sta != null && icon_sta.length() != 0 && !icon_sta.equals(""))
					{
						// a two-digit state is widened to the eight digits of the switched state
						if(icon_sta.length() == 2)
						{
							// Example: "00" with no matching cache entry becomes "ffffffff". Any
							// other two digits, such as "01", become "00000000".
							if(icon_sta.equals("00"))
							{
								for(int i = 0;i<cacheLastSta.size();i++)
								{
									if(cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port))
									{
										icon_sta = cacheLastSta.get(i).getLast_sta();
										// A cached "00000000" is replaced by "000000ff", so this
										// path never yields the all-zero value.
										if(icon_sta.equals("00000000"))
											icon_sta = "000000ff";
										return;
									}
								}
								icon_sta = "ffffffff";
							}
							else
							{
								icon_sta = "00000000";
							}
							return;
						}
						// For an eight-digit state only the last two digits are tested. With no
						// cache match, "12ab3400" becomes "12ab34ff" and "12ab34ff" becomes
						// "12ab3400". A state shorter than eight characters makes substring throw,
						// and the catch leaves icon_sta unchanged.
						if(icon_sta.substring(6, 8).equals("00"))
						{
							for(int i = 0;i<cacheLastSta.size();i++)
							{
								if(cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port))
								{
									icon_sta = cacheLastSta.get(i).getLast_sta();
									if(icon_sta.equals("00000000"))
										icon_sta = "000000ff";
									return;
								}
							}
							icon_sta = icon_sta.substring(0, 6) + "ff";
						}
						else
						{
							icon_sta = icon_sta.substring(0, 6) + "00";
						}
					}
					else
					{
						for(int i = 0;i<cacheLastSta.size();i++)
						{
							if(cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port))
							{
								icon_sta = cacheLastSta.get(i).getLast_sta();
								if(icon_sta.equals("00000000"))
									icon_sta = "000000ff";
								return;
							}
						}
						icon_sta = "000000ff";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case KTG:
				try {
					// A missing state becomes "000000ff". That is not an off form, so it falls to
					// the else branch and ends as "00000000".
					if(icon_sta == null || icon_sta.equals(""))	icon_sta = "000000ff";
					// Both the eight-digit all-zero form and the two-digit "00" count as off here.
					if(icon_sta.equals("00000000") || icon_sta.equals("00"))
					{
						for(int i = 0;i<cacheLastSta.size();i++)
						{
							if(cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port))
							{
								icon_sta = cacheLastSta.get(i).getLast_sta();
								Log.i("KTGTest", "get icon_sta == "+icon_sta);
								// A two-digit cached state is left-padded with "000000" before the
								// all-zero check, so "3c" becomes "0000003c".
								if(icon_sta.length() == 2){
									icon_sta = "000000" +icon_sta;
								}
								if(icon_sta.equals("00000000"))
									icon_sta = "000000ff";
								Log.i("KTGTest", "last icon_sta == "+icon_sta);
								return;
							}
						}
						icon_sta = "000000ff";
					}
					else
					{
						icon_sta = "00000000";
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				Log.i("KTGTest", "final icon_sta == "+icon_sta);
				break;
			case CL:
				// A missing state becomes "02", which then toggles to "00". So an unset state ends
				// as "00", only "00" turns into "02", and any other value turns into "00".
				if(icon_sta == null || icon_sta.equals(""))	icon_sta = "02";
				if(icon_sta.equals("00"))
					icon_sta = "02";
				else
				{
					icon_sta = "00";
				}
				break;
			case KG:
				// Same rule as CL, with "01" as the other value: a null or empty state ends as
				// "00", "00" becomes "01" and anything else becomes "00".
				if(icon_sta == null || icon_sta.equals(""))	icon_sta = "01";
				if(icon_sta.equals("00"))
					icon_sta = "01";
				else
				{
					icon_sta = "00";
				}
				break;

			case BYCL:
				try {
					if(icon_sta == null || icon_sta.equals(""))	icon_sta = "6400";
					// When the first byte is "00" it becomes "64" and the second byte is kept, so
					// "0032" gives "6432". A matching cache entry then replaces the whole value,
					// and a cached "0000" becomes "6464". That loop ends with break, so control
					// reaches the outer break. Otherwise the first byte becomes "00", so "5032"
					// gives "0032".
					if (icon_sta.substring(0,2).equals("00")) {
						icon_sta = "64" + icon_sta.substring(2, 4);
						for (int i = 0;i < cacheLastSta.size();i++) {
							if (cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port)) {
								icon_sta = cacheLastSta.get(i).getLast_sta();
								if (icon_sta.equals("0000"))
									icon_sta = "6464";
								break;
							}
						}
					} else {
						icon_sta = "00" + icon_sta.substring(2, 4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case KTCL:
				try {
					// A missing state becomes "64", which is not "00", so it ends as "00". A "00"
					// state restores the cached value, with a cached "00" turned into "64", or
					// else uses "64".
					if(icon_sta == null || icon_sta.equals(""))	icon_sta = "64";
					if(icon_sta.equals("00"))
					{
						for(int i=0; i<cacheLastSta.size(); i++)
						{
							if(cacheLastSta.get(i).getDev_mac().equals(dev_mac) && cacheLastSta.get(i).getDev_port().equals(dev_port))
							{
								icon_sta = cacheLastSta.get(i).getLast_sta();
								if(icon_sta.equals("00"))
									icon_sta = "64";
								return;
							}
						}
						icon_sta = "64";
					}
					else
					{
						icon_sta = "00";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HW_ZYKT:
			case HW_KT:
				try {
					// Reads sta, not icon_sta, and toggles only a 14-character sta by flipping
					// characters 8 and 9 and keeping the rest. For example, "AAAAAAAA00BBBB" gives
					// "AAAAAAAA01BBBB", and any nonzero pair gives "00". Integer.valueOf parses
					// the pair as decimal, so non-digits throw NumberFormatException and icon_sta
					// keeps its value.
					if(sta!=null && sta.length() == 14) {
						if (Integer.valueOf(sta.substring(8, 10)) == 0) {
							icon_sta = sta.substring(0, 8) + "01" + sta.substring(10, 14);
						} else {
							icon_sta = sta.substring(0, 8) + "00" + sta.substring(10, 14);
						}
					}else{
						// Any other length, including a null sta, sets icon_sta to this fixed
						// 14-character default.
						icon_sta = "1a010201010101";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case WKQ:
				try {
					// A missing state counts as off ("0100"), so the toggle yields on.
					if(icon_sta == null || icon_sta.equals(""))	icon_sta = "0100";
					// The second byte is the switch. A state too short for substring(2,4) throws,
					// the exception is caught and icon_sta stays as it was.
					if (icon_sta.substring(2,4).equals("00")){
						icon_sta = icon_sta.substring(0,2) + "01" + icon_sta.substring(4);
					}else{
						icon_sta = icon_sta.substring(0,2) + "00" + icon_sta.substring(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case RFH:
			case FAU:
				try{
					// There is no empty-state default here: a null icon_sta throws and the catch
					// keeps it null. The first byte is always rewritten to "01", so "0200ab"
					// becomes "0101ab" and "0201ab" becomes "0100ab".
					if (icon_sta.substring(2, 4).equals("00")) {
						icon_sta = "0101" + icon_sta.substring(4);
					} else {
						icon_sta = "0100" + icon_sta.substring(4);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// These types have no local toggle; icon_sta is left unchanged. For the IR appliances
			// openOrClose sends the opposite of icon_sta, so it must still hold the current state.
			case LOCK:
			case HW_DSJ:
			case HW_JDH:
			case HW_DVD:
			case HW_GH:
			case HW_JHQ:
			case HW_TYY:
			case HW_BJYY:
			case HW_ZDY:
			case ZT_MC:
			case ZT_RTGY:
				break;
			default:
				// Types not listed above use the KG rule: a null or empty state ends as "00", "00"
				// becomes "01" and anything else becomes "00".
				if(icon_sta == null || icon_sta.equals(""))	icon_sta = "01";
				if(icon_sta.equals("00"))
					icon_sta = "01";
				else
				{
					icon_sta = "00";
				}
				break;
		}
	}

	@Override
	public String toString() {
		return "Device [dev_mac=" + dev_mac + ", type=" + type + ", room_mc="
				+ room_mc + ", dec_mc=" + dev_mc + ", dev_port=" + dev_port
				+ ", sta=" + sta  + ",icon_sta=" +icon_sta+", pic="+pic+", level="+level + ", waittingcount= "+waittingCount+ "]";
	}


	/**
	 * Orders by pic first, then by dev_mc when pic is equal, both using String.compareTo. A pic of
	 * "a" therefore sorts before "b" whatever the names. If either object's pic or dev_mc is null,
	 * the exception is caught and -1 is returned.
	 */
	@Override
	public int compareTo(Device another) {
		int i = -1;
		try {
			if(pic.compareTo(another.getPic()) == 0)	i = dev_mc.compareTo(another.getDev_mc()) ;
			else{
				i = pic.compareTo(another.getPic());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getAlert_time() {
		return alert_time;
	}

	/**
	 * Returns the opposite of a1 without storing it: "00" gives "01" and any other value gives
	 * "00". A null a1 throws NullPointerException to the caller. getChangeA2 to getChangeA4 follow
	 * the same rule for their own fields.
	 */
	public String getChangeA1(){
		return a1.equals("00") ? "01" : "00";
	}

	public String getChangeA2(){
		return a2.equals("00") ? "01" : "00";
	}

	public String getChangeA3(){
		return a3.equals("00") ? "01" : "00";
	}

	public String getChangeA4(){
		return a4.equals("00") ? "01" : "00";
	}

	public void setWaittingCount(int waittingCount) {
		this.waittingCount = waittingCount;
	}
}
