/*
 * Exercises MainControlActivity, the settings screen for one camera, reached from the camera tab
 * of DeviceManagerActivity. Each test first writes a camera with its own id into gateway 0 of the
 * server state, then signs in so the first load already lists it. settings() taps that camera's
 * grid cell. The tests cover rename, delete, image flip, the room picker, the unsupported rows and
 * a password change. Each outcome is checked in up to three places: the server's record of the
 * camera, the FList contact and MyApplication's camera list. camera() reads the server list under
 * its lock on every call, so the awaits see changes made by the app's requests.
 */
package com.example.smarthome.camera;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.camera.activity.MainControlActivity;
import com.example.smarthome.camera.activity.ModifyNpcPasswordActivity;
import com.example.smarthome.device.activity.ChoseRoomActivity;
import com.example.smarthome.device.activity.DeviceManagerActivity;
import com.jwkj.global.FList;
import com.p2p.core.P2PHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's settings, from the camera tab of the device manager. The camera stand-in
 * keeps passwords and image settings across tests, so each test uses a camera of its own.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class CameraSettingsTest extends HomeTestBase {

	/**
	 * The record id is "2" followed by camId, e.g. "3050004" gives "23050004", which is what the
	 * room picker later receives as cam_id. Every camera starts in room "13" with cam_pwd "0".
	 */
	private void addCamera(String camId, String name) {
		synchronized (server.state()) {
			HomeState.Camera c = new HomeState.Camera();
			c.id = "2" + camId;
			c.cam_id = camId;
			c.cam_name = name;
			c.cam_pwd = "0";
			c.room_id = "13";
			c.cam_type = "ip_cam";
			server.state().gateways.get(0).cameras.add(c);
		}
	}

	private HomeState.Camera camera(String camId) {
		synchronized (server.state()) {
			// A linear search by cam_id; it returns null once the camera has been removed, which
			// deletesACamera relies on.
			for (HomeState.Camera c : server.state().gateways.get(0).cameras) if (c.cam_id.equals(camId)) return c;
			return null;
		}
	}

	/** Signs in, opens the device manager's camera tab and taps the camera named name. */
	private MainControlActivity settings(String name) throws Exception {
		MainActivity home = signIn();
		// opened while the cameras are still loading: the grid follows the list
		home.findViewById(R.id.tv_devices).performClick();
		DeviceManagerActivity manager = next(home, DeviceManagerActivity.class);
		((TabLayout) manager.findViewById(R.id.tab_title)).getTabAt(2).select();
		await("the camera grid", () -> manager.findViewById(R.id.gv_camera_list) != null);
		GridView grid = manager.findViewById(R.id.gv_camera_list);
		// Two cameras are expected: the one the server holds already and the one the test added.
		// The wait also requires the second listed camera to be registered as an FList contact.
		await("the camera contacts", () -> MyApplication.getInstance().getCameraList().size() == 2
				&& FList.getInstance().isContact(MyApplication.getInstance().getCameraList().get(1).getCam_id()) != null);
		await("the cameras", () -> grid.getChildCount() == 2);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Every cell whose name matches is clicked; if none matches, next() finds no settings
			// screen and the test fails.
			if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_camera_name)).getText())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		MainControlActivity control = next(manager, MainControlActivity.class);
		// The title confirms that the camera which was tapped is the one that opened.
		assertEquals(name, ((TextView) control.findViewById(R.id.tv_title)).getText().toString());
		return control;
	}

	@Test
	public void renamesACamera() throws Exception {
		addCamera("3050001", "车库");
		MainControlActivity control = settings("车库");
		control.findViewById(R.id.name_control).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// As in the other edit dialogs, the input is the first child of ll_edit_content.
		EditText et = (EditText) ((LinearLayout) dialog.findViewById(R.id.ll_edit_content)).getChildAt(0);
		et.setText("");
		dialog.findViewById(R.id.tv_edit_positive).performClick();
		// The empty name is refused at once and the dialog stays open, so the same field is reused
		// for the valid name.
		assertEquals(control.getString(R.string.you_have_not_entered_any_content), ShadowToast.getTextOfLatestToast());
		et.setText("大车库");
		dialog.findViewById(R.id.tv_edit_positive).performClick();
		// The server's record changes once the request returns; the title and the FList contact
		// name must follow it.
		await("the new name saved", () -> "大车库".equals(camera("3050001").cam_name));
		assertEquals("大车库", ((TextView) control.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("大车库", FList.getInstance().isContact("3050001").contactName);
	}

	@Test
	public void deletesACamera() throws Exception {
		addCamera("3050002", "阳台");
		MainControlActivity control = settings("阳台");
		control.findViewById(R.id.delete_control).performClick();
		// This confirms the delete in the dialog it opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_positive).performClick();
		await("the camera deleted", control::isFinishing);
		assertEquals(control.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertNull(camera("3050002"));
		assertNull(FList.getInstance().isContact("3050002"));
		// Only the camera the server held before remains in the app's list.
		assertEquals(1, MyApplication.getInstance().getCameraList().size());
	}

	private static int switchShown(View flip) {
		// The switch's state is read from the drawable resource its background was made from:
		// switch_close for off, switch_open for on.
		return shadowOf(flip.getBackground()).getCreatedFromResId();
	}

	@Test
	public void flipsTheImage() throws Exception {
		addCamera("3050003", "客厅");
		MainControlActivity control = settings("客厅");
		View flip = control.findViewById(R.id.iv_reverse);
		// The switch becomes visible only after the setting has been read, so its drawable is
		// checked only after this wait.
		await("the image setting", () -> flip.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.switch_close, switchShown(flip));
		flip.performClick();
		// After the tap, the test again waits for the switch to be visible before it reads the new
		// drawable.
		await("the image flipped", () -> flip.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.switch_open, switchShown(flip));
		// The device keeps the setting: the screen opened again reads it back.
		MainControlActivity again = Robolectric.buildActivity(MainControlActivity.class, control.getIntent()).setup().get();
		View flip2 = again.findViewById(R.id.iv_reverse);
		await("the setting read back", () -> flip2.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.switch_open, switchShown(flip2));
	}

	@Test
	public void otherSettingsRows() throws Exception {
		addCamera("3050004", "书房");
		MainControlActivity control = settings("书房");
		// The defence area opens the room picker for this camera; the room picked becomes its room.
		control.findViewById(R.id.defenceArea_control).performClick();
		Intent chose = shadowOf(control).getNextStartedActivity();
		assertEquals(ChoseRoomActivity.class.getName(), chose.getComponent().getClassName());
		// The picker gets the record id ("2" plus the camera id), not the camera id, along with
		// the current room "13" and mode true.
		assertEquals("23050004", chose.getStringExtra("cam_id"));
		assertEquals("13", chose.getStringExtra("room_id"));
		assertTrue(chose.getBooleanExtra("mode", false));
		ListView rooms = Robolectric.buildActivity(ChoseRoomActivity.class, chose).setup().get().findViewById(R.id.lv_room_list);
		// Six rooms are listed; index 4 is "书房", which the server then saves as room "17".
		await("the rooms", () -> rooms.getChildCount() == 6);
		assertEquals("书房", ((TextView) rooms.getChildAt(4).findViewById(R.id.tv_item_name)).getText().toString());
		rooms.performItemClick(rooms.getChildAt(4), 4, 4);
		await("the room saved", () -> "17".equals(camera("3050004").room_id));
		// A fresh screen passes "17" to the picker, so the new room is read back from the server
		// and not kept only in the old screen.
		MainControlActivity again = Robolectric.buildActivity(MainControlActivity.class, control.getIntent()).setup().get();
		again.findViewById(R.id.defenceArea_control).performClick();
		assertEquals("17", shadowOf(again).getNextStartedActivity().getStringExtra("room_id"));
		// Network, alarm and record settings are not offered by this app.
		for (int row : new int[]{R.id.net_control, R.id.alarm_control, R.id.record_control}) {
			// Resetting first keeps the wait from passing on the previous row's toast.
			ShadowToast.reset();
			control.findViewById(row).performClick();
			await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(control.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(control.isFinishing());
	}

	@Test
	public void changesTheDevicePassword() throws Exception {
		addCamera("3050005", "卧室");
		MainControlActivity control = settings("卧室");
		control.findViewById(R.id.security_control).performClick();
		ModifyNpcPasswordActivity modify = next(control, ModifyNpcPasswordActivity.class);
		((EditText) modify.findViewById(R.id.et_old_pwd)).setText("123456");
		((EditText) modify.findViewById(R.id.et_new_pwd)).setText("Room2024");
		((EditText) modify.findViewById(R.id.et_re_new_pwd)).setText("Room2025");
		modify.findViewById(R.id.bt_ensure).performClick();
		// A new password that does not match its repeat is refused at once, before anything is
		// sent.
		assertEquals(modify.getString(R.string.pwd_inconsistence), ShadowToast.getTextOfLatestToast());
		((EditText) modify.findViewById(R.id.et_re_new_pwd)).setText("Room2024");
		modify.findViewById(R.id.bt_ensure).performClick();
		await("the password changed", modify::isFinishing);
		assertEquals(modify.getString(R.string.cam_modify_pwd_success), ShadowToast.getTextOfLatestToast());
		// The password is stored encoded by EntryPassword; both the server's record and the FList
		// contact must hold the same encoded value.
		String entry = P2PHandler.getInstance().EntryPassword("Room2024");
		await("the server's copy", () -> entry.equals(camera("3050005").cam_pwd));
		assertEquals(entry, FList.getInstance().isContact("3050005").contactPassword);
	}
}
