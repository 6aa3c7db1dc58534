/*
 * Tests the home's security tab: arming the away mode, switching one sensor off and on, the alarm
 * badge on the tab with the record lists that clear it, and the lock list's remote open with its
 * records. Device states are read from the server's first gateway under its lock. The await calls
 * poll until the app's asynchronous replies have been applied. Rows are found by their tv_name
 * text among the laid-out children.
 */
package com.example.smarthome.security;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.fragment.SecurityFragment;
import com.example.smarthome.scene.activity.RecordActivity;

import org.junit.Test;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's security tab, its records and the lock list. */
public class SecurityTabTest extends HomeTestBase {

	/** Signs in and opens the security tab; returns its view. */
	private View securityTab(MainActivity home) throws Exception {
		// Tab 1 is the security tab; its fragment is created after selection, so the wait covers
		// both the fragment and its view.
		TabLayout tabs = home.findViewById(R.id.tab_title);
		tabs.getTabAt(1).select();
		await("the security tab", () -> securityFragment(home) != null && securityFragment(home).getView() != null);
		return securityFragment(home).getView();
	}

	/**
	 * Returns the first SecurityFragment among the activity's fragments, or null before one
	 * exists.
	 */
	private static Fragment securityFragment(MainActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SecurityFragment) return f;
		}
		return null;
	}

	private String sta(String devId) {
		synchronized (server.state()) {
			return server.state().gateways.get(0).device(devId).sta;
		}
	}

	/** The row of the list showing this name. */
	private static View row(ListView list, String name) {
		// Children without a tv_name view are skipped rather than failing on null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
			if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void armsTheHomeAway() throws Exception {
		MainActivity home = signIn();
		View tab = securityTab(home);
		TextView num = tab.findViewById(R.id.tv_device_num);
		TextView started = tab.findViewById(R.id.tv_started);

		tab.findViewById(R.id.ll_go_out_mode).performClick();
		// Right after the tap the armed summary is hidden; it shows once the server has answered.
		assertEquals(View.GONE, started.getVisibility());
		await("the armed count", () -> started.getVisibility() == View.VISIBLE);
		// Away: the door sensor has a2 "00", the curtain a2 "01", the smoke sensor is always on.
		assertEquals("2", num.getText().toString());
		assertEquals("00", sta("18"));
		assertEquals("01", sta("20"));
		assertEquals("01", sta("21"));
	}

	@Test
	public void disarmsOneSensor() throws Exception {
		MainActivity home = signIn();
		ListView list = securityTab(home).findViewById(R.id.lv_security_list);
		await("the sensors", () -> list.getChildCount() > 0);
		View curtain = row(list, "客厅红外幕帘");
		// The smoke sensor cannot be switched off: it has no switch.
		assertEquals(View.GONE, row(list, "厨房烟感").findViewById(R.id.iv_switch).getVisibility());

		// The switch acts on the curtain row; it is looked up again later because the list may be
		// redrawn.
		curtain.findViewById(R.id.iv_switch).performClick();
		// The switch flips what the app holds, which a late reply to an earlier status query can undo.
		await("the sensor off", () -> "00".equals(sta("20")) && "00".equals(held("20")));
		// A second tap sends the sensor back on.
		curtain.findViewById(R.id.iv_switch).performClick();
		await("the sensor on again", () -> "01".equals(sta("20")));
	}

	@Test
	public void alarmRecordsClearTheBadge() throws Exception {
		MainActivity home = signIn();
		View tab = securityTab(home);
		TabLayout tabs = home.findViewById(R.id.tab_title);
		String plain = home.getString(R.string.security);
		assertEquals(plain, tabs.getTabAt(1).getText().toString());

		// Raising an alarm on device 20 must change the tab title from the plain text to the
		// security_alert text.
		server.alarm("20");
		await("the alarm badge", () -> home.getString(R.string.security_alert).contentEquals(tabs.getTabAt(1).getText()));
		// One sensor: tapping its icon lists its own alarms only.
		ListView list = tab.findViewById(R.id.lv_security_list);
		// Tapping a sensor's icon opens the records of that sensor only, so exactly one record
		// shows, and viewing it restores the plain tab title.
		row(list, "客厅红外幕帘").findViewById(R.id.iv_icon).performClick();
		RecordActivity one = next(home, RecordActivity.class);
		ListView rows = one.findViewById(R.id.lv_record_list);
		await("its records", () -> rows.getAdapter().getCount() > 0);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(plain, tabs.getTabAt(1).getText().toString());

		// All sensors: newest first (records carry the second they happened in).
		Thread.sleep(1000);
		server.alarm("18");
		await("the alarm badge again", () -> !plain.contentEquals(tabs.getTabAt(1).getText()));
		tab.findViewById(R.id.rl_check_record).performClick();
		RecordActivity all = next(home, RecordActivity.class);
		ListView allRows = all.findViewById(R.id.lv_record_list);
		await("all records", () -> allRows.getAdapter().getCount() > 0);
		// Four records in all, more than the two alarms raised here; the newest, from device 18,
		// comes first.
		assertEquals(4, allRows.getAdapter().getCount());
		// Idling the main looper lets the list lay out its children before getChildAt(0) is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView first = allRows.getChildAt(0).findViewById(R.id.tv_msg);
		assertEquals("入户门磁 报警", first.getText().toString());
		assertEquals(plain, tabs.getTabAt(1).getText().toString());
	}

	@Test
	public void opensTheLockAndSeesItsRecords() throws Exception {
		MainActivity home = signIn();
		ListView locks = home.findViewById(R.id.lv_lock);
		// Only one lock is listed, and it starts in the closed state text.
		await("the lock", () -> locks.getChildCount() == 1);
		View lock = row(locks, "入户门锁");
		TextView state = lock.findViewById(R.id.tv_sta);
		assertEquals(home.getString(R.string.lock_sta_close), state.getText().toString());

		lock.findViewById(R.id.iv_icon).performClick();
		// Tapping the lock icon opens it remotely; the row is looked up again on each poll because
		// the list may be redrawn.
		await("the lock opened", () -> home.getString(R.string.lock_sta_open_remote)
				.contentEquals(((TextView) row(locks, "入户门锁").findViewById(R.id.tv_sta)).getText()));
		assertEquals("850100", sta("17"));

		row(locks, "入户门锁").findViewById(R.id.iv_record).performClick();
		RecordActivity records = next(home, RecordActivity.class);
		ListView rows = records.findViewById(R.id.lv_record_list);
		await("the lock's records", () -> rows.getAdapter().getCount() > 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Two lock records, newest first: the remote open just made, then a fingerprint open.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("入户门锁 远程开锁", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("入户门锁 指纹开锁", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_msg)).getText().toString());
	}
}
