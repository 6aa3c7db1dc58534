/*
 * Drives the device manager screens under Robolectric against the test server held in the server
 * field, whose state the tests change and read under its lock. Each test opens the manager, works
 * its device lists, dialogs and the device editor through view clicks, then uses await until the
 * stored device reflects the change, since the change can reach the server later than the click.
 * The editor helper links the list to the editor: it taps a tile, takes the next started activity
 * and waits for the device name to load before a test touches the editor. Devices are read back by
 * id through stored.
 */
package com.example.smarthome.device;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.device.activity.ChoseRoomActivity;
import com.example.smarthome.device.activity.DeviceManagerActivity;
import com.example.smarthome.device.activity.EditDeviceActivity;
import com.example.smarthome.device.entity.Pic;
import com.example.smarthome.device.fragment.DeviceManagerFragment;
import com.example.smarthome.device.fragment.RFManagerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device-management lists, hiding, editing and deleting devices. */
public class DeviceManageTest extends DeviceTestBase {

	/**
	 * Finds the device list inside the given fragment of the manager; the device fragment and the
	 * RF-sensor fragment both use the lv_dev_list id, so the class argument picks which list is
	 * returned.
	 */
	private static ListView list(DeviceManagerActivity m, Class<? extends android.support.v4.app.Fragment> cls) {
		return fragment(m, cls).getView().findViewById(R.id.lv_dev_list);
	}

	/** Taps a device tile and opens its editor, waiting until the editor shows the device. */
	private EditDeviceActivity editor(DeviceManagerActivity m, String name) throws Exception {
		tapTile(list(m, DeviceManagerFragment.class), name, false);
		final EditDeviceActivity e = next(m, EditDeviceActivity.class);
		// Waits until the name row is filled, because the editor shows the device only some time
		// after it starts; reading it earlier would see an empty name.
		await("the editor", () -> {
			TextView tv = e.findViewById(R.id.tv_set_device_name);
			return tv != null && tv.getText().length() > 0;
		});
		return e;
	}

	@Test
	public void browsesDevicesIncludingHiddenAndSecuritySensors() throws Exception {
		// The server state is shared with the running server, so it is changed under its lock;
		// level "-1" is the same value the hide action stores in the next test, so device "2"
		// starts out hidden.
		synchronized (server.state()) {
			server.state().gateways.get(0).device("2").level = "-1";
		}
		DeviceManagerActivity m = openManager();
		ListView devices = list(m, DeviceManagerFragment.class);
		List<String> names = tileNames(devices);
		// The general list holds lights and the IR repeater but not the curtain sensor, which is
		// shown only among the RF sensors checked at the end.
		assertTrue(names.toString(), names.contains("客厅灯") && names.contains("走廊灯") && names.contains("红外转发器"));
		assertFalse(names.contains("客厅红外幕帘"));
		// Tapping the hidden device shows its hidden badge and also starts the editor in edit mode
		// for that device's mac, so the started intent is checked right after.
		View hidden = tapTile(devices, "走廊灯", false);
		assertEquals(View.VISIBLE, hidden.findViewById(R.id.iv_data).getVisibility());
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertEquals(EditDeviceActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(EditDeviceActivity.MODE_EDIT, edit.getIntExtra("mode", -1));
		assertEquals("00124b0001a2b301", edit.getStringExtra("mac"));

		// The RF-sensor fragment lists the security sensors and none of the general devices.
		List<String> sensors = tileNames(list(m, RFManagerFragment.class));
		assertTrue(sensors.toString(), sensors.contains("客厅红外幕帘") && sensors.contains("厨房烟感"));
		assertFalse(sensors.contains("客厅灯"));
	}

	@Test
	public void hidesAndShowsADevice() throws Exception {
		DeviceManagerActivity m = openManager();
		// Passing true brings up the hide/show dialog here, where the editor taps pass false; its
		// positive button hides the device.
		tapTile(list(m, DeviceManagerFragment.class), "客厅灯", true);
		clickInDialog(R.id.tv_sta_positive); // 隐藏
		// Hiding stores level "-1" and showing stores "8" for this device; the badge is awaited on
		// its own because the list can redraw later than the server change.
		await("hidden on the server", () -> "-1".equals(stored("1").level));
		await("the hidden badge", () -> tile(list(m, DeviceManagerFragment.class), "客厅灯")
				.findViewById(R.id.iv_data).getVisibility() == View.VISIBLE);
		tapTile(list(m, DeviceManagerFragment.class), "客厅灯", true);
		clickInDialog(R.id.tv_sta_negative); // 显示
		await("shown on the server", () -> "8".equals(stored("1").level));
	}

	@Test
	public void editsNameRoomIconAndTestsTheDevice() throws Exception {
		DeviceManagerActivity m = openManager();
		EditDeviceActivity e = editor(m, "客厅灯");
		TextView name = e.findViewById(R.id.tv_set_device_name);
		assertEquals("客厅灯", name.getText().toString());

		// name: empty is refused, then renamed
		e.findViewById(R.id.rl_set_device_name).performClick();
		// The rename dialog's text field is the first child of its ll_edit_content container.
		EditText input = (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit_content)).getChildAt(0);
		input.setText("");
		// An empty name only raises a toast and leaves the dialog open, so the same input can be
		// retyped and confirmed.
		clickInDialog(R.id.tv_edit_positive);
		assertEquals(e.getString(R.string.you_have_not_entered_any_content), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		input.setText("吸顶灯");
		clickInDialog(R.id.tv_edit_positive);
		assertEquals("吸顶灯", name.getText().toString());

		// room through the room chooser
		e.findViewById(R.id.rl_set_device_room).performClick();
		// The room row starts ChoseRoomActivity for a result; Robolectric does not run started
		// activities, so the test builds it from the same intent, picks 主卧 and hands the result
		// back by hand.
		Intent chose = shadowOf(e).getNextStartedActivityForResult().intent;
		ChoseRoomActivity rooms = Robolectric.buildActivity(ChoseRoomActivity.class, chose).setup().get();
		ListView lv = rooms.findViewById(R.id.lv_room_list);
		// at stays -1 when no row is named 主卧, and the last match wins when names repeat.
		int at = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (roomName(lv, i).equals("主卧")) at = i;
		}
		lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
		assertTrue(rooms.isFinishing());
		shadowOf(e).receiveResult(chose, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
		assertEquals("主卧", ((TextView) e.findViewById(R.id.tv_set_device_room)).getText().toString());

		// icon from api_sel_dev_pic_all
		GridView icons = e.findViewById(R.id.gv_device_icons);
		// Each icon whose pic code is KG_DG is clicked through its adapter view, selecting it for
		// the save below.
		for (int i = 0; i < icons.getAdapter().getCount(); i++) {
			if (((Pic) icons.getAdapter().getItem(i)).getPic().equals("KG_DG")) {
				icons.getAdapter().getView(i, null, icons).performClick();
			}
		}

		// tapping the selected tile tests the device: on, then off
		e.findViewById(R.id.rl_device_1).performClick();
		e.findViewById(R.id.rl_device_1).performClick();
		await("switched off by the test", () -> "00".equals(stored("1").sta));

		e.findViewById(R.id.btn_ok).performClick();
		// Saving writes name, room and icon together; the room id "15" is what the server stores
		// for the 主卧 chosen above.
		await("saved", () -> {
			HomeState.Device d = stored("1");
			return "吸顶灯".equals(d.dev_mc) && "15".equals(d.room_id) && "KG_DG".equals(d.pic);
		});
		await("the editor closes", e::isFinishing);
	}

	@Test
	public void switchesAFreshAirUnitFromItsEditor() throws Exception {
		EditDeviceActivity e = editor(openManager(), "新风系统");
		e.findViewById(R.id.rl_device_1).performClick();
		e.findViewById(R.id.rl_device_1).performClick();
		// Only the start of the stored sta, "0100", is checked after the two test taps.
		await("switched off by the test", () -> stored("13").sta.startsWith("0100"));
	}

	/**
	 * Reads a room row's name by drawing that row afresh; a row without tv_item_name counts as an
	 * empty name, so it never matches.
	 */
	private static String roomName(ListView lv, int i) {
		TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_item_name);
		return tv == null ? "" : tv.getText().toString();
	}

	@Test
	public void deletesADeviceAndAnIrRepeaterWithItsChildren() throws Exception {
		DeviceManagerActivity m = openManager();
		EditDeviceActivity e = editor(m, "书房插座");
		// A plain device is confirmed with delete_device_tips, while the IR repeater below is
		// confirmed with delete_zmq_tips.
		e.findViewById(R.id.btn_delete).performClick();
		assertEquals(e.getString(R.string.delete_device_tips),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_title)).getText().toString());
		clickInDialog(R.id.tv_sta_positive);
		// Both the server removal and the editor finishing are awaited before the success toast is
		// checked.
		await("deleted", () -> stored("16") == null && e.isFinishing());
		assertEquals(e.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());

		EditDeviceActivity r = editor(m, "红外转发器");
		r.findViewById(R.id.btn_delete).performClick();
		assertEquals(r.getString(R.string.delete_zmq_tips),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_title)).getText().toString());
		clickInDialog(R.id.tv_sta_positive);
		// Deleting repeater 23 also removes devices 24, 25 and 26 from the server.
		await("repeater and children deleted", () -> stored("23") == null && stored("24") == null
				&& stored("25") == null && stored("26") == null);
		await("the editor closes", r::isFinishing);
		assertNull(stored("23"));
	}
}
