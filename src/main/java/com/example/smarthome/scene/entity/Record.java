/*
 * Holds one record of four strings, read from a response map keyed by
 * ConstantUtils.ENTITY_KEYWORD.RECORD_LIST_KEYWORD or passed in directly. Records are ordered by
 * ct in descending order, so sorting puts the largest ct first.
 */
package com.example.smarthome.scene.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

/**
 * Description:
 *
 * 记录实体类
 */
public class Record implements Comparable<Record>{

    private String dev_mac;
    private String ct;
    private String msg_text;
    private String msg_type;

    /**
     * Index 0 to 3 of the keyword array feed dev_mac, ct, msg_text and msg_type. A missing key or
     * a null value throws NullPointerException.
     */
    public Record(Map<String, Object> content) {
        this.dev_mac = content.get(ConstantUtils.ENTITY_KEYWORD.RECORD_LIST_KEYWORD[0]).toString();
        this.ct = content.get(ConstantUtils.ENTITY_KEYWORD.RECORD_LIST_KEYWORD[1]).toString();
        this.msg_text = content.get(ConstantUtils.ENTITY_KEYWORD.RECORD_LIST_KEYWORD[2]).toString();
        this.msg_type = content.get(ConstantUtils.ENTITY_KEYWORD.RECORD_LIST_KEYWORD[3]).toString();
    }

    public Record(String dev_mac, String ct, String msg_text, String msg_type) {
        this.dev_mac = dev_mac;
        this.ct = ct;
        this.msg_text = msg_text;
        this.msg_type = msg_type;
    }

    public String getDev_mac() {
        return dev_mac;
    }

    public void setDev_mac(String dev_mac) {
        this.dev_mac = dev_mac;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    // 按时间倒序：先比较前10位，相同再比较剩余部分
    @Override
    public int compareTo(Record another) {
        // Both ct values need at least 10 characters or substring throws. The sign matches
        // another.ct.compareTo(ct). For example, with this.ct "0000000001A" and another.ct
        // "0000000001B" the 10-character prefixes tie, and "B" against "A" gives 1, so this record
        // sorts after the other.
        return another.ct.substring(0,10).compareTo(ct.substring(0,10))==0 ? another.ct.substring(10,another.ct.length()).compareTo(ct.substring(10,ct.length())) : another.ct.substring(0,10).compareTo(ct.substring(0,10));
    }
}
