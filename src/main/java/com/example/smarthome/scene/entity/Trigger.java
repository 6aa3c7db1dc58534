package com.example.smarthome.scene.entity;

/**
 * Description:
 *
 * 场景触发实体类: one device event that starts a scene, stored in tg_dev as
 * {"mac":"…","port":"…","sta":"…"}. sta is "" until a state is chosen, then "00", "01", "all" or a
 * lock code list.
 */
public class Trigger {

    private String mac;
    private String port;
    private String sta;

    public Trigger(String mac, String port, String sta) {
        this.mac = mac;
        this.port = port;
        this.sta = sta;
    }

    public String getMac() {
        return mac;
    }

    public String getPort() {
        return port;
    }

    public String getSta() {
        return sta;
    }

    /**
     * Only the state can change after construction; mac and port fix which device event this
     * trigger is.
     */
    public void setSta(String sta) {
        this.sta = sta;
    }

    @Override
    public String toString() {
        return "Trigger [mac=" + mac + ", port=" + port + ", sta=" + sta + "]";
    }
}
