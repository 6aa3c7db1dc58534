/*
 * Drives the scan screen that a user with no gateway reaches from the home screen. Each test opens
 * MainActivity for NEW_USER, waits for it to hand over to ScanActivity, and feeds text to
 * CaptureActivity through its edit field. The scanner's result is then routed back by hand. A
 * gateway code ends in a name dialog whose confirmation writes the name and an auth onto the
 * server state. An invitation code grants an auth with no dialog. The refusal test runs several
 * bad scans on one screen, then checks under the state's lock that no gateway changed.
 */
package com.example.smarthome.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.activity.ScanActivity;
import com.example.smarthome.app.widget.EditDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.hugo.android.scanner.CaptureActivity;
import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A user with no gateway claims one by its QR code, or joins a home by an invitation QR. */
public class ScanTest extends HomeTestBase {
	/**
	 * The union id sent to MainActivity, and the key the tests later use to look up auths on the
	 * server's gateways, so no gateway may hold it when a test starts.
	 */
	private static final String NEW_USER = "oNewUser0000000000000000002";
	/**
	 * Gateway codes are appended to this prefix; the tests expect the gateway id to be the code
	 * without "GW", in lower case, e.g. "GW5CCF7F0A0B02" gives "5ccf7f0a0b02".
	 */
	private static final String GW_QR = "http://www.smarthome.example/qrcode/gw.php?code=";

	/** The start for a user with no gateway: the home sends them to the scan screen. */
	private ScanActivity scanScreen() throws Exception {
		Intent intent = new Intent().putExtra("unionid", NEW_USER);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// MainActivity finishes itself when it sends this user on, so once it is finishing, next()
		// can find the ScanActivity it started.
		await("the scan screen", home::isFinishing);
		return next(home, ScanActivity.class);
	}

	/** Taps scan, lets the scanner read text and hands its answer back to the scan screen. */
	private static void scan(ScanActivity scan, String text) {
		scan.findViewById(R.id.iv_scan_home).performClick();
		// The scan button must start CaptureActivity for a result; the request is kept so its
		// result can be delivered against the same intent below.
		ShadowActivity.IntentForResult started = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// The scanner is built from the very intent the scan screen started, so it sees the same
		// extras.
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		((EditText) camera.findViewById(android.R.id.edit)).setText(text);
		// The text set in the edit field is confirmed with button1; the scanner's result code and
		// intent are then read from its shadow.
		camera.findViewById(android.R.id.button1).performClick();
		// Robolectric does not pass results between activities by itself, so receiveResult calls
		// the scan screen's result handling directly.
		shadowOf(scan).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	private static EditDialog houseNameDialog() throws Exception {
		// Both checks are needed: the latest dialog may still be an earlier one, or an EditDialog
		// that has already closed.
		await("the house name dialog", () -> ShadowDialog.getLatestDialog() instanceof EditDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (EditDialog) ShadowDialog.getLatestDialog();
	}

	private static EditText field(Dialog dialog) {
		// The input has no id of its own; it is the first child of the ll_edit_content container.
		return (EditText) ((ViewGroup) dialog.findViewById(R.id.ll_edit_content)).getChildAt(0);
	}

	private static void awaitToast(String text) throws Exception {
		// A null latest toast never equals the text, so this waits until that exact toast has been
		// shown.
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void claimsAGatewayByItsCode() throws Exception {
		ScanActivity scan = scanScreen();
		scan(scan, GW_QR + "GW5CCF7F0A0B02");
		EditDialog dialog = houseNameDialog();
		// The dialog opens with "新家" already filled in as the name.
		assertEquals("新家", field(dialog).getText().toString());
		field(dialog).setText("海边的家");
		dialog.findViewById(R.id.tv_edit_positive).performClick();
		await("the new home", scan::isFinishing);

		// The server state is shared with the app's requests, so it is read under its own lock.
		synchronized (server.state()) {
			HomeState.Gateway gw = server.state().gateway("5ccf7f0a0b02");
			assertEquals("海边的家", gw.mc);
			// The user who claims a gateway gets user_level "0"; an invited user gets "1", as the
			// next test checks.
			assertEquals("0", gw.auth(NEW_USER).user_level);
		}
		MainActivity home = next(scan, MainActivity.class);
		TextView title = home.findViewById(R.id.tv_title);
		// The new home screen sets its title once the home has loaded, hence the wait.
		await("the claimed home", () -> "海边的家".equals(title.getText().toString()));
	}

	@Test
	public void joinsAHomeByAnInvitation() throws Exception {
		ScanActivity scan = scanScreen();
		scan(scan, "http://www.smarthome.example/qrcode/auth.php?vcode=INV5CCF7F0A0B01");
		// An invitation opens no name dialog; the scan screen closes as soon as the join is done.
		await("the joined home", scan::isFinishing);

		synchronized (server.state()) {
			assertEquals("1", server.state().gateway("5ccf7f0a0b01").auth(NEW_USER).user_level);
		}
		MainActivity home = next(scan, MainActivity.class);
		TextView title = home.findViewById(R.id.tv_title);
		await("the joined home", () -> "我的家".equals(title.getText().toString()));
	}

	@Test
	public void refusesUnknownOrUsedCodesAndAnEmptyName() throws Exception {
		ScanActivity scan = scanScreen();
		// An unknown code shows gateway_msg_error. A code that is already claimed shows the owning
		// home's name between this_gw and has_been_use.
		scan(scan, GW_QR + "GW000000000000");
		awaitToast(scan.getString(R.string.gateway_msg_error));
		scan(scan, GW_QR + "GW5CCF7F0A0B01");
		awaitToast(scan.getString(R.string.this_gw) + "幸福小区" + scan.getString(R.string.has_been_use));
		scan(scan, "http://www.smarthome.example/qrcode/auth.php?vcode=INV000");
		// A bad invitation code gets a literal message, not a string resource.
		awaitToast("二维码无效");

		scan(scan, GW_QR + "GW5CCF7F0A0B02");
		EditDialog dialog = houseNameDialog();
		// An empty name is refused at once: the toast is checked without a wait, and the screen
		// stays open.
		field(dialog).setText("");
		dialog.findViewById(R.id.tv_edit_positive).performClick();
		assertEquals(scan.getString(R.string.you_have_not_entered_any_content), ShadowToast.getTextOfLatestToast());
		assertFalse(scan.isFinishing());
		synchronized (server.state()) {
			// The gateway keeps its old name "新网关", and neither gateway gained an auth for the
			// user, so no refused step reached the server.
			assertEquals("新网关", server.state().gateway("5ccf7f0a0b02").mc);
			assertNull(server.state().gateway("5ccf7f0a0b02").auth(NEW_USER));
			assertNull(server.state().gateway("5ccf7f0a0b01").auth(NEW_USER));
		}
	}
}
