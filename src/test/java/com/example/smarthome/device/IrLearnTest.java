/*
 * Tests IR learning screens against the server's stored codes: an air conditioner on a shared code
 * library, a TV remote and a custom remote. Learning starts from a control screen's edit button,
 * each learned key is checked in server.state().ir_codes, and a submission for review shows as the
 * library's flag becoming 1. Several tests first change the home data under the state's lock, such
 * as a device's code library or type, before signing in. awaitLoaded must be called right after a
 * screen opens, while its loading dialog is still the latest dialog.
 */
package com.example.smarthome.device;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.activity.CustomRemoteControlActivity;
import com.example.smarthome.device.activity.HWKTControlActivity;
import com.example.smarthome.device.activity.HWKTLearnActivity;
import com.example.smarthome.device.activity.RemoteControlActivity;
import com.example.smarthome.device.activity.RemoteLearnActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learning IR codes from the real remote, naming keys, submitting for review. */
public class IrLearnTest extends HomeDeviceTestBase {

	/** The stored code of a key, its name after a "|", or null. */
	private String code(String type, String lid, String key) {
		synchronized (server.state()) {
			// Matches type, library id and key exactly and returns the first match's code and name
			// joined by "|", so a renamed key is checked by its suffix.
			for (HomeState.IrCode c : server.state().ir_codes)
				if (c.type.equals(type) && c.lid.equals(lid) && c.key.equals(key)) return c.code + "|" + c.key_name;
		}
		return null;
	}

	private String yxbz(String lid) {
		synchronized (server.state()) {
			// Returns the review flag stored for a library, or null when the map holds none.
			return server.state().hw_yxbz.get(lid);
		}
	}

	private static void pick(GridView grid, int i) {
		// Clicks a laid-out child, so i must be a visible cell.
		grid.performItemClick(grid.getChildAt(i), i, i);
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_positive).performClick();
	}

	/** Types a name into the open name dialog and presses OK. */
	private static void name(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		EditText et = (EditText) ((ViewGroup) d.findViewById(R.id.ll_edit_content)).getChildAt(0);
		et.setText(text);
		d.findViewById(R.id.tv_edit_positive).performClick();
	}

	/** Waits for the screen's loading dialog (the one it opened as it started) to close. */
	private static void awaitLoaded() throws Exception {
		// Captures whichever dialog is latest at the moment of the call, so a later call would
		// catch a different dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		await("the learned keys", () -> !loading.isShowing());
	}

	@Test
	public void learnsAirConditionerCodesAndSubmitsThem() throws Exception {
		synchronized (server.state()) {
			gw().device("24").hw_code = "10001"; // a community code library, which users teach
		}
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "客厅空调"));
		HWKTControlActivity ac = next(home, HWKTControlActivity.class);
		await("the edit button", () -> ac.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
		ac.findViewById(R.id.btn_ok).performClick();
		HWKTLearnActivity learn = next(ac, HWKTLearnActivity.class);
		GridView modes = learn.findViewById(R.id.gv_mode);
		pick(modes, 0); // on/off: no fan speed to pick
		pick((GridView) learn.findViewById(R.id.gv_air_vol), 0);
		// Picking a fan speed while the on/off mode is selected is refused with a toast.
		assertEquals(learn.getString(R.string.chose_mode_frist), ShadowToast.getTextOfLatestToast());
		pick(modes, 1);
		learn.findViewById(R.id.btn_start_learn).performClick();
		await("a learned code", () -> {
			synchronized (server.state()) {
				return server.state().ir_codes.stream().anyMatch(c -> c.type.equals("HW_KT") && c.lid.equals("10001"));
			}
		});
		learn.findViewById(R.id.btn_ok).performClick();
		confirm();
		// The submission must set flag 1 for library 10001 and show the success toast.
		await("submitted", () -> "1".equals(yxbz("10001")) && "提交审核成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** After the learn screen is paused and resumed, a fully learned swing still shows as learned. */
	@Test
	public void aLearnedSwingStaysLearnedAfterTheScreenResumes() throws Exception {
		synchronized (server.state()) { // cooling, auto fan, auto swing: all twelve temperatures learned
			gw().device("24").hw_code = "10001";
			for (int t = 19; t <= 30; t++) {
				HomeState.IrCode c = new HomeState.IrCode();
				// The key begins with the temperature in hex, so t from 19 to 30 gives 13 to 1e,
				// followed by the same fixed tail each time.
				c.type = "HW_KT"; c.lid = "10001"; c.key = Integer.toHexString(t) + "010001010102"; c.code = "a55a"; c.key_name = "";
				server.state().ir_codes.add(c);
			}
		}
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "客厅空调"));
		HWKTControlActivity ac = next(home, HWKTControlActivity.class);
		await("the edit button", () -> ac.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
		ac.findViewById(R.id.btn_ok).performClick();
		// Built with a controller from the next started intent, so the test can pause and resume
		// it.
		ActivityController<HWKTLearnActivity> screen = Robolectric.buildActivity(HWKTLearnActivity.class, shadowOf(ac).getNextStartedActivity()).setup();
		awaitLoaded();
		// A second wait follows the resume before the swing grid is read.
		screen.pause().resume();
		awaitLoaded();
		pick((GridView) screen.get().findViewById(R.id.gv_mode), 1);
		GridView swings = screen.get().findViewById(R.id.gv_swing);
		TextView auto = swings.getAdapter().getView(0, null, swings).findViewById(R.id.tv_text);
		// A learned cell is drawn with a learn_blue ColorDrawable background.
		assertEquals("auto swing not shown as learned", screen.get().getResources().getColor(R.color.learn_blue), ((ColorDrawable) auto.getBackground()).getColor());
	}

	@Test
	public void learnsRenamesAndDeletesRemoteKeys() throws Exception {
		synchronized (server.state()) { // the custom remote becomes a second, untaught TV
			// Device 26 is retyped as a TV that has no learned keys.
			gw().device("26").type = "HW_DSJ";
			gw().device("26").dev_mc = "第二电视";
		}
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "客厅电视"));
		RemoteControlActivity tv = next(home, RemoteControlActivity.class);
		awaitLoaded();
		assertEquals(tv.getString(R.string.device_edit), ((TextView) tv.findViewById(R.id.tv_ok_label)).getText().toString());
		tv.findViewById(R.id.btn_ok).performClick();
		RemoteLearnActivity learn = next(tv, RemoteLearnActivity.class);
		awaitLoaded();
		assertEquals(learn.getString(R.string.device_submit), ((TextView) learn.findViewById(R.id.tv_ok_label)).getText().toString());
		learn.findViewById(R.id.learn_home).performClick();
		learn.findViewById(R.id.learn_menu).performClick(); // while the first is still learning
		assertEquals(learn.getString(R.string.have_button_learning), ShadowToast.getTextOfLatestToast());
		await("the home key", () -> code("HW_DSJ", "25", "hw_home_key") != null);
		// The refused menu key must not have been learned.
		assertEquals(null, code("HW_DSJ", "25", "hw_menu_key"));

		// A custom key needs a name first; an empty one is refused.
		View custom = learn.findViewById(R.id.learn_btn_1);
		// The key id is taken from the view's tag, so the test does not depend on its value.
		String key = custom.getTag().toString();
		// Clicks again on each poll until the name dialog opens, since clicks made while learning
		// are refused.
		await("learning ended", () -> { custom.performClick(); return ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_positive) != null; });
		name("");
		assertEquals(learn.getString(R.string.you_have_not_entered_any_content), ShadowToast.getTextOfLatestToast());
		name("灯光");
		await("the custom key", () -> code("HW_DSJ", "25", key) != null && code("HW_DSJ", "25", key).endsWith("|灯光"));
		// Clicking a learned custom key must open its edit panel.
		await("the key learned", () -> { custom.performClick(); return learn.findViewById(R.id.rl_edit_custom).getVisibility() == View.VISIBLE; });
		learn.findViewById(R.id.btn_edit_custom).performClick();
		name("台灯");
		await("renamed", () -> code("HW_DSJ", "25", key).endsWith("|台灯"));
		custom.performClick();
		learn.findViewById(R.id.btn_delete_custom).performClick();
		confirm();
		await("deleted", () -> code("HW_DSJ", "25", key) == null);
		learn.findViewById(R.id.btn_ok).performClick();
		confirm();
		// The TV's review flag is stored under 00000000.
		await("submitted", () -> "1".equals(yxbz("00000000")));
		// The learned key stays on this TV: the second one has none.
		longPress(tile(groups(home, 0), "客厅", "第二电视"));
		RemoteControlActivity other = next(home, RemoteControlActivity.class);
		awaitLoaded();
		other.findViewById(R.id.learn_home).performClick();
		// The other device does not share the keys learned for device 25.
		assertEquals(other.getString(R.string.button_not_learn), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void teachesAndUsesACustomRemote() throws Exception {
		MainActivity home = signIn();
		longPress(tile(groups(home, 0), "客厅", "自定义遥控"));
		CustomRemoteControlActivity remote = next(home, CustomRemoteControlActivity.class);
		awaitLoaded();
		GridView keys = remote.findViewById(R.id.gv_button);
		remote.findViewById(R.id.btn_ok).performClick(); // learn mode: the "add" cell shows last
		assertEquals(remote.getString(R.string.save), ((TextView) remote.findViewById(R.id.tv_ok_label)).getText().toString());
		int learned = keys.getAdapter().getCount() - 1; // keys the home data already holds
		pick(keys, learned);
		name("风扇");
		await("the new key", () -> code("HW_ZDY", "26", "hw_zdy_0") != null);
		assertTrue(code("HW_ZDY", "26", "hw_zdy_0").endsWith("|风扇"));
		// Leaving learn mode removes the add cell, so the count becomes learned + 1 with the new
		// key.
		await("learning ended", () -> { remote.findViewById(R.id.btn_ok).performClick(); return keys.getAdapter().getCount() == learned + 1; });
		int sent;
		// Counts the frames sent so far, so that only frames after the key press are searched.
		synchronized (server.state()) {
			sent = server.state().frames.size();
		}
		pick(keys, learned);
		await("the key sent", () -> {
			synchronized (server.state()) {
				// The press must send a frame that contains the new key's id.
				return server.state().frames.stream().skip(sent).anyMatch(f -> f.contains("hw_zdy_0"));
			}
		});
	}
}
