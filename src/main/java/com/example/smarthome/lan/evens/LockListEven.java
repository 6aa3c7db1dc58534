/*
 * Event that wraps a list of lock devices; LanSceneFragment takes it as a sticky post and copies
 * the list into its lock list.
 */
package com.example.smarthome.lan.evens;

import com.example.smarthome.device.entity.Device;

import java.util.List;

public class LockListEven {
    private List<Device> lockList;

    public LockListEven(List<Device> lockList) {
        this.lockList = lockList;
    }

    public List<Device> getLockList() {
        return lockList;
    }

    public void setLockList(List<Device> lockList) {
        this.lockList = lockList;
    }
}
