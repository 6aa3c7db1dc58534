/*
 * Event that wraps a list of devices as securityList; the constructor and the setter store the
 * given list reference as is, without copying it.
 */
package com.example.smarthome.lan.evens;

import com.example.smarthome.device.entity.Device;

import java.util.List;

public class SecurityEven {
    private List<Device> securityList;

    public SecurityEven(List<Device> securityList) {
        this.securityList = securityList;
    }

    public List<Device> getSecurityList() {
        return securityList;
    }

    public void setSecurityList(List<Device> securityList) {
        this.securityList = securityList;
    }
}
