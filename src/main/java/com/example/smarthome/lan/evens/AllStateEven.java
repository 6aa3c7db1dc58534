/*
 * Marker event with no data; subscribers redraw every device's state on receipt.
 */
package com.example.smarthome.lan.evens;

public class AllStateEven {
}
