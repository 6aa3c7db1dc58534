/**
 * Stand-in for the IP-camera P2P SDK's MainThread (com.jwkj, not served by any registry): the real
 * one is a thread that keeps polling the devices. The stand-in runs no such thread, so switching
 * it has nothing to do.
 */
package com.jwkj.thread;

public class MainThread {

    public static void setOpenThread(boolean open) {
    }
}
