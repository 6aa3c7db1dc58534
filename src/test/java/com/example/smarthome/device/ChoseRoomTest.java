/*
 * Drives the app through Robolectric from sign-in to the device manager and opens the first device
 * of the first group in its editor. It then builds the room chooser from the intent the editor
 * started. In the chooser it adds a room through the add dialog and waits until the room list
 * shows the new name. Last, under the server state's lock, it checks that the gateway's last
 * stored room carries that name.
 */
package com.example.smarthome.device;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.activity.ChoseRoomActivity;
import com.example.smarthome.device.activity.DeviceManagerActivity;
import com.example.smarthome.device.activity.EditDeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From the device editor: a room is added while choosing a device's room. */
public class ChoseRoomTest extends HomeTestBase {

	/**
	 * Advances the main looper's clock by 500 ms so that queued and delayed messages run, letting
	 * list rows and replies posted to the UI thread be handled before the views are read.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Looks only at the list's current child views, so a row that is not laid out is not found,
	 * and an empty list gives false.
	 */
	private static boolean shows(ListView list, String name) {
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void addsARoomWhileChoosingADevicesRoom() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_devices).performClick();
		DeviceManagerActivity manager = next(home, DeviceManagerActivity.class);
		final ListView groups = manager.findViewById(R.id.lv_dev_list);
		await("the device groups", () -> { idle(); return groups.getChildCount() > 0; });
		View group = groups.getChildAt(0);
		GridView grid = group.findViewById(R.id.gv_item_list);
		// Expands the first group by clicking its name row when the grid is hidden, so the grid
		// has child tiles to click.
		if (grid.getVisibility() != View.VISIBLE) {
			group.findViewById(R.id.rl_name).performClick();
		}
		idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final EditDeviceActivity editor = next(manager, EditDeviceActivity.class);
		await("the device editor", () -> editor.findViewById(R.id.rl_set_device_room) != null);
		editor.findViewById(R.id.rl_set_device_room).performClick();
		// The chooser is started for a result, so it is built from that intent by hand rather than
		// reached through next.
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		ChoseRoomActivity rooms = Robolectric.buildActivity(ChoseRoomActivity.class, chooser).setup().get();
		final ListView list = rooms.findViewById(R.id.lv_room_list);

		rooms.findViewById(R.id.btn_add).performClick();
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit_content);
		((EditText) content.getChildAt(0)).setText("衣帽间");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_positive).performClick();
		await("the new room", () -> shows(list, "衣帽间"));
		// Holds the state's monitor while reading the gateway's rooms, as every read of
		// server.state() in these tests does.
		synchronized (server.state()) {
			HomeState.Gateway gw = server.state().gateway("5ccf7f0a0b01");
			// The newly added room is expected at the end of the gateway's room list.
			assertEquals("衣帽间", gw.rooms.get(gw.rooms.size() - 1).mc);
		}
	}
}
