/*
 * Robolectric tests of the start screen against the server state kept by HomeTestBase. A known
 * user's home is checked field by field against the server's first gateway. An unknown unionid is
 * sent on to ScanActivity.
 */
package com.example.smarthome;

import android.content.Intent;
import android.widget.TextView;

import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.activity.ScanActivity;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;

import org.junit.Test;
import org.robolectric.Robolectric;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start signs in, loads the gateway's home and shows it. Also the README's start. */
public class StartTest extends HomeTestBase {

	@Test
	public void signsInAndShowsTheHome() throws Exception {
		MainActivity home = signIn();
		MyApplication app = MyApplication.getInstance();
		final TextView title = home.findViewById(R.id.tv_title);
		// Loading runs asynchronously, so the test waits for a non-empty title before comparing.
		await("the house name", () -> title.getText().length() > 0);

		// Compares the app's caches with the server's first gateway: MAC, name, room and device
		// counts, and every device id.
		HomeState.Gateway gw = server.state().gateways.get(0);
		assertEquals(gw.wg_mac, app.getGw_mac());
		assertEquals(gw.mc, title.getText().toString());
		assertEquals(gw.rooms.size(), app.getRoomList().size());
		assertEquals(gw.devices.size(), app.getAllDeviceList().size());
		for (HomeState.Device d : gw.devices) {
			assertTrue(d.dev_mc, app.getDeviceMapById().containsKey(d.dev_id));
		}

		// What the home shows: the house, its rooms and the devices the home lists.
		System.out.println("Home: " + title.getText());
		// Each room line lists devices from getDeviceList whose room id matches that room.
		for (Room room : app.getRoomList()) {
			StringBuilder line = new StringBuilder("  " + room.getMc() + ":");
			for (Device d : app.getDeviceList()) {
				if (room.getRoom_id().equals(d.getRoom_id())) {
					line.append(' ').append(d.getDev_mc());
				}
			}
			System.out.println(line);
		}
	}

	@Test
	public void unknownUserLandsOnScan() throws Exception {
		Intent intent = new Intent().putExtra("unionid", "oUnknownUser000000000000000");
		final MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The activity finishes itself once it has started the scan screen; the started Intent is
		// read from its shadow.
		await("the scan screen", home::isFinishing);
		assertEquals(ScanActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
