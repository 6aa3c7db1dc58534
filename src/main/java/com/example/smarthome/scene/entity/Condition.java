/*
 * Holds one scene condition as eight strings, built either from explicit values or from a response
 * map whose keys come from ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD. The map
 * constructor pairs array index 0 to 7 with the fields in their declared order, and every field
 * has a plain getter and setter, so an instance can still be changed after it is built.
 */
package com.example.smarthome.scene.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

/**
 * Description:
 *
 * 场景Condition实体类
 */
public class Condition {

    /**
     * All eight fields keep the string form of their values; none is parsed into a number or
     * checked.
     */
    private String type;
    private String mac;
    private String port;
    private String sta;
    private String dev_mc;
    private String note;
    private String pic;
    private String dev_type;

    /**
     * Stores the arguments exactly as given, nulls included.
     */
    public Condition(String type, String mac, String port, String sta, String dev_mc, String note, String pic, String dev_type) {
        this.type = type;
        this.mac = mac;
        this.port = port;
        this.sta = sta;
        this.dev_mc = dev_mc;
        this.note = note;
        this.pic = pic;
        this.dev_type = dev_type;
    }

    /**
     * Reads each field by calling toString on the map value, so each of the eight keys must be
     * present with a non-null value or a NullPointerException is thrown. A value of any type, such
     * as a number, becomes its string form, and keys beyond the eight are ignored.
     */
    public Condition(Map<String, Object> condition) {
        this.type = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[0]).toString();
        this.mac = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[1]).toString();
        this.port = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[2]).toString();
        this.sta = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[3]).toString();
        this.dev_mc = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[4]).toString();
        this.note = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[5]).toString();
        this.pic = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[6]).toString();
        this.dev_type = condition.get(ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD[7]).toString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public String getDev_mc() {
        return dev_mc;
    }

    public void setDev_mc(String dev_mc) {
        this.dev_mc = dev_mc;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDev_type() {
        return dev_type;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }
}
