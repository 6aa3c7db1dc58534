/*
 * Tests the security mode screen reached from the home: which sensors a mode arms, the save?
 * dialog when leaving a mode with unsaved changes, and a save that fails. Sensor values are read
 * from the server state under its lock, with the away mode's value awaited in a2 and a1, a3 and a4
 * checked alongside. row finds a sensor among the list's laid-out children, while switchDrawn
 * draws each row afresh through the adapter to see the current switch image.
 */
package com.example.smarthome.security;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.activity.SetSecurityModeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which sensors each security mode arms, with its save? dialog. */
public class SecurityModeTest extends HomeTestBase {

	/**
	 * Reads a device from the first gateway under the server lock; the returned object is read
	 * after the lock is released.
	 */
	private HomeState.Device device(String devId) {
		synchronized (server.state()) {
			return server.state().gateways.get(0).device(devId);
		}
	}

	private static View row(ListView list, String name) {
		// Only laid-out children are searched, so a row outside the visible part of the list is
		// not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
			if (name.contentEquals(tv.getText())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	/** The shown save? dialog's button. */
	private static void answer(int button) {
		// The latest dialog must be showing and be the save? dialog before the click, so a
		// different dialog fails here rather than later.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialog.getContext().getString(R.string.is_save),
				((TextView) dialog.findViewById(R.id.tv_sta_title)).getText().toString());
		dialog.findViewById(button).performClick();
	}

	/** Signs in, opens the security modes from the home and shows the away mode's sensors. */
	private SetSecurityModeActivity awayMode() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_security_mode).performClick();
		SetSecurityModeActivity modes = next(home, SetSecurityModeActivity.class);
		ListView list = modes.findViewById(R.id.lv_security_list);
		// The away-mode tab is chosen and the helper waits until its rows are laid out.
		modes.findViewById(R.id.ll_go_out_mode).performClick();
		await("the sensors", () -> list.getChildCount() > 0);
		return modes;
	}

	@Test
	public void awayModeArmsTheDoorSensor() throws Exception {
		SetSecurityModeActivity modes = awayMode();
		ListView list = modes.findViewById(R.id.lv_security_list);
		row(list, "入户门磁").findViewById(R.id.iv_switch).performClick();
		// Leaving the mode with a change asks first; saving stores the mode's value.
		modes.findViewById(R.id.ll_in_home_mode).performClick();
		answer(R.id.tv_sta_positive);
		// Door sensor 18 gets "01" in a2 once saved; a1 and a3 stay "01", a4 stays "00", and the
		// screen stays open.
		await("the door sensor armed when away", () -> "01".equals(device("18").a2));
		assertFalse(modes.isFinishing());
		assertEquals("01", device("18").a1);
		assertEquals("01", device("18").a3);
		assertEquals("00", device("18").a4);
	}

	@Test
	public void aSaveThatCannotReachTheServerSaysSoAndStays() throws Exception {
		SetSecurityModeActivity modes = awayMode();
		row(modes.findViewById(R.id.lv_security_list), "入户门磁").findViewById(R.id.iv_switch).performClick();
		// The server is stopped before the save so the request fails; the screen shows the network
		// error toast and stays open.
		server.stop();
		modes.findViewById(R.id.btn_back).performClick();
		answer(R.id.tv_sta_positive);
		await("the failure shown", () -> modes.getString(R.string.net_error_operator_fault).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modes.isFinishing());
	}

	/** A switch changed and not yet saved shows when its mode's rows are drawn again, and in no other mode. */
	@Test
	public void aPendingSwitchShowsInItsOwnModeOnly() throws Exception {
		SetSecurityModeActivity modes = awayMode();
		ListView list = modes.findViewById(R.id.lv_security_list);

		row(list, "入户门磁").findViewById(R.id.iv_switch).performClick();
		// Tapping the away tab again redraws its rows while the change is pending, and the dialog
		// appears; its negative button is used each time.
		modes.findViewById(R.id.ll_go_out_mode).performClick();
		assertEquals("the change drawn again", R.drawable.switch_open, switchDrawn(list, "入户门磁"));
		answer(R.id.tv_sta_negative);

		row(list, "入户门磁").findViewById(R.id.iv_switch).performClick();
		// Switching to the DIY mode must show that mode's own value for the door sensor,
		// switch_open.
		modes.findViewById(R.id.ll_diy_mode).performClick();
		assertEquals("the DIY mode's own value", R.drawable.switch_open, switchDrawn(list, "入户门磁"));
		answer(R.id.tv_sta_negative);
	}

	/** The switch of the named row as the list's adapter draws it now. */
	private static int switchDrawn(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (name.contentEquals(((TextView) v.findViewById(R.id.tv_name)).getText())) {
				// The background's source resource tells which switch image is drawn.
				return shadowOf(v.findViewById(R.id.iv_switch).getBackground()).getCreatedFromResId();
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void leavingUnsavedAsksAndDiscards() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_security_mode).performClick();
		SetSecurityModeActivity modes = next(home, SetSecurityModeActivity.class);
		ListView list = modes.findViewById(R.id.lv_security_list);
		await("the sensors", () -> list.getChildCount() > 0);

		// A change: Back asks; cancel closes without saving.
		row(list, "客厅红外幕帘").findViewById(R.id.iv_switch).performClick();
		// Back with a change pending asks; cancel closes without saving, so sensor 20 keeps a1
		// "01".
		modes.findViewById(R.id.btn_back).performClick();
		answer(R.id.tv_sta_negative);
		assertTrue(modes.isFinishing());
		assertEquals("01", device("20").a1);

		home.findViewById(R.id.tv_security_mode).performClick();
		SetSecurityModeActivity again = next(home, SetSecurityModeActivity.class);
		// No change: Back just closes.
		again.findViewById(R.id.btn_back).performClick();
		assertTrue(again.isFinishing());
	}
}
