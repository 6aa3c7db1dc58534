/*
 * Walks each entry of the device manager's add choice: a Zigbee scan through the main gateway, an
 * RF sensor through a wireless repeater, an IR appliance through the IR repeater, and a QR code
 * from the scanner. Each path goes from the manager to ChoseZMQActivity to pick the repeater, then
 * to the scan screen or to EditDeviceActivity, where the device is named or typed and saved. The
 * test then reads the stored device from the first gateway on the server. Screens started for a
 * result are built by hand from their intent, and their results are fed back with receiveResult.
 * Refusals are checked through toasts and alert dialogs, and the timeout through the editor's
 * handler.
 */
package com.example.smarthome.device;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.device.activity.ChoseBrandActivity;
import com.example.smarthome.device.activity.ChoseZMQActivity;
import com.example.smarthome.device.activity.DeviceManagerActivity;
import com.example.smarthome.device.activity.EditDeviceActivity;
import com.example.smarthome.device.activity.HWKTControlActivity;
import com.example.smarthome.device.activity.IntelligentScanActivity;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Pic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.hugo.android.scanner.CaptureActivity;
import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding devices from the device management's add button. */
public class DeviceAddTest extends DeviceTestBase {

	/** Opens the add choice and picks one of its entries. */
	private DeviceManagerActivity chooseAdd(int which) throws Exception {
		// The index follows the order of the add choice's items as the tests below use them: 0
		// scan, 1 RF repeater, 2 IR repeater, 3 QR code.
		DeviceManagerActivity m = openManager();
		m.findViewById(R.id.btn_add).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(which);
		return m;
	}

	/** Taps the repeater / gateway named in the ChoseZMQActivity grid. */
	private static void tapZmq(ChoseZMQActivity z, String name) {
		// Walks the adapter rather than the laid-out children, so a tile that is not yet laid out
		// is still found, and builds a fresh row view for the click. Throws AssertionError when no
		// device has the name.
		GridView gv = z.findViewById(R.id.gv_device);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			if (((Device) gv.getAdapter().getItem(i)).getDev_mc().equals(name)) {
				gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static TextView nameOf(EditDeviceActivity e) {
		return e.findViewById(R.id.tv_set_device_name);
	}

	private static void awaitEditor(EditDeviceActivity e, String name) throws Exception {
		// The name view can be null before the editor's layout is ready, hence the null check
		// before reading its text.
		await("the editor with " + name, () -> nameOf(e) != null && name.equals(nameOf(e).getText().toString()));
	}

	/** The add editor of an IR appliance, reached through the IR repeater. */
	private EditDeviceActivity irAddEditor() throws Exception {
		DeviceManagerActivity m = chooseAdd(2);
		ChoseZMQActivity z = next(m, ChoseZMQActivity.class);
		tapZmq(z, "红外转发器");
		EditDeviceActivity e = next(z, EditDeviceActivity.class);
		awaitEditor(e, "红外设备");
		return e;
	}

	private static void rename(EditDeviceActivity e, String name) {
		// Opens the name dialog, types into the first child of its content and confirms; nothing
		// here checks that the name was accepted.
		e.findViewById(R.id.rl_set_device_name).performClick();
		((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit_content)).getChildAt(0)).setText(name);
		clickInDialog(R.id.tv_edit_positive);
	}

	private HomeState.Device stored(String mac, String port) {
		// Reads under the state's lock, but the returned device is read by callers after the lock
		// is released.
		synchronized (server.state()) {
			return server.state().gateways.get(0).device(mac, port);
		}
	}

	@Test
	public void addsZigbeeDevicesWithTheIntelligentScan() throws Exception {
		DeviceManagerActivity m = chooseAdd(0);
		ChoseZMQActivity z = next(m, ChoseZMQActivity.class);
		tapZmq(z, z.getString(R.string.main_gateway));
		IntelligentScanActivity scan = next(z, IntelligentScanActivity.class);
		GridView groups = scan.findViewById(R.id.gv_device_group);
		// Waits until exactly one group tile is in the scan screen's adapter.
		await("the new panel's tile", () -> groups.getAdapter().getCount() == 1);
		View tile = groups.getAdapter().getView(0, null, groups);
		// The iv_data badge must be visible on the new tile.
		assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_data).getVisibility());

		groups.performItemClick(tile, 0, 0);
		// The editor is started for a result from the scan screen, so it is built from that
		// intent.
		Intent edit = shadowOf(scan).getNextStartedActivityForResult().intent;
		EditDeviceActivity e = Robolectric.buildActivity(EditDeviceActivity.class, edit).setup().get();
		awaitEditor(e, "开关1");
		rename(e, "书桌灯");
		e.findViewById(R.id.btn_ok).performClick();
		// Both ports of the same mac are stored; only port 01 is renamed, and port 02 keeps its
		// default name.
		await("saved", () -> "书桌灯".equals(stored("00124b0001a2b3a1", "01").dev_mc) && e.isFinishing());
		assertEquals("开关2", stored("00124b0001a2b3a1", "02").dev_mc);
	}

	@Test
	public void scanRefusedByTheGatewayShowsItsMessageAndCloses() throws Exception {
		DeviceManagerActivity m = openManager();
		// The gateway is set offline after the manager is open and before the scan is chosen.
		synchronized (server.state()) {
			server.state().gateways.get(0).is_online = "0";
		}
		m.findViewById(R.id.btn_add).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ChoseZMQActivity z = next(m, ChoseZMQActivity.class);
		tapZmq(z, z.getString(R.string.main_gateway));
		IntelligentScanActivity scan = next(z, IntelligentScanActivity.class);
		await("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网关不在线", shadowOf(refusal).getMessage().toString());
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the dialog's click handler can finish the scan screen
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void addsAnRfSensorThroughAnRfRepeater() throws Exception {
		DeviceManagerActivity m = chooseAdd(1);
		ChoseZMQActivity z = next(m, ChoseZMQActivity.class);
		tapZmq(z, "无线中继");
		EditDeviceActivity e = next(z, EditDeviceActivity.class);
		// The waiting panel shows at once, before the editor gets its default name.
		assertEquals(View.VISIBLE, e.findViewById(R.id.rl_waiting_device).getVisibility());
		awaitEditor(e, "新设备");

		// neither OK nor Back leaves before a sensor type is chosen
		e.findViewById(R.id.btn_ok).performClick();
		assertEquals(e.getString(R.string.chose_security_type), ShadowToast.getTextOfLatestToast());
		// Resets the toasts so the next assert sees the toast from the back key, not the one from
		// OK.
		ShadowToast.reset();
		e.findViewById(R.id.btn_back).performClick();
		assertEquals(e.getString(R.string.chose_security_type), ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());

		GridView types = e.findViewById(R.id.gv_device_icons);
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			// Clicks every tile whose pic is AF_HWML, and the name then follows the chosen type.
			if (((Pic) types.getAdapter().getItem(i)).getPic().equals("AF_HWML")) {
				types.getAdapter().getView(i, null, types).performClick();
			}
		}
		assertEquals("红外幕帘", nameOf(e).getText().toString());
		e.findViewById(R.id.btn_ok).performClick();
		await("saved", () -> "AF_HWML".equals(stored("a1b2d4", "01").type) && e.isFinishing());
		assertEquals("红外幕帘", stored("a1b2d4", "01").dev_mc);
	}

	@Test
	public void waitingForTheSensorTimesOutAfterFiveMinutes() throws Exception {
		synchronized (server.state()) {
			server.state().gateways.get(0).pending.clear();
		}
		DeviceManagerActivity m = chooseAdd(1);
		ChoseZMQActivity z = next(m, ChoseZMQActivity.class);
		tapZmq(z, "无线中继");
		EditDeviceActivity e = next(z, EditDeviceActivity.class);
		// Reads the editor's private handler field by reflection, so the test depends on that
		// field name and on message what 1 being posted once the wait starts.
		Field f = EditDeviceActivity.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler timeout = (Handler) f.get(e);
		await("the gateway's go-ahead", () -> timeout.hasMessages(1));
		// Advancing the clock by five minutes runs the delayed message, which must leave the
		// timeout alert as the latest dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(e.getString(R.string.device_timeout), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(e.isFinishing());
	}

	@Test
	public void addsAnIrApplianceWithItsBrand() throws Exception {
		EditDeviceActivity e = irAddEditor();
		e.findViewById(R.id.btn_ok).performClick();
		// Pressing OK before a brand is chosen is refused with the brand toast.
		assertEquals(e.getString(R.string.chose_kt_brand), ShadowToast.getTextOfLatestToast());

		e.findViewById(R.id.ll_set_device_brand).performClick();
		Intent chose = shadowOf(e).getNextStartedActivityForResult().intent;
		// The brand chooser is told the appliance type through the type extra.
		assertEquals("HW_KT", chose.getStringExtra("type"));
		ChoseBrandActivity brands = Robolectric.buildActivity(ChoseBrandActivity.class, chose).setup().get();
		ListView lv = brands.findViewById(R.id.lv_brand_list);
		// Waits until the adapter holds three brands before picking the first.
		await("the brands", () -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent test = shadowOf(brands).getNextStartedActivityForResult().intent;
		// Picking a brand starts the control screen in test mode for a result.
		assertEquals(HWKTControlActivity.MODE_TEST, test.getIntExtra("mode", -1));
		HWKTControlActivity tester = Robolectric.buildActivity(HWKTControlActivity.class, test).setup().get();
		tester.findViewById(R.id.btn_ok).performClick();
		// The tester's OK result is handed back to the brand chooser, which finishes, and the
		// chooser's own result is then passed on to the editor.
		shadowOf(brands).receiveResult(test, shadowOf(tester).getResultCode(), shadowOf(tester).getResultIntent());
		assertTrue(brands.isFinishing());
		shadowOf(e).receiveResult(chose, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertEquals("格力 / KFR-35GW", ((TextView) e.findViewById(R.id.tv_set_device_brand)).getText().toString());

		e.findViewById(R.id.btn_ok).performClick();
		await("added", () -> {
			synchronized (server.state()) {
				for (HomeState.Device d : server.state().gateways.get(0).devices) {
					if (d.dev_mac.equals("00124b0001a2b30f") && "1024".equals(d.hw_code)
							&& "格力 / KFR-35GW".equals(d.hw_brand) && d.type.equals("HW_KT") && !d.dev_id.equals("24")) {
						return true;
					}
				}
			}
			return false;
		});
		await("the editor closes", e::isFinishing);
	}

	/** A hardware key other than back (volume down) on the IR add editor leaves it open. */
	@Test
	public void otherKeysThanBackKeepTheEditorOpen() throws Exception {
		EditDeviceActivity e = irAddEditor();
		// Both the down and up events are dispatched, then the looper is idled so that any finish
		// posted by the key runs before the check.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the editor closed on volume down", e.isFinishing());
	}

	@Test
	public void addsADeviceFromItsQrCode() throws Exception {
		DeviceManagerActivity m = chooseAdd(3);
		// The QR entry starts the scanner for a result; the scanner is built by hand and given its
		// text through the edit field instead of a camera.
		Intent scanIntent = shadowOf(m).getNextStartedActivityForResult().intent;
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
		((EditText) scanner.findViewById(android.R.id.edit)).setText("Ca1b2c3");
		scanner.findViewById(android.R.id.button1).performClick();
		// The scanner's result goes back to the manager, which then opens the repeater chooser.
		shadowOf(m).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		ChoseZMQActivity z = next(m, ChoseZMQActivity.class);
		tapZmq(z, "无线中继");
		EditDeviceActivity e = next(z, EditDeviceActivity.class);
		// The editor must be opened in QR-code mode.
		assertEquals(EditDeviceActivity.MODE_QRCODE, e.getIntent().getIntExtra("mode", -1));
		awaitEditor(e, "遥控钥匙");
		rename(e, "大门钥匙");
		e.findViewById(R.id.btn_ok).performClick();
		await("saved", () -> "大门钥匙".equals(stored("a1b2c3", "01").dev_mc) && e.isFinishing());
		assertNotNull(stored("a1b2c3", "01"));
	}
}
