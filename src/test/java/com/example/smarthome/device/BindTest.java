/*
 * Drives the bindings screen, BindDeviceActivity, and its chooser, ChoseBindDeviceActivity, from
 * the device management screen that openManager() gives. Each check compares the screens with the
 * bind records of gateway 0 in the server state. Rows are built by calling the list adapter's
 * getView directly, and the test clicks their views. The chooser's device tiles are read and
 * tapped through tileNames and tapTile. A binding needs at least two devices. Tap order sets slot
 * order, and a hidden member is stored with disp "-1".
 */
package com.example.smarthome.device;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.device.activity.BindDeviceActivity;
import com.example.smarthome.device.activity.ChoseBindDeviceActivity;
import com.example.smarthome.device.activity.DeviceManagerActivity;
import com.example.smarthome.device.fragment.DeviceBindFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bindings (devices that switch together), from the device management's bind button. */
public class BindTest extends DeviceTestBase {

	private BindDeviceActivity openBinds() throws Exception {
		DeviceManagerActivity m = openManager();
		m.findViewById(R.id.btn_bind).performClick();
		BindDeviceActivity b = next(m, BindDeviceActivity.class);
		ListView lv = b.findViewById(R.id.lv_bind_list);
		// The list fills only after the bindings load; an empty adapter would make bindRow(0)
		// fail.
		await("the bindings", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return b;
	}

	private static View bindRow(BindDeviceActivity b, int i) {
		ListView lv = b.findViewById(R.id.lv_bind_list);
		// Passing null as convertView makes the adapter build a new row each call; the row is not
		// attached to the list, yet the tests click its views.
		return lv.getAdapter().getView(i, null, lv);
	}

	private HomeState.Bind bind(String id) {
		synchronized (server.state()) {
			return server.state().gateways.get(0).bind(id);
		}
	}

	private List<String> slotNames(HomeState.Bind b) {
		List<String> names = new ArrayList<>();
		synchronized (server.state()) {
			for (HomeState.Slot s : b.slots) {
				// Each slot is resolved by mac and port to a device on gateway 0, so the names
				// come out in slot order.
				names.add(server.state().gateways.get(0).device(s.mac, s.port).dev_mc);
			}
		}
		return names;
	}

	/** Opens the chooser a binding screen started and waits for its lists. */
	private ChoseBindDeviceActivity chooser(BindDeviceActivity b) throws Exception {
		ChoseBindDeviceActivity c = next(b, ChoseBindDeviceActivity.class);
		ListView rooms = fragment(c, DeviceBindFragment.class).getView().findViewById(R.id.lv_device_list);
		// This waits both for tiles in the list and for the latest dialog to be closed before
		// anything is tapped.
		await("the devices to bind", () -> rooms.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return c;
	}

	private static ListView rooms(ChoseBindDeviceActivity c) {
		return fragment(c, DeviceBindFragment.class).getView().findViewById(R.id.lv_device_list);
	}

	@Test
	public void viewsBindingsHidesOneDeviceAndDeletesABinding() throws Exception {
		BindDeviceActivity b = openBinds();
		View row = bindRow(b, 0);
		assertEquals("客厅双控", ((TextView) row.findViewById(R.id.tv_bind_name)).getText().toString());
		ListView members = row.findViewById(R.id.lv_device_list);
		assertEquals(2, members.getAdapter().getCount());
		View first = members.getAdapter().getView(0, null, members);
		assertEquals("客厅灯", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

		first.findViewById(R.id.iv_switch).performClick();
		// The member's button shows has_hide at once; the server then stores "-1" in the slot's
		// disp.
		assertEquals(b.getString(R.string.has_hide), ((TextView) first.findViewById(R.id.iv_switch)).getText().toString());
		await("hidden in the binding", () -> {
			synchronized (server.state()) {
				return "-1".equals(bind("1").slots.get(0).disp);
			}
		});

		row.findViewById(R.id.tv_delete).performClick();
		// The delete dialog's title is is_delete followed by the binding's name.
		assertEquals(b.getString(R.string.is_delete) + "客厅双控",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_title)).getText().toString());
		clickInDialog(R.id.tv_sta_positive);
		await("deleted", () -> bind("1") == null);
		// The list empties on the screen as well as on the server.
		assertEquals(0, ((ListView) b.findViewById(R.id.lv_bind_list)).getAdapter().getCount());
		b.findViewById(R.id.btn_back).performClick();
		await("closed after sending the change", b::isFinishing);
	}

	@Test
	public void createsABindingOfTwoOrMoreDevices() throws Exception {
		BindDeviceActivity b = openBinds();
		b.findViewById(R.id.btn_add).performClick();
		ChoseBindDeviceActivity c = chooser(b);
		// 客厅灯 and 走廊灯 are bound already and not offered
		List<String> offered = tileNames(rooms(c));
		// Devices already in a binding are not offered; the list is passed as the message so a
		// failure shows what was offered.
		assertTrue(offered.toString(), offered.contains("主卧吸顶灯") && !offered.contains("客厅灯"));

		c.findViewById(R.id.btn_ok).performClick();
		// With no device chosen, an alert asks for two or more devices.
		assertEquals("请选择2个以上设备", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tapTile(rooms(c), "主卧吸顶灯", false);
		c.findViewById(R.id.btn_ok).performClick();
		// One device is still too few, so the alert shows again and is closed before a second
		// device is chosen.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		tapTile(rooms(c), "书房插座", false);
		c.findViewById(R.id.btn_ok).performClick();
		await("saved and closed", c::isFinishing);
		// The new binding is stored as "2", after the existing "1", with slots in tap order.
		HomeState.Bind created = bind("2");
		assertEquals(List.of("主卧吸顶灯", "书房插座"), slotNames(created));
	}

	@Test
	public void editsABinding() throws Exception {
		BindDeviceActivity b = openBinds();
		bindRow(b, 0).findViewById(R.id.tv_edit).performClick();
		ChoseBindDeviceActivity c = chooser(b);
		// In edit mode the binding's members start selected, so tapping "走廊灯" removes it and
		// tapping "氛围灯" adds it.
		tapTile(rooms(c), "走廊灯", false);   // off
		tapTile(rooms(c), "氛围灯", false);   // on
		c.findViewById(R.id.btn_ok).performClick();
		await("saved and closed", c::isFinishing);
		assertEquals(List.of("客厅灯", "氛围灯"), slotNames(bind("1")));
	}
}
