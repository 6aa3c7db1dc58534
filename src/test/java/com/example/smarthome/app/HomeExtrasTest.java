/*
 * Drives MainActivity's extras while the HomeTestBase server holds the home's state. The tests
 * open the house list and switch gateways, read the weather and send voice commands, and run an
 * on-demand scene. Each result is checked both on screen and in server.state(). Every read of the
 * server state takes its lock, as device() does.
 */
package com.example.smarthome.app;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's extras: switching house, weather and voice control, running a scene. */
public class HomeExtrasTest extends HomeTestBase {

	private static String text(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private HomeState.Device device(String mac, String id) {
		// Locks the server state while reading, the same lock these tests use for every state
		// read.
		synchronized (server.state()) {
			return server.state().gateway(mac).device(id);
		}
	}

	/** Waits for the newest list dialog (a new one each time it is asked for). */
	private AlertDialog listDialog(AlertDialog before) throws Exception {
		// Passing the previous dialog makes the wait skip one that is still the latest from an
		// earlier step; it must also be showing.
		await("a list dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void switchHouse() throws Exception {
		final MainActivity home = signIn();
		final MyApplication app = MyApplication.getInstance();
		await("the house name", () -> text(home, R.id.tv_title).equals("我的家"));

		home.findViewById(R.id.tv_switch_house).performClick();
		AlertDialog houses = listDialog(null);
		ListView list = houses.getListView();
		assertEquals(2, list.getCount());
		assertEquals("我的家", list.getItemAtPosition(0));
		assertEquals("爸妈家", list.getItemAtPosition(1));
		// The current house comes pre-checked, and opening the list alone does not start a house
		// change.
		assertEquals(0, list.getCheckedItemPosition());
		assertTrue("still signed in to the same house", !app.isChangeingHouse() && "5ccf7f0a0b01".equals(app.getGw_mac()));

		shadowOf(houses).clickOnItem(1);
		// The switch is complete only when the title and the device cache both belong to the other
		// gateway: device 41 present, device 1 gone.
		await("the other house", () -> text(home, R.id.tv_title).equals("爸妈家")
				&& app.getDeviceMapById().containsKey("41") && !app.getDeviceMapById().containsKey("1"));
		assertEquals("5ccf7f0a0b03", app.getGw_mac());
		synchronized (server.state()) {
			// After the switch the server tags this user's auth with "1" on the chosen gateway and
			// "0" on the previous one.
			assertEquals("1", server.state().gateway("5ccf7f0a0b03").auth(app.getUnionid()).tag);
			assertEquals("0", server.state().gateway("5ccf7f0a0b01").auth(app.getUnionid()).tag);
		}
	}

	@Test
	public void weatherAndVoiceControl() throws Exception {
		final MainActivity home = signIn();
		await("the weather", () -> text(home, R.id.tv_weather).equals("晴 26℃"));

		((EditText) home.findViewById(R.id.et_voice)).setText("关闭客厅灯");
		home.findViewById(R.id.tv_voice_send).performClick();
		await("the answer", () -> text(home, R.id.tv_voice_feedback).equals("已关闭客厅灯"));
		// The server's device status is asserted right after the answer, while the value shown by
		// the home is awaited separately.
		assertEquals("00", device("5ccf7f0a0b01", "1").sta);
		await("the light off on the home", () -> "00".equals(held("1")));

		((EditText) home.findViewById(R.id.et_voice)).setText("打开车库门");
		home.findViewById(R.id.tv_voice_send).performClick();
		// A command that matches no device answers with the not-found text.
		await("no such device", () -> text(home, R.id.tv_voice_feedback).equals("没有找到设备"));
	}

	@Test
	public void runScene() throws Exception {
		final MainActivity home = signIn();
		home.findViewById(R.id.tv_run_scene).performClick();
		AlertDialog scenes = listDialog(null);
		ListView list = scenes.getListView();
		// Only on-demand scenes are listed, two of them, and the second is run.
		assertEquals("on-demand scenes only", 2, list.getCount());
		assertEquals("离家", list.getItemAtPosition(1));

		shadowOf(scenes).clickOnItem(1);
		assertEquals("已执行场景：离家", ShadowToast.getTextOfLatestToast());
		// Running it sets devices 1 and 2 to "00" and device 5 to "01" on the server.
		await("the hall lights off", () -> "00".equals(device("5ccf7f0a0b01", "1").sta)
				&& "00".equals(device("5ccf7f0a0b01", "2").sta) && "01".equals(device("5ccf7f0a0b01", "5").sta));
		await("the home shows it", () -> "00".equals(held("1")));
	}
}
