package com.example.smarthome.lan.evens;

import com.example.smarthome.device.entity.Device;

/**
 * Event carrying a security device that has just reported an alarm (its alert time is set).
 */
public class NotificationEven {
    private Device device;

    public NotificationEven(Device device) {
        // Kept by reference, so a subscriber sees the shared Device, alert time included, as it is
        // when read.
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
