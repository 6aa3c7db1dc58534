/*
 * Tests the camera strip on MainActivity's security tab. After sign-in, the strip holds one cell
 * per camera in gateway 0 of the server state, plus an add cell. Tests that need more cameras
 * either write them into the server before signIn() or register a device kind with P2PHandler
 * first. Tapping a cell opens live video (CallActivity, or ApMonitorActivity for a doorbell). A
 * long press opens the recordings list, and the add cell opens AddContactActivity, whose form
 * checks run in a fixed order. Results are checked against the server state under its lock, the
 * FList contacts and MyApplication's camera list.
 */
package com.example.smarthome.camera;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.camera.activity.AddContactActivity;
import com.example.smarthome.camera.activity.ApMonitorActivity;
import com.example.smarthome.camera.activity.CallActivity;
import com.example.smarthome.camera.activity.PlayBackListActivity;
import com.jwkj.data.Contact;
import com.jwkj.global.FList;
import com.jwkj.global.NpcCommon;
import com.p2p.core.P2PHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera strip of the security tab, filled by the camera sign-in. The camera
 * stand-in keeps its devices across tests, so each test uses camera ids of its own.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class CameraTest extends HomeTestBase {

	/** Signs in, opens the security tab and waits for the synced camera strip. */
	private RecyclerView cameraStrip(MainActivity home) throws Exception {
		// Tab index 1 is the security tab; the strip exists only once that tab's content is built.
		TabLayout tabs = home.findViewById(R.id.tab_title);
		tabs.getTabAt(1).select();
		await("the camera strip", () -> home.findViewById(R.id.rcv_camera_list) != null);
		RecyclerView strip = home.findViewById(R.id.rcv_camera_list);
		// The camera count is read under the server state's lock; the strip shows one cell per
		// camera plus the add cell, hence cameras + 1.
		int cameras;
		synchronized (server.state()) {
			cameras = server.state().gateways.get(0).cameras.size();
		}
		await("the synced cameras", () -> strip.getChildCount() == cameras + 1);
		return strip;
	}

	/**
	 * Finds a cell by its name label; a missing name fails the test here rather than later with a
	 * null.
	 */
	private static View cell(RecyclerView strip, String name) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView tv = strip.getChildAt(i).findViewById(R.id.tv_camera_name);
			if (name.contentEquals(tv.getText())) return strip.getChildAt(i);
		}
		throw new AssertionError("no camera " + name);
	}

	private void addCamera(String camId, String name, String pwd, String type) {
		synchronized (server.state()) {
			HomeState.Camera c = new HomeState.Camera();
			// The record id comes from the list size: with one camera already there, the new one
			// gets "101".
			c.id = String.valueOf(100 + server.state().gateways.get(0).cameras.size());
			c.cam_id = camId;
			c.cam_name = name;
			c.cam_pwd = pwd;
			c.room_id = "13";
			c.cam_type = type;
			server.state().gateways.get(0).cameras.add(c);
		}
	}

	@Test
	public void signInSyncsTheCameras() throws Exception {
		MainActivity home = signIn();
		RecyclerView strip = cameraStrip(home);
		assertNotNull(cell(strip, "门口"));
		assertNotNull(cell(strip, home.getString(R.string.cam_add)));
		Contact contact = FList.getInstance().isContact("3012345");
		assertEquals("门口", contact.contactName);
		// The contact belongs to the signed-in account: activeUser must equal NpcCommon.mThreeNum.
		assertEquals(NpcCommon.mThreeNum, contact.activeUser);
		assertEquals(1, MyApplication.getInstance().getCameraList().size());
	}

	@Test
	public void watchesACameraAndADoorbell() throws Exception {
		// The kind is registered with P2PHandler before sign-in, so the state query after the sync
		// can report it as contactType 5.
		P2PHandler.getInstance().putDevice("3020001", 5);
		addCamera("3020001", "门铃", "0", "video_door");
		MainActivity home = signIn();
		RecyclerView strip = cameraStrip(home);

		cell(strip, "门口").performClick();
		// A plain camera opens CallActivity; the doorbell below opens ApMonitorActivity only after
		// its kind has arrived.
		CallActivity call = next(home, CallActivity.class);
		TextView state = call.findViewById(R.id.tv_state);
		await("the live picture", () -> call.getString(R.string.cam_monitoring).contentEquals(state.getText()));
		call.findViewById(R.id.bt_hang_up).performClick();
		// Hanging up finishes the call screen at once, with no wait.
		assertTrue(call.isFinishing());

		// The doorbell reports its kind to the online-state query that follows the sync.
		await("the doorbell's kind", () -> FList.getInstance().isContact("3020001").contactType == 5);
		cell(strip, "门铃").performClick();
		ApMonitorActivity bell = next(home, ApMonitorActivity.class);
		TextView bellState = bell.findViewById(R.id.tv_state);
		await("the doorbell's picture", () -> bell.getString(R.string.cam_monitoring).contentEquals(bellState.getText()));
	}

	@Test
	public void playsBackRecordings() throws Exception {
		MainActivity home = signIn();
		RecyclerView strip = cameraStrip(home);
		cell(strip, "门口").performLongClick();
		PlayBackListActivity playback = next(home, PlayBackListActivity.class);
		// The title is the camera name, a space, then cam_playback.
		assertEquals("门口 " + playback.getString(R.string.cam_playback),
				((TextView) playback.findViewById(R.id.tv_title)).getText().toString());
		// The last month's recordings, newest first: all the camera's but the one of 40 days back.
		List<String> kept = P2PHandler.getInstance().recordings("3012345");
		ListView list = playback.findViewById(R.id.lv_playback_list);
		// Three rows are expected, in reverse order of the list P2PHandler holds: row 0 shows
		// kept[3], row 1 kept[2], row 2 kept[1], and kept[0] is not shown.
		await("the recordings", () -> list.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(kept.get(3 - i), ((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
		}
	}

	/**
	 * Fills all five fields and presses ensure; an empty string leaves its field blank, which is
	 * how the checks below are reached.
	 */
	private static void type(AddContactActivity add, String id, String name, String old, String pwd1, String pwd2) {
		((EditText) add.findViewById(R.id.input_device_id)).setText(id);
		((EditText) add.findViewById(R.id.input_contact_name)).setText(name);
		((EditText) add.findViewById(R.id.input_contact_pwd)).setText(old);
		((EditText) add.findViewById(R.id.input_new_pwd1)).setText(pwd1);
		((EditText) add.findViewById(R.id.input_new_pwd2)).setText(pwd2);
		add.findViewById(R.id.bt_ensure).performClick();
	}

	@Test
	public void addsADoorbell() throws Exception {
		P2PHandler.getInstance().putDevice("3030001", 5);
		MainActivity home = signIn();
		RecyclerView strip = cameraStrip(home);
		cell(strip, home.getString(R.string.cam_add)).performClick();
		// The controller is kept, unlike with next(), so the test can take the screen through
		// pause, stop and destroy after it finishes.
		ActivityController<AddContactActivity> screen = Robolectric.buildActivity(AddContactActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		AddContactActivity add = screen.get();

		type(add, "3030001", "前门", "123456", "Door2024", "Door2024");
		await("the camera saved", add::isFinishing);
		screen.pause().stop().destroy();
		assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		synchronized (server.state()) {
			HomeState.Camera saved = null;
			for (HomeState.Camera c : server.state().gateways.get(0).cameras) if (c.cam_id.equals("3030001")) saved = c;
			assertEquals("前门", saved.cam_name);
			// cam_type "video_door" follows from the kind 5 registered for this id, and the
			// password is stored encoded by EntryPassword.
			assertEquals("video_door", saved.cam_type);
			assertEquals(P2PHandler.getInstance().EntryPassword("Door2024"), saved.cam_pwd);
			// Two cameras: the one from sign-in and the doorbell just added.
			assertEquals(2, server.state().gateways.get(0).cameras.size());
		}
		// The strip redraws on its 10 s poll of the cameras' online state.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		await("the new cell", () -> strip.getChildCount() == 3);
		assertNotNull(cell(strip, "前门"));
	}

	@Test
	public void addFormChecks() throws Exception {
		// The camera written here is synced at sign-in, so "3040009" is already a contact when the
		// form is filled.
		addCamera("3040009", "侧门", "0", "ip_cam");
		MainActivity home = signIn();
		RecyclerView strip = cameraStrip(home);
		cell(strip, home.getString(R.string.cam_add)).performClick();
		AddContactActivity add = next(home, AddContactActivity.class);

		// The first three checks answer at once: a missing old password, mismatched new passwords,
		// then a password too simple to accept.
		type(add, "3040001", "后门", "", "Back2024", "Back2024");
		assertEquals(add.getString(R.string.input_old_device_pwd), ShadowToast.getTextOfLatestToast());
		type(add, "3040001", "后门", "123456", "Back2024", "Back2025");
		assertEquals(add.getString(R.string.pwd_inconsistence), ShadowToast.getTextOfLatestToast());
		type(add, "3040001", "后门", "123456", "111111", "111111");
		assertEquals(add.getString(R.string.simple_password), ShadowToast.getTextOfLatestToast());
		// The contact list refuses an id it holds before the device takes a new password.
		type(add, "3040009", "后门", "123456", "Back2024", "Back2024");
		// The duplicate and empty-name refusals come only after an asynchronous step, so they are
		// waited for.
		await("the duplicate refused", () -> add.getString(R.string.contact_already_exist).equals(ShadowToast.getTextOfLatestToast()));
		type(add, "3040001", "", "Back2024", "Back2026", "Back2026");
		await("the empty name refused", () -> add.getString(R.string.input_contact_name).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!add.isFinishing());
		synchronized (server.state()) {
			// No attempt was saved: only the server's first camera and "3040009" remain.
			assertEquals(2, server.state().gateways.get(0).cameras.size());
		}
	}
}
