package com.example.smarthome.lan.evens;

import com.example.smarthome.device.entity.Device;

import java.util.List;

/**
 * Event carrying the controllable ("normal") devices; the list is stored as given, not copied.
 */
public class DeviceListEven {
    private List<Device> deviceList;

    public DeviceListEven(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Returns the list itself, so a subscriber that edits it also changes the sender's list.
     */
    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }
}
