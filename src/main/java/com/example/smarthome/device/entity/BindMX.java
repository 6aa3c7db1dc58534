/*
 * Holds one bound device entry as nine strings and can be built from explicit values, from a
 * server-style map, or from a Parcel. The map constructor reads BIND_MX_LIST_KEYWORD indices 0 to
 * 8 into mxid, mac, port, type, disp, xh, dev_mc, pic and room_mc in that order. writeToParcel and
 * the Parcel constructor use that same sequence, so the object can be passed between Android
 * components and rebuilt by CREATOR. Instances sort by dev_mc.
 */
package com.example.smarthome.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

public class BindMX implements Comparable<BindMX>,Parcelable{

	private String mxid ;
    private String mac ;
    private String port ;
    private String type ;
    private String disp ;
    private String dev_mc ;
    private String pic ;
    private String xh ;
    private String room_mc ;

    /**
     * Parameter order puts xh before dev_mc and pic, which differs from the field declaration
     * order, so callers must match this signature.
     */
    public BindMX(String mxid, String mac, String port, String type,
			String disp, String xh, String dev_mc, String pic, String room_mc) {
		super();
		this.mxid = mxid;
		this.mac = mac;
		this.port = port;
		this.type = type;
		this.disp = disp;
		this.xh = xh;
		this.dev_mc = dev_mc;
		this.pic = pic;
		this.room_mc = room_mc;
	}

	public BindMX(Map<String, Object> map) {
    	// Each of the nine keys must be present with a non-null value, or toString throws a
    	// NullPointerException and no object is built.
    	mxid = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[0]).toString();
    	mac = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[1]).toString();
    	port = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[2]).toString();
    	type = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[3]).toString();
    	disp = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[4]).toString();
    	xh = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[5]).toString();
    	dev_mc = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[6]).toString();
    	pic = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[7]).toString();
    	room_mc = map.get(ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD[8]).toString();
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order alone
     * would put values into the wrong fields.
     */
    protected BindMX(Parcel in) {
        mxid = in.readString();
        mac = in.readString();
        port = in.readString();
        type = in.readString();
        disp = in.readString();
        xh = in.readString();
        dev_mc = in.readString();
        pic = in.readString();
        room_mc = in.readString();
    }

    /**
     * The Parcelable mechanism uses this static field to rebuild objects and arrays of them from a
     * Parcel.
     */
    public static final Creator<BindMX> CREATOR = new Creator<BindMX>() {
        @Override
        public BindMX createFromParcel(Parcel in) {
            return new BindMX(in);
        }

        @Override
        public BindMX[] newArray(int size) {
            return new BindMX[size];
        }
    };

    public String getMxid() {
		return mxid;
	}

	public void setMxid(String mxid) {
		this.mxid = mxid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisp() {
		return disp;
	}

	public void setDisp(String disp) {
		this.disp = disp;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getDev_mc() {
		return dev_mc;
	}

	public void setDev_mc(String dev_mc) {
		this.dev_mc = dev_mc;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getRoom_mc() {
		return room_mc;
	}

	public void setRoom_mc(String room_mc) {
		this.room_mc = room_mc;
	}

	@Override
	public int compareTo(BindMX another) {
		// Sorts by device name with plain String ordering; a null dev_mc on either side throws.
		return dev_mc.compareTo(another.getDev_mc());
	}

    @Override
    public int describeContents() {
        // Zero means the flattened object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mxid);
        dest.writeString(mac);
        dest.writeString(port);
        dest.writeString(type);
        dest.writeString(disp);
        dest.writeString(xh);
        dest.writeString(dev_mc);
        dest.writeString(pic);
        dest.writeString(room_mc);
    }
}
