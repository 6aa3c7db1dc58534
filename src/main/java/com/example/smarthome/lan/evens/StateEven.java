package com.example.smarthome.lan.evens;

import com.example.smarthome.device.entity.Device;

/**
 * Event carrying one device whose state has just been updated from the gateway.
 */
public class StateEven {
    private Device device;

    public StateEven(Device device) {
        // Holds the same Device object, so later changes to it show through this event.
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
