/*
 * Drives the IR air conditioner and TV remote screens of the signed-in home and checks what
 * reaches the home server. Each step waits on the device's server state (sta), the app's held
 * state, or the recorded frames. Once the air conditioner is off, mode, fan and swing presses only
 * show toasts. The TV test waits for the learned keys to load before pressing any.
 */
package com.example.smarthome.device;

import android.app.Dialog;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.activity.HWKTControlActivity;
import com.example.smarthome.device.activity.RemoteControlActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The IR air conditioner and the IR TV remote, from a long press on their tiles. */
public class IrRemoteTest extends HomeDeviceTestBase {

	/**
	 * The IR hub's address as it appears inside frames, used to pick its frames out of the other
	 * traffic.
	 */
	private static final String IR_HUB = "00124b0001a2b30f";

	private List<String> frames() {
		// The frames are copied under the server state's lock, so the stream checks work on a
		// snapshot the server threads cannot change.
		synchronized (server.state()) {
			return List.copyOf(server.state().frames);
		}
	}

	@Test
	public void controlsTheAirConditioner() throws Exception {
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "客厅空调"));
		HWKTControlActivity ac = next(home, HWKTControlActivity.class);
		assertEquals("26℃", ((TextView) ac.findViewById(R.id.temperature)).getText().toString());
		// Cooling (software library 1024, so command type 02).
		ac.findViewById(R.id.cold_mode).performClick();
		await("cooling", () -> "1a010200010202".equals(sta("24")));
		// The command must reach the server as a frame whose tail is the same payload the state
		// now holds.
		assertTrue(frames().stream().anyMatch(f -> f.endsWith("03200204001100010000002430010400" + "1a010200010202")));
		// Off: mode, fan and swing are refused.
		ac.findViewById(R.id.close).performClick();
		await("off", () -> "1a010200000102".equals(sta("24")) && "1a010200000102".equals(held("24")));
		// Frames are counted before the refused presses, so the check below only looks at frames
		// sent after this point.
		int sent = frames().size();
		ac.findViewById(R.id.hot_mode).performClick();
		assertEquals(ac.getString(R.string.kt_no_start), ShadowToast.getTextOfLatestToast());
		ac.findViewById(R.id.air_volume_set).performClick();
		ac.findViewById(R.id.swing_mode).performClick();
		// Each of the three refused presses accounts for one of the three toasts shown in this
		// test.
		assertEquals(3, ShadowToast.shownToastCount());
		// (the collectors' status queries of the sign-in may still arrive: only the IR hub's frames count)
		assertTrue(frames().stream().skip(sent).noneMatch(f -> f.contains(IR_HUB)));
		assertEquals("1a010200000102", sta("24"));
	}

	@Test
	public void pressesTheKeysOfATvRemote() throws Exception {
		MainActivity home = signIn(); // the home data holds the TV's power key
		longPress(tile(groups(home, 0), "客厅", "客厅电视"));
		RemoteControlActivity tv = next(home, RemoteControlActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog closes once the learned keys are in, and a key can only be matched
		// after that.
		await("the learned keys", () -> !loading.isShowing());
		// Only frames after this count are searched, so the power key frame must come from the
		// press below.
		int sent = frames().size();
		tv.findViewById(R.id.learn_switch).performClick();
		await("the power key", () -> frames().stream().skip(sent)
				.anyMatch(f -> f.endsWith("03200304001400000000002500000000hw_on_off_key*******")));
		// A key never learned sends nothing.
		tv.findViewById(R.id.learn_home).performClick();
		assertEquals(tv.getString(R.string.button_not_learn), ShadowToast.getTextOfLatestToast());
		// All frames are searched, not only those after the press, so no hw_home_key frame may
		// have been sent at any point.
		assertTrue(frames().stream().noneMatch(f -> f.contains("hw_home_key")));
	}
}
