/*
 * Checks the home screen's device groups on the room tab and the type tab, reading tile icons by
 * resource name. A tap on a switch tile flips its icon at once, and the test waits for the
 * server's stored status to follow. With the gateway offline, the flipped icon reverts after three
 * seconds and the stored status stays the same. The all-off and all-open buttons act only on the
 * group whose button is pressed.
 */
package com.example.smarthome.device;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The home's device tabs by room and by type, tap on/off, all on/off of a group. */
public class DeviceListTest extends HomeDeviceTestBase {

	@Test
	public void showsEveryDeviceByRoomAndByType() throws Exception {
		MainActivity home = signIn();
		ListView rooms = groups(home, 0);
		GridView living = group(rooms, "客厅").findViewById(R.id.gv_item_list);
		// The living room has 11 devices in rows of 3: all of them show, not just the first row.
		assertEquals(11, living.getChildCount());
		assertEquals("kg_lig_on", icon(tile(rooms, "客厅", "客厅灯")));
		assertEquals("kg_lig_off", icon(tile(rooms, "客厅", "走廊灯")));

		ListView types = groups(home, 1);
		View hall = tile(types, "开关", "走廊灯");
		// On the type tab each tile shows the name of its room.
		assertEquals("客厅", ((TextView) hall.findViewById(R.id.tv_room)).getText().toString());
	}

	@Test
	public void tapSwitchesAndRevertsWithoutAnAnswer() throws Exception {
		MainActivity home = signIn();
		ListView rooms = groups(home, 0);
		tap(tile(rooms, "客厅", "走廊灯"));
		// The icon flips on the tap itself, before any reply arrives.
		assertEquals("kg_lig_on", icon(tile(rooms, "客厅", "走廊灯")));
		await("the hall light on", () -> "01".equals(sta("2"))
				&& "01".equals(held("2")));
		// Three more seconds pass after the confirmed switch, and the icon stays on.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("kg_lig_on", icon(tile(rooms, "客厅", "走廊灯")));

		// The gateway goes offline: the tap shows off at once, and after 3 s without news the light shows on again.
		synchronized (server.state()) {
			gw().is_online = "0";
		}
		tap(tile(rooms, "客厅", "客厅灯"));
		assertEquals("kg_lig_off", icon(tile(rooms, "客厅", "客厅灯")));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("kg_lig_on", icon(tile(rooms, "客厅", "客厅灯")));
		// The light's stored status is unchanged by the tap made while the gateway is offline.
		assertEquals("01", sta("1"));
	}

	@Test
	public void tapSwitchesAnIrApplianceOnAndOff() throws Exception {
		MainActivity home = signIn();
		ListView rooms = groups(home, 0);
		tap(tile(rooms, "客厅", "自定义遥控"));
		await("the remote's appliance on", () -> "01".equals(sta("26"))
				&& "01".equals(held("26")));
		tap(tile(rooms, "客厅", "自定义遥控"));
		// Only the stored status is checked on the way off.
		await("the remote's appliance off", () -> "00".equals(sta("26")));
	}

	@Test
	public void allOffSwitchesTheGroupOnly() throws Exception {
		MainActivity home = signIn();
		ListView rooms = groups(home, 0);
		group(rooms, "主卧").findViewById(R.id.iv_all_close).performClick();
		await("the bedroom off", () -> "00000000".equals(sta("3")) && sta("6").startsWith("00")
				&& sta("14").startsWith("0100"));
		// A device in another room keeps its status.
		assertEquals("01", sta("1"));
		group(rooms, "书房").findViewById(R.id.iv_all_open).performClick();
		await("the study open", () -> "01".equals(sta("16")) && sta("7").startsWith("64") && "64".equals(sta("10")));
	}
}
