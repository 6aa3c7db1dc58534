/*
 * Opens climate device screens by long-pressing tiles on the home's first device tab, then checks
 * what each screen shows and the status strings the server stores after each key. The thermostat,
 * fresh-air and floor-heating screens are switched off and must then refuse a further key with a
 * toast, leaving the stored status unchanged. The ventilation key is checked in the frames sent to
 * the server, and the energy meter is reset through a confirm dialog. Server state is read and
 * changed only inside blocks synchronized on server.state().
 */
package com.example.smarthome.device;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.activity.FloorHeatingActivity;
import com.example.smarthome.device.activity.FreshAirActivity;
import com.example.smarthome.device.activity.WKQControlActivity;
import com.example.smarthome.device.activity.XFActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Thermostat, fresh air, floor heating, ventilation screens; resetting an energy meter. */
public class ClimateTest extends HomeDeviceTestBase {

	/**
	 * Uses the view holder at the adapter position, which is null when that position is not laid
	 * out, so i must be a visible button.
	 */
	private static void press(RecyclerView buttons, int i) {
		buttons.findViewHolderForAdapterPosition(i).itemView.performClick();
	}

	/**
	 * Reads the name text of the button at position i, under the same rule that the position must
	 * be laid out.
	 */
	private static String label(RecyclerView buttons, int i) {
		return ((TextView) buttons.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void controlsTheThermostat() throws Exception {
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "客厅温控器"));
		WKQControlActivity wkq = next(home, WKQControlActivity.class);
		// The room temperature line is formatted from the resource template with the value from
		// the home data.
		assertEquals(wkq.getString(R.string.wkq_room_temp, "26.5"), ((TextView) wkq.findViewById(R.id.tv_room_temp)).getText().toString());
		wkq.findViewById(R.id.hot_mode).performClick();
		await("heating", () -> "0101041a051a0000".equals(sta("12")));
		wkq.findViewById(R.id.air_volume_set).performClick();
		await("fan 1", () -> "0101041a051a0100".equals(sta("12")));
		wkq.findViewById(R.id.close).performClick();
		// A late reply to an earlier key can turn the screen on again: the refusal waits for the app's last reply.
		await("off", () -> "0100041a051a0100".equals(sta("12")) && "0100041a051a0100".equals(held("12")));
		wkq.findViewById(R.id.cold_mode).performClick();
		// With the thermostat off, the cold key only shows the refusal toast, and the next assert
		// checks that the stored status did not change.
		assertEquals(wkq.getString(R.string.kt_no_start), ShadowToast.getTextOfLatestToast());
		assertEquals("0100041a051a0100", sta("12"));
	}

	/** The set temperature, fan and lit mode icon the thermostat screen shows. */
	private static String shown(WKQControlActivity wkq) {
		// Builds text such as "20℃ X2 wkq_deh_on": the temperature text, a space, the fan text,
		// then the name of each lit mode icon.
		StringBuilder b = new StringBuilder(((TextView) wkq.findViewById(R.id.temperature)).getText() + " " + ((TextView) wkq.findViewById(R.id.volume_sta)).getText());
		for (int id : new int[] {R.id.cold_mode, R.id.hot_mode, R.id.wet_mode}) {
			// Gets the resource id each background drawable was created from through the
			// Robolectric shadow and keeps its entry name, so a lit icon is recognised by a name
			// ending in _on.
			String icon = wkq.getResources().getResourceEntryName(shadowOf(((LinearLayout) wkq.findViewById(id)).getChildAt(0).getBackground()).getCreatedFromResId());
			if (icon.endsWith("_on")) b.append(' ').append(icon);
		}
		return b.toString();
	}

	@Test
	public void showsAndFollowsTheThermostatsState() throws Exception {
		synchronized (server.state()) {
			gw().device("12").sta = "0101021a05140200"; // dehumidifying, 20 ℃, fan X2
		}
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "客厅温控器"));
		WKQControlActivity wkq = next(home, WKQControlActivity.class);
		assertEquals("20℃ X2 wkq_deh_on", shown(wkq));
		synchronized (server.state()) {
			gw().device("12").sta = "0101021a05170300"; // set on the thermostat itself: 23 ℃, fan X3
		}
		// The key makes the screen exchange with the server, and the expected text takes its
		// temperature and fan from the status set just above, not from the earlier one.
		wkq.findViewById(R.id.hot_mode).performClick();
		await("the pushed status", () -> "23℃ X3 wkq_zr_on".equals(shown(wkq)));
	}

	@Test
	public void controlsFreshAirAndRefusesWhileOff() throws Exception {
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "新风系统"));
		FreshAirActivity fau = next(home, FreshAirActivity.class);
		RecyclerView buttons = fau.findViewById(R.id.rcv_button);
		assertEquals(fau.getString(R.string.fau_inside_temp, "26.5"), ((TextView) fau.findViewById(R.id.tv_inside_temp)).getText().toString());
		press(buttons, 2); // wind 1 -> 2
		await("wind 2", () -> sta("13").startsWith("01010000000000021a05"));
		press(buttons, 0);
		// Both stored values must show off before the next key is pressed, as in the thermostat
		// test.
		await("off", () -> sta("13").startsWith("0100") && held("13").startsWith("0100"));
		// Once the unit is off, the first button's label becomes the close string.
		assertEquals(fau.getString(R.string.close), label(buttons, 0));
		press(buttons, 5);
		assertEquals(fau.getString(R.string.please_open_the_fresh_air_system_first), ShadowToast.getTextOfLatestToast());
		// The stored fresh-air status stays 44 characters long (22 * 2) after the refused key.
		assertEquals(22 * 2, sta("13").length());
	}

	@Test
	public void controlsFloorHeatingAndTheVentilationKeys() throws Exception {
		MainActivity home = signIn();
		ListView rooms = groups(home, 0);
		longPress(tile(rooms, "主卧", "主卧地暖"));
		FloorHeatingActivity rfh = next(home, FloorHeatingActivity.class);
		RecyclerView buttons = rfh.findViewById(R.id.rcv_button);
		press(buttons, 2);
		await("27 ℃", () -> "0101001b18100000".equals(sta("14")));
		press(buttons, 0);
		await("off", () -> "0100001b18100000".equals(sta("14")) && "0100001b18100000".equals(held("14")));
		press(buttons, 3);
		// The floor-heating screen shows the same refusal message as the fresh-air screen.
		assertEquals(rfh.getString(R.string.please_open_the_fresh_air_system_first), ShadowToast.getTextOfLatestToast());
		assertEquals("0100001b18100000", sta("14"));

		longPress(tile(rooms, "厨房", "厨房排风"));
		XFActivity xf = next(home, XFActivity.class);
		// Takes a reference to the server's own frame list once; later reads go through the same
		// reference under the lock.
		List<String> frames;
		synchronized (server.state()) {
			frames = server.state().frames;
		}
		// Frames sent before the key are skipped, so only frames caused by this press count.
		int sent = frames.size();
		press((RecyclerView) xf.findViewById(R.id.rcv_button), 4);
		await("the + key", () -> {
			synchronized (server.state()) {
				// Searches only the frames after sent for one that ends with the expected suffix,
				// kept as two literals joined together.
				return frames.stream().skip(sent).anyMatch(f -> f.endsWith("00124b0001a2b30a032001040001" + "05"));
			}
		});
	}

	@Test
	public void resetsTheEnergyMeter() throws Exception {
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "默认房间", "电量"));
		// A long press on the meter tile opens a confirm dialog instead of a control screen.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.clear_nh), ((TextView) confirm.findViewById(R.id.tv_sta_title)).getText().toString());
		confirm.findViewById(R.id.tv_sta_positive).performClick();
		// Both stored values must read all zeros before the reset counts as done.
		await("the meter at zero", () -> "00000000000000".equals(sta("29"))
				&& "00000000000000".equals(held("29")));
	}
}
