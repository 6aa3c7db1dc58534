/*
 * Runs the app's LAN mode against a LanGateway that each test starts on the home server's state
 * and stops afterwards. enterLan signs in and follows the 局域网 button to a second MainActivity,
 * built from the intent the first one starts. It then waits for the link warning to hide. Helpers
 * select the three home tabs and the device pages, find rows and tiles by their tv_name text, and
 * read icons, the app's held states and the gateway's own device states. The gateway shares the
 * server's state object, so reads of it take that object's lock. Teardown destroys the LAN home
 * before stopping the gateway and clears sticky EventBus events, so the next test starts fresh.
 */
package com.example.smarthome.lan;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.lan.fragment.LanDeviceFragment;
import com.example.smarthome.lan.fragment.LanSceneFragment;
import com.example.smarthome.lan.fragment.LanSecurityFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import homeserver.LanGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LAN mode: the signed-in home switched by its 局域网 entry to the gateway's local port,
 * against the gateway stand-in on the home server's state. A phone tall enough to show the
 * security list whole.
 */
@Config(qualifiers = "h800dp")
public class LanModeTest extends HomeTestBase {
	/**
	 * Started for each test on LanGateway.DEFAULT_PORT and stopped in the teardown.
	 */
	private LanGateway gateway;
	/**
	 * Set only by enterLan; it stays null in tests that never enter LAN mode, which the teardown
	 * checks.
	 */
	private ActivityController<MainActivity> lanHome;

	@Before
	public void startGateway() {
		gateway = LanGateway.start(server.state(), LanGateway.DEFAULT_PORT);
	}

	@After
	public void stopGateway() {
		if (lanHome != null) {
			// The LAN home's lifecycle ends before the gateway it is linked to is stopped.
			lanHome.pause().stop().destroy();
		}
		gateway.stop();
		// Sticky events stay on the default bus until removed. Clearing them keeps one test's
		// posted state from reaching the next.
		EventBus.getDefault().removeAllStickyEvents();
	}

	/** Signs in, taps 局域网 on the home, starts the LAN home it opens in its place, waits for the link. */
	private MainActivity enterLan() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_lan).performClick();
		// The first home finishes and hands over to a new MainActivity, so the test builds that
		// one from the recorded intent.
		assertTrue(home.isFinishing());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		lanHome = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final View warning = lanHome.get().findViewById(R.id.tv_warning);
		// The warning is gone only once the link is up; the disconnect check waits for it to show
		// again.
		await("the link to the gateway", () -> warning.getVisibility() == View.GONE);
		return lanHome.get();
	}

	/** Shows home tab i and returns the view of its page. */
	private static View tab(MainActivity lan, int i, Class<? extends Fragment> cls) throws Exception {
		((TabLayout) lan.findViewById(R.id.tab_title)).getTabAt(i).select();
		// A list carries the found view out of the lambda, because the lambda can only capture
		// effectively final locals.
		final List<View> found = new ArrayList<>();
		await("tab " + i, () -> {
			for (Fragment f : lan.getSupportFragmentManager().getFragments()) {
				// A fragment can be attached before its view exists, so the class must match and
				// the view must be non-null.
				if (cls.isInstance(f) && f.getView() != null) {
					found.add(f.getView());
					return true;
				}
			}
			return false;
		});
		// The await only succeeds after the lambda has added a view, so found holds one here.
		return found.get(0);
	}

	/** Shows the device tab's page i (0 by room, 1 by type) and returns its list. */
	private static ListView devices(MainActivity lan, int i) throws Exception {
		View page = tab(lan, 0, LanDeviceFragment.class);
		((TabLayout) page.findViewById(R.id.tab_title)).getTabAt(i).select();
		// Page i's fragment is taken from the pager's adapter, and the wait lasts until that
		// fragment's view exists before the list is looked up in it.
		final Fragment f = ((FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter()).getItem(i);
		await("device page " + i, () -> f.getView() != null);
		return f.getView().findViewById(R.id.lv_device_list);
	}

	/** The row (list or grid child) whose tv_name shows name, or null. */
	private static View row(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
			// Rows without a tv_name are skipped, and the first match wins. contentEquals compares
			// the name with the TextView's CharSequence directly.
			if (tv != null && name.contentEquals(tv.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The device tile named name in the group named group of a device list, or null. */
	private static View tile(ListView list, String group, String name) {
		View row = row(list, group);
		// The group's header row is found first, then the device is searched for in that row's
		// inner grid.
		return row == null ? null : row((GridView) row.findViewById(R.id.gv_item_list), name);
	}

	/** The icon a device tile shows, or 0 while there is no such tile. */
	private static int icon(ListView list, String group, String name) {
		View tile = tile(list, group, name);
		// Reads the resource id the shown drawable was created from, so it can be compared with
		// kg_lig_on or kg_lig_off.
		return tile == null ? 0 : shadowOf(((ImageView) tile.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
	}

	/** The state the app holds for the device a tile shows (its grid's own), or null while there is no such tile. */
	private static String held(ListView list, String group, String name) {
		View tile = tile(list, group, name);
		if (tile == null) {
			return null;
		}
		GridView grid = (GridView) tile.getParent();
		// A grid's children are only its visible items. The adapter position is the first visible
		// position plus the child's index, and the item there is the Device whose sta the app
		// holds.
		return ((Device) grid.getItemAtPosition(grid.getFirstVisiblePosition() + grid.indexOfChild(tile))).getSta();
	}

	private static void tap(View tile) {
		GridView grid = (GridView) tile.getParent();
		int position = grid.getFirstVisiblePosition() + grid.indexOfChild(tile);
		// performItemClick runs the grid's item click listener as a real tap would, passing the
		// adapter's id for that position.
		grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String sta(String devId) {
		synchronized (server.state()) {
			// Reads the gateway's own record of the device, not the app's copy, under the shared
			// state's lock.
			return gateway.gateway().device(devId).sta;
		}
	}

	@Test
	public void connectsAndShowsTheGatewaysHome() throws Exception {
		final MainActivity lan = enterLan();
		TabLayout tabs = lan.findViewById(R.id.tab_title);
		assertEquals(lan.getString(R.string.lan_mode), text(lan.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(3, tabs.getTabCount());

		// The gateway's rooms that hold listed devices, in its order (阳台 holds none).
		final ListView rooms = devices(lan, 0);
		await("the rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 5);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
			// Each Room's getMc value is collected so the order can be compared with the
			// gateway's.
			names.add(((Room) rooms.getAdapter().getItem(i)).getMc());
		}
		assertEquals(Arrays.asList("默认房间", "客厅", "主卧", "厨房", "书房"), names);

		// By type, with the gateway's states: 客厅灯 on, 走廊灯 off. Locks, sensors, the IR hub,
		// the relay, music and the sub-gateway are not switched from here.
		final ListView types = devices(lan, 1);
		await("the switches' states", () -> icon(types, "开关", "客厅灯") == R.drawable.kg_lig_on
				&& icon(types, "开关", "走廊灯") == R.drawable.kg_lig_off);
		ListAdapter adapter = types.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			String type = ((DeviceType) adapter.getItem(i)).getType();
			// Each type group on the page must be none of these types; a failing type becomes the
			// assert's message.
			assertFalse(type, Arrays.asList("LOCK", "AF_ZB_MC", "AF_HWML", "AQ_YWGY", "AF_YK", "HW", "RF", "MUSIC", "CGW")
					.contains(type));
		}

		// The gateway goes away: the home says the link is down.
		gateway.stop();
		final View warning = lan.findViewById(R.id.tv_warning);
		// After the gateway stops, the warning must show again with the lan_disconnected text.
		await("the link down", () -> warning.getVisibility() == View.VISIBLE);
		assertEquals(lan.getString(R.string.lan_disconnected), text(warning.getRootView(), R.id.tv_warning));
	}

	@Test
	public void switchesADeviceAndAGroup() throws Exception {
		MainActivity lan = enterLan();
		final ListView types = devices(lan, 1);
		// The tap is made only after the app shows the gateway's on state, so it switches the
		// light off rather than on.
		await("客厅灯 on", () -> icon(types, "开关", "客厅灯") == R.drawable.kg_lig_on);

		tap(tile(types, "开关", "客厅灯"));
		// 全开 skips a switch that the app still holds as on, so the app must have the gateway's reply.
		await("the gateway switched 客厅灯 off", () -> "00".equals(sta("1")) && "00".equals(held(types, "开关", "客厅灯")));
		await("客厅灯 shown off", () -> icon(types, "开关", "客厅灯") == R.drawable.kg_lig_off);

		// 全开 on the group's header: every switch on.
		row(types, "开关").findViewById(R.id.iv_all_open).performClick();
		// Both device 1 and device 2 must read 01 on the gateway before the icons are checked.
		await("the gateway switched both on", () -> "01".equals(sta("1")) && "01".equals(sta("2")));
		await("both shown on", () -> icon(types, "开关", "客厅灯") == R.drawable.kg_lig_on
				&& icon(types, "开关", "走廊灯") == R.drawable.kg_lig_on);
	}

	@Test
	public void runsAScene() throws Exception {
		MainActivity lan = enterLan();
		View page = tab(lan, 1, LanSceneFragment.class);
		final RecyclerView scenes = page.findViewById(R.id.rcv_scene_list);
		// RecyclerView children are only the laid-out items, so the test waits for both cards
		// before reading their names.
		await("the scenes", () -> scenes.getChildCount() == 2);
		// 起夜 is not in force (yxbz 0), so it is not offered.
		assertEquals("回家", text(scenes.getChildAt(0), R.id.tv_scene_name));
		assertEquals("离家", text(scenes.getChildAt(1), R.id.tv_scene_name));

		scenes.getChildAt(1).performClick();
		// The toast is the execution_scene text followed by the scene's name.
		assertEquals(lan.getString(R.string.execution_scene) + "离家", ShadowToast.getTextOfLatestToast());
		await("离家 ran on the gateway", () -> "00".equals(sta("1")) && "00".equals(sta("2"))
				&& "ff800000".equals(sta("4")) && "01".equals(sta("5")));
		// The scene is checked on the gateway's states first, then on the device tab. This covers
		// both the command and the app's update.
		final ListView types = devices(lan, 1);
		await("客厅灯 shown off", () -> icon(types, "开关", "客厅灯") == R.drawable.kg_lig_off);
	}

	@Test
	public void opensTheLock() throws Exception {
		final MainActivity lan = enterLan();
		View page = tab(lan, 1, LanSceneFragment.class);
		final ListView locks = page.findViewById(R.id.lv_lock);
		await("the lock", () -> row(locks, "入户门锁") != null);
		View lock = row(locks, "入户门锁");
		// The lock starts shown as lock_sta_close.
		assertEquals(lan.getString(R.string.lock_sta_close), text(lock, R.id.tv_sta));
		// No lock records on the local network.
		assertEquals(View.GONE, lock.findViewById(R.id.iv_record).getVisibility());

		lock.findViewById(R.id.iv_icon).performClick();
		// The open command sets device 17's state on the gateway, and the row then reads
		// lock_sta_open_remote.
		await("the gateway opened it", () -> "850100".equals(sta("17")));
		// The row is looked up again inside the lambda because the list may rebuild its children
		// when the state changes.
		await("shown open", () -> lan.getString(R.string.lock_sta_open_remote).equals(text(row(locks, "入户门锁"), R.id.tv_sta)));
	}

	@Test
	public void watchesSensorsAndShowsAnAlarm() throws Exception {
		final MainActivity lan = enterLan();
		View page = tab(lan, 2, LanSecurityFragment.class);
		final ListView sensors = page.findViewById(R.id.lv_security_list);
		final TextView armed = page.findViewById(R.id.tv_device_num);
		// The remote key (AF_YK) is not a sensor.
		await("the sensors", () -> sensors.getChildCount() == 3 && "3".contentEquals(armed.getText()));
		assertTrue(row(sensors, "入户门磁") != null && row(sensors, "客厅红外幕帘") != null && row(sensors, "厨房烟感") != null);

		// Disarm the door contact: the gateway holds it off and one fewer sensor is armed.
		row(sensors, "入户门磁").findViewById(R.id.iv_switch).performClick();
		await("the gateway disarmed it", () -> "00".equals(sta("18")));
		await("two armed", () -> "2".contentEquals(armed.getText()));
		// The armed state is read from the resource the switch's background drawable was created
		// from.
		assertEquals(R.drawable.switch_close,
				shadowOf(row(sensors, "入户门磁").findViewById(R.id.iv_switch).getBackground()).getCreatedFromResId());

		// The smoke sensor trips: the user is told, and the security tab says so.
		gateway.alarm("21");
		// gateway.alarm raises device 21. The toast must be the lan_alarm text formatted with that
		// sensor's name.
		await("the alarm", () -> lan.getString(R.string.lan_alarm, "厨房烟感").equals(ShadowToast.getTextOfLatestToast()));
		TabLayout tabs = lan.findViewById(R.id.tab_title);
		// The security tab's title changes to security_alert.
		assertEquals(lan.getString(R.string.security_alert), tabs.getTabAt(2).getText().toString());
	}

	/** The user goes through the scenes to the security tab and back to the devices: the rooms show again. */
	@Test
	public void deviceListShowsAgainAfterLeavingTheTab() throws Exception {
		MainActivity lan = enterLan();
		final ListView rooms = devices(lan, 0);
		await("the rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 5);
		// Visiting the two other tabs lets the pager drop the device tab's view, which the next
		// await confirms.
		tab(lan, 1, LanSceneFragment.class);
		tab(lan, 2, LanSecurityFragment.class);
		// The old list must be detached first; otherwise the check after returning could pass on
		// the old view.
		await("the device tab's view gone", () -> !rooms.isAttachedToWindow());
		final View page = tab(lan, 0, LanDeviceFragment.class);
		await("the rooms again", () -> {
			ListView list = page.findViewById(R.id.lv_device_list);
			// A different ListView instance that contains 客厅 shows the page was rebuilt and filled
			// again, not reused.
			return list != null && list != rooms && list.getChildCount() > 0 && row(list, "客厅") != null;
		});
	}
}
