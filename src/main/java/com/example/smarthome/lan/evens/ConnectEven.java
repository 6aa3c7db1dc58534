package com.example.smarthome.lan.evens;

/**
 * Event posted when the link to the LAN gateway comes up (true) or goes down (false).
 */
public class ConnectEven {
    private boolean connect;

    public ConnectEven(boolean connect) {
        // The value can change through setConnect after posting, so a subscriber sees whatever it
        // holds when read.
        this.connect = connect;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
