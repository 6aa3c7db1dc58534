/*
 * Holds one camera record as six strings: a record id, display name, device id, password, room id
 * and type. It is built either from explicit values or from a map whose keys are taken by position
 * from a shared keyword array, and it is read and changed through plain getters and setters.
 */
package com.example.smarthome.camera.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.util.Map;

public class Camera {
    private String id;
    private String cam_name;
    private String cam_id;
    private String cam_pwd;
    private String room_id;
    private String cam_type;

    public Camera(String id, String gw_mac, String cam_name, String cam_id, String cam_pwd, String room_id, String cam_type) {
        this.id = id;
        this.cam_name = cam_name;
        this.cam_id = cam_id;
        this.cam_pwd = cam_pwd;
        this.room_id = room_id;
        this.cam_type = cam_type;
    }

    /**
     * Reads keyword indices 0 to 5 in the order id, cam_id, cam_name, cam_pwd, room_id, cam_type,
     * which differs from the field declaration order. Every key must map to a non-null value,
     * since calling toString on a missing entry throws NullPointerException.
     */
    public Camera(Map<String, Object> map) {
        id = map.get(ConstantUtils.ENTITY_KEYWORD.CAMERA_LIST_KEYWORD[0]).toString();
        cam_id = map.get(ConstantUtils.ENTITY_KEYWORD.CAMERA_LIST_KEYWORD[1]).toString();
        cam_name = map.get(ConstantUtils.ENTITY_KEYWORD.CAMERA_LIST_KEYWORD[2]).toString();
        cam_pwd = map.get(ConstantUtils.ENTITY_KEYWORD.CAMERA_LIST_KEYWORD[3]).toString();
        room_id = map.get(ConstantUtils.ENTITY_KEYWORD.CAMERA_LIST_KEYWORD[4]).toString();
        cam_type = map.get(ConstantUtils.ENTITY_KEYWORD.CAMERA_LIST_KEYWORD[5]).toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCam_name() {
        return cam_name;
    }

    public void setCam_name(String cam_name) {
        this.cam_name = cam_name;
    }

    public String getCam_id() {
        return cam_id;
    }

    public void setCam_id(String cam_id) {
        this.cam_id = cam_id;
    }

    public String getCam_pwd() {
        return cam_pwd;
    }

    public void setCam_pwd(String cam_pwd) {
        this.cam_pwd = cam_pwd;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getCam_type() {
        return cam_type;
    }

    public void setCam_type(String cam_type) {
        this.cam_type = cam_type;
    }

    @Override
    public String toString() {
        // Only id, name, device id and password appear here; room and type are left out.
        return "Camera [id=" + id + ", cam_name=" + cam_name + ", cam_id=" + cam_id
                + ", cam_pwd=" + cam_pwd + "]";
    }
}
