/*
 * Holds one scene as eight strings read from a response map keyed by
 * ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD, with a getter and setter for each. It
 * implements Serializable so instances can go through Java serialization, and Comparable so scene
 * lists can be sorted by the letters TextUtils.getAllFirstLetter derives from mc.
 */
package com.example.smarthome.scene.entity;

import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Description:
 *
 * 场景Scene实体类
 */
public class Scene implements Comparable<Scene>, Serializable {

    private String sce_id;
    private String mc;
    private String tg_dev;
    private String gw_mac;
    private String xh;
    private String yxbz;
    private String is_push;
    private String keyword;

    /**
     * Index 0 to 7 of the keyword array map to sce_id, mc, tg_dev, gw_mac, xh, yxbz, is_push and
     * keyword, in that order. Every key must hold a non-null value, since toString on a missing
     * one throws NullPointerException. There is no other constructor, so every Scene starts from
     * such a map.
     */
    public Scene(Map<String, Object> response) {
        sce_id = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[0]).toString();
        mc = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[1]).toString();
        tg_dev = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[2]).toString();
        gw_mac = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[3]).toString();
        xh = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[4]).toString();
        yxbz = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[5]).toString();
        is_push = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[6]).toString();
        keyword = response.get(ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD[7]).toString();
    }

    public String getSce_id() {
        return sce_id;
    }

    public void setSce_id(String sce_id) {
        this.sce_id = sce_id;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getTg_dev() {
        return tg_dev;
    }

    public void setTg_dev(String tg_dev) {
        this.tg_dev = tg_dev;
    }

    public String getGw_mac() {
        return gw_mac;
    }

    public void setGw_mac(String gw_mac) {
        this.gw_mac = gw_mac;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getYxbz() {
        return yxbz;
    }

    public void setYxbz(String yxbz) {
        this.yxbz = yxbz;
    }

    public String getIs_push() {
        return is_push;
    }

    public void setIs_push(String is_push) {
        this.is_push = is_push;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String toString() {
        // Prints the fields from sce_id through yxbz; is_push and keyword are not printed.
        return "Scene [sce_id=" + sce_id + ", mc=" + mc + ", tg_dev=" + tg_dev + ", gw_mac=" + gw_mac + ", xh=" + xh
                + ", yxbz=" + yxbz + ", sce_mc=" + "]";
    }

    // 按名称首字母排序
    @Override
    public int compareTo(Scene another) {
        // Calls getAllFirstLetter on both names on every comparison, so sorting n scenes repeats
        // that conversion many times. The results are compared with String.compareTo, which gives
        // ascending order.
        return TextUtils.getAllFirstLetter(getMc()).compareTo(TextUtils.getAllFirstLetter(another.getMc()));
    }

}
