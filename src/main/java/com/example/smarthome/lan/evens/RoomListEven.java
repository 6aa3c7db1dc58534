package com.example.smarthome.lan.evens;

import com.example.smarthome.device.entity.Room;

import java.util.List;

/**
 * Event carrying the gateway's rooms; devices are matched to them by room name.
 */
public class RoomListEven {
    private List<Room> roomList;

    public RoomListEven(List<Room> roomList) {
        // Kept by reference, not copied; a null list is stored as null.
        this.roomList = roomList;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }
}
