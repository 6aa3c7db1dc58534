/**
 * Stand-in for the IP-camera P2P SDK's LocalDevice (com.jwkj, not served by any registry): a
 * camera found by searching the LAN. The stand-in has no devices to find, so none are made.
 */
package com.jwkj.entity;

public class LocalDevice {
}
