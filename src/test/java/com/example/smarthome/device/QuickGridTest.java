/*
 * Exercises the home's quick-control grid against the server state: adding through
 * AddQuickActivity, the nine-device cap, and removing a device in edit mode. The grid's devices
 * are the keys of the gateway's first auth, which start as 1, 4 and 5. Each test checks that list
 * as well as the tiles shown.
 */
package com.example.smarthome.device;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.activity.AddQuickActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home's quick-control grid, adding from AddQuickActivity and removing on the home. */
public class QuickGridTest extends HomeDeviceTestBase {

	/**
	 * The quick keys are snapshotted under the server state's lock and kept in order, because the
	 * asserts compare the order.
	 */
	private List<String> keys() {
		synchronized (server.state()) {
			return List.copyOf(gw().auths.get(0).keys);
		}
	}

	@Test
	public void addsADeviceToTheQuickGrid() throws Exception {
		MainActivity home = signIn();
		GridView quick = home.findViewById(R.id.gv_quick);
		// One tile for each key already on the grid.
		await("the quick grid", () -> quick.getChildCount() == 3);
		home.findViewById(R.id.tv_add_quick).performClick();
		AddQuickActivity add = next(home, AddQuickActivity.class);
		ListView rooms = groups(add, 0);
		// Devices already quick are not offered.
		assertNull(tile((GridView) group(rooms, "客厅").findViewById(R.id.gv_item_list), "客厅灯"));
		tap(tile(rooms, "客厅", "走廊灯"));
		assertTrue(add.isFinishing());
		// The new key is appended after 1, 4 and 5, and its tile must appear on the home's grid.
		await("the hall light on the grid", () -> keys().equals(Arrays.asList("1", "4", "5", "2")) && tile(quick, "走廊灯") != null);
	}

	@Test
	public void aTenthQuickDeviceIsRefused() throws Exception {
		synchronized (server.state()) {
			// Six keys are added before sign-in, making nine with the three already there, so the
			// app starts at the cap.
			gw().auths.get(0).keys.addAll(Arrays.asList("2", "3", "6", "7", "8", "9"));
		}
		MainActivity home = signIn();
		home.findViewById(R.id.tv_add_quick).performClick();
		AddQuickActivity add = next(home, AddQuickActivity.class);
		tap(tile(groups(add, 0), "书房", "书房插座"));
		assertEquals(home.getString(R.string.nine_most), ShadowToast.getTextOfLatestToast());
		// After the refusal the picker stays open and the list still holds nine keys.
		assertFalse(add.isFinishing());
		assertEquals(9, keys().size());
	}

	@Test
	public void removesAQuickDeviceWhileEditing() throws Exception {
		MainActivity home = signIn();
		GridView quick = home.findViewById(R.id.gv_quick);
		await("the quick grid", () -> quick.getChildCount() == 3);
		View light = tile(quick, "客厅灯");
		assertEquals(View.GONE, light.findViewById(R.id.iv_delete).getVisibility());
		// A tap switches the light.
		tap(light);
		// Outside edit mode a tap switches the device: device 1 goes from on to 00.
		await("the light off", () -> "00".equals(sta("1")));
		// A long press starts editing: the badges show, and a tap takes the device off.
		longPress(tile(quick, "氛围灯"));
		await("the badges", () -> tile(quick, "氛围灯").findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		tap(tile(quick, "氛围灯"));
		// Only key 4 goes; 1 and 5 keep their order.
		await("the light off the grid", () -> keys().equals(Arrays.asList("1", "5")) && tile(quick, "氛围灯") == null);
		assertNotNull(tile(quick, "客厅窗帘"));
		// Taking the device off the grid leaves device 4's state as it was.
		assertEquals("ff8000ff", sta("4"));
	}
}
