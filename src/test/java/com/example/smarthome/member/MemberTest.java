/*
 * Tests the member screen and profile editing against the server's state for gateway 5ccf7f0a0b01.
 * Helpers open MemberActivity, wait for its rows as displayed strings, and pick a level through
 * the sheet a member tap opens, first checking that exactly one level is marked. Each change is
 * confirmed both in the rows the app shows and in the server's Auth or User record, read under the
 * state's lock. One test instead signs in as the second member and changes that member's level by
 * calling the server's update URL directly, as another phone would.
 */
package com.example.smarthome.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.member.activity.MemberActivity;
import com.example.smarthome.member.layout.WarringDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import homeserver.HomeState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Members: a member's level, handing over the administrator rights, own name and icon. */
public class MemberTest extends HomeTestBase {
	/**
	 * The second member's union id, used to open a home signed in as that member.
	 */
	private static final String LI = "oHomeUser000000000000000002";

	private HomeState.Auth auth(String id) {
		synchronized (server.state()) {
			// A linear search of the gateway's auths by auth_id; returns null when none matches.
			for (HomeState.Auth a : server.state().gateway("5ccf7f0a0b01").auths) if (a.auth_id.equals(id)) return a;
			return null;
		}
	}

	private MemberActivity members(MainActivity home) throws Exception {
		home.findViewById(R.id.tv_members).performClick();
		MemberActivity screen = next(home, MemberActivity.class);
		// Two rows: the signed-in user and one other member.
		await("the members", () -> list(screen).getCount() == 2);
		return screen;
	}

	private static ListView list(MemberActivity screen) {
		return screen.findViewById(R.id.lv_member);
	}

	private static void awaitRows(MemberActivity screen, String... rows) throws Exception {
		await(String.join(", ", rows), () -> {
			ListView lv = list(screen);
			// The row count must equal the number of expected strings, and each string must equal
			// the adapter item at the same position.
			for (int i = 0; i < rows.length; i++) if (lv.getCount() != rows.length || !rows[i].equals(lv.getItemAtPosition(i))) return false;
			return true;
		});
	}

	/** Taps a member, then a level in the sheet that opens (0 administrator ... 3 temporary administrator). */
	private static void chooseLevel(MemberActivity screen, int member, int level) {
		ListView lv = list(screen);
		// performItemClick with a null view runs the list's item listener for that position, as a
		// tap would.
		lv.performItemClick(null, member, member);
		ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.lv_level_select);
		// Idling lets the sheet's list lay out, so its rows and dot heights are measured.
		shadowOf(Looper.getMainLooper()).idle();
		int marked = 0; // the sheet shows which level the member has
		// A row counts as marked when its iv_dot has a height above zero.
		for (int i = 0; i < levels.getChildCount(); i++) if (levels.getChildAt(i).findViewById(R.id.iv_dot).getHeight() > 0) marked++;
		assertEquals(1, marked);
		levels.performItemClick(null, level, level);
	}

	@Test
	public void changeMemberLevel() throws Exception {
		MemberActivity screen = members(signIn());
		awaitRows(screen, "张三（我）  管理员", "李四  成员");
		list(screen).performItemClick(null, 0, 0);
		// Tapping one's own row must open no sheet, or only one that is already closed.
		assertFalse("no sheet for oneself", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		chooseLevel(screen, 1, 2);
		awaitRows(screen, "张三（我）  管理员", "李四  体验用户");
		// Level 2 in the sheet is stored on the server as user_level 8.
		assertEquals("8", auth("2").user_level);
		chooseLevel(screen, 1, 3);
		awaitRows(screen, "张三（我）  管理员", "李四  临时管理员");
		// A temporary administrator is stored with user_level 0, the same value the handover gives
		// an administrator, and with yxrq 0.
		assertEquals("0", auth("2").user_level);
		assertEquals("0", auth("2").yxrq);
	}

	@Test
	public void handOverAdministrator() throws Exception {
		MainActivity home = signIn();
		MemberActivity screen = members(home);
		awaitRows(screen, "张三（我）  管理员", "李四  成员");

		// Choosing administrator asks first; cancelling changes nothing.
		chooseLevel(screen, 1, 0);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof WarringDialog);
		// The WarringDialog shows level_tips before any change is sent.
		assertEquals(screen.getString(R.string.level_tips), ((TextView) warning.findViewById(R.id.tv_warring_message)).getText().toString());
		warning.findViewById(R.id.tv_warring_negative).performClick();
		assertFalse(warning.isShowing());
		// After cancelling, member 2 still has user_level 1 on the server.
		assertEquals("1", auth("2").user_level);

		chooseLevel(screen, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_warring_positive).performClick();
		awaitRows(screen, "张三（我）  成员", "李四  管理员");
		assertEquals("0", auth("2").user_level);
		// The handover changes both records: member 2 becomes 0, the user becomes 1, and the app's
		// own level follows.
		assertEquals("1", auth("1").user_level);
		assertEquals(1, MyApplication.getInstance().getUserLevel());
		assertEquals(home.getString(R.string.level_changed), ShadowToast.getTextOfLatestToast());

		// No longer the administrator: levels are not for us to change.
		list(screen).performItemClick(null, 1, 1);
		// At level 1 a tap on another member only brings the only_admin_set_level toast.
		assertEquals(screen.getString(R.string.only_admin_set_level), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberHearsOfNewLevel() throws Exception {
		final MyApplication app = MyApplication.getInstance();
		// The second member's union id goes in the unionid extra, so this home signs in as that
		// member.
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("unionid", LI)).setup();
		// Sign-in counts as done once the app is verified and holds a device list.
		await("the member's home", () -> app.isVerify() && !app.getAllDeviceList().isEmpty());
		assertEquals(1, app.getUserLevel());

		// The administrator, on another phone, makes this member an experience user.
		String url = HttpInterfaces.api_upd_user_level.replace("[gw_mac]", "5ccf7f0a0b01").replace("[auth_id]", "2")
				.replace("[level]", "8").replace("[yxrq]", "0");
		try (InputStream in = new URL(url).openStream()) {
			// Reading the whole response makes the request finish before the test waits for the
			// app to hear of it.
			in.readAllBytes();
		}
		// The app must learn its new level from the server without any action on this phone.
		await("the new level", () -> app.getUserLevel() == 8);
		await("the notice", () -> app.getString(R.string.level_changed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editOwnNameAndIcon() throws Exception {
		final MainActivity home = signIn();
		final TextView profile = home.findViewById(R.id.tv_profile);
		await("the user's name", () -> "张三".contentEquals(profile.getText()));
		final HomeState.User me;
		synchronized (server.state()) {
			// The server's User record for the signed-in union id; later asserts read its fields
			// directly.
			me = server.state().user(MyApplication.getInstance().getUnionid());
		}

		profile.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The name dialog's view is an EditText prefilled with the current name.
		EditText name = (EditText) shadowOf(dialog).getView();
		assertEquals("张三", name.getText().toString());
		name.setText("张小三");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("the new name", () -> "张小三".contentEquals(profile.getText()));
		assertEquals(home.getString(R.string.name_updated), ShadowToast.getTextOfLatestToast());
		assertEquals("张小三", me.user_name);

		profile.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("  ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the blank-name check post its toast before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A name made only of spaces is refused with input_nickname.
		assertEquals(home.getString(R.string.input_nickname), ShadowToast.getTextOfLatestToast());

		// Cancelling the picture's pick changes nothing.
		String before = me.imgurl;
		profile.performClick();
		// The neutral button starts the picture pick.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A cancelled result carries no data, and the icon url must stay unchanged.
		shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, me.imgurl);

		// A picked picture is uploaded, and its url becomes the icon.
		Uri picture = Uri.parse("content://pictures/1");
		byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
		// The content resolver returns these bytes for the picture uri, and the same bytes must
		// come back from the uploaded url.
		shadowOf(home.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
		profile.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The result intent carries the picture's uri as its data, as a picker would return it.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		await("the icon", () -> home.getString(R.string.icon_updated).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.state()) {
			// The url must point under /upload/ and be named after the user's union id, a number
			// and .jpg.
			assertTrue(me.imgurl, me.imgurl.matches(".*/upload/" + me.unionid + "_\\d+\\.jpg"));
			// The earlier name change survives the icon update.
			assertEquals("张小三", me.user_name);
		}
		try (InputStream in = new URL(me.imgurl).openStream()) {
			// Fetching the new url must return exactly the bytes that were picked.
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
