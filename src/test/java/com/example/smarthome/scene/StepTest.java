/*
 * Covers editing a scene's steps through the step list: adding device, custom-remote and message
 * steps, inserting before a step, editing and deleting, and reopening thermostat and IR
 * air-conditioner steps. Tests reach child activities with next, send results back with back, save
 * the scene, then read the stored step commands through cmd, which matches steps by their xh index
 * under the server lock. Several names and notes carry double quotes to show that the stored cmd
 * JSON parses back to the same text.
 */
package com.example.smarthome.scene;

import com.example.smarthome.R;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.scene.activity.AddSceneActivity;
import com.example.smarthome.scene.activity.CustomRemoteBehaviorActivity;
import com.example.smarthome.scene.activity.HWKTBehaviorActivity;
import com.example.smarthome.scene.activity.SetDeviceBehaviorActivity;
import com.example.smarthome.scene.activity.StepListActivity;
import com.example.smarthome.scene.activity.WKQBehaviorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of a scene, through the step list and its rows. */
public class StepTest extends SceneTestBase {

	/**
	 * Compares xh with the index as text, so cmd(mc, 1) finds xh "1"; returns null if no step has
	 * it.
	 */
	private String cmd(String mc, int i) {
		synchronized (server.state()) {
			for (HomeState.Step s : serverScene(mc).steps) if (s.xh.equals("" + i)) return s.cmd;
			return null;
		}
	}

	@Test
	public void addsADeviceStep() throws Exception {
		synchronized (server.state()) {
			server.state().gateways.get(0).device("1").dev_mc = "客厅\"灯";
		}
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		steps.findViewById(R.id.ll_device).performClick();
		SetDeviceBehaviorActivity dev = next(steps, SetDeviceBehaviorActivity.class);
		pickDevice(dev, "客厅\"灯");
		// tv_open picks the on state, stored below as sta "01" with the device's mac.
		tapInDialog(R.id.tv_open);
		dev.findViewById(R.id.btn_ok).performClick();
		back(steps, dev);
		// The row text joins name and action with two spaces, then a bar and the delay.
		assertEquals("客厅\"灯  开启 | 延时：无", stepRows(steps).get(1));
		save(add, steps);
		String cmd = cmd("起夜", 1);
		assertTrue(cmd, cmd.contains("\"mac\":\"00124b0001a2b301\"") && cmd.contains("\"sta\":\"01\""));
		assertEquals("客厅\"灯", new JSONObject(cmd).getString("dev_mc"));
	}

	@Test
	public void addsACustomRemoteStep() throws Exception {
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		steps.findViewById(R.id.ll_device).performClick();
		SetDeviceBehaviorActivity dev = next(steps, SetDeviceBehaviorActivity.class);
		pickDevice(dev, "自定义遥控");
		CustomRemoteBehaviorActivity remote = next(dev, CustomRemoteBehaviorActivity.class);
		GridView keys = remote.findViewById(R.id.gv_button);
		// Waits for the remote's single learned key, which is listed only after the activity
		// starts.
		await("the learned keys", () -> keys.getAdapter().getCount() == 1);
		remote.findViewById(R.id.btn_ok).performClick();
		// Confirming with no key chosen opens a dialog instead of returning; its negative button
		// closes it so a key can be chosen.
		assertEquals(remote.getString(R.string.you_have_not_select_any_button),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_title)).getText().toString());
		tapInDialog(R.id.tv_sta_negative);
		keys.performItemClick(null, 0, 0);
		remote.findViewById(R.id.btn_ok).performClick();
		back(dev, remote);
		dev.findViewById(R.id.btn_ok).performClick();
		back(steps, dev);
		assertTrue(stepRows(steps).get(1), stepRows(steps).get(1).startsWith("自定义遥控  [灯光]"));
		save(add, steps);
		String cmd = cmd("起夜", 1);
		// The stored command has type HW_ZDY and names the learned key k1.
		assertTrue(cmd, cmd.contains("\"type\":\"HW_ZDY\"") && cmd.contains("k1"));
	}

	@Test
	public void addsAMessageStep() throws Exception {
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		steps.findViewById(R.id.ll_msg).performClick();
		// An empty message only raises a toast; the second entry adds the message step as row 1.
		typeInDialog("");
		assertEquals(steps.getString(R.string.you_have_not_entered_any_content), ShadowToast.getTextOfLatestToast());
		typeInDialog("有人\"起夜\"");
		assertEquals(2, stepRows(steps).size());
		// The message row, drawn in the recycled row of the device step, shows only its own icon.
		ListView lv = steps.findViewById(R.id.lv_step_list);
		// Row 1 is drawn into the view that row 0, a device step, just used, so the message icon
		// must replace the device icon rather than stay beside it.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals(R.drawable.step_msg, shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
		save(add, steps);
		String cmd = cmd("起夜", 1);
		assertTrue(cmd, cmd.contains("\"type\":\"MSG\""));
		assertEquals("有人\"起夜\"", new JSONObject(cmd).getString("note"));
	}

	@Test
	public void insertsAStepBeforeAnother() throws Exception {
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		// Insert on row 0 makes the next added step go before it, so the exit step takes xh 0 and
		// the 走廊灯 step moves to xh 1.
		tapStep(steps, 0, R.id.tv_step_insert);
		steps.findViewById(R.id.ll_exit_ins).performClick();
		assertEquals(2, stepRows(steps).size());
		save(add, steps);
		assertTrue(cmd("起夜", 0).contains("EXIT"));
		assertTrue(cmd("起夜", 1).contains("走廊灯"));
	}

	@Test
	public void editsAndDeletesSteps() throws Exception {
		AddSceneActivity add = editScene("回家");
		StepListActivity steps = steps(add);
		// Tapping a row's content reopens the behavior picker for that step; choosing tv_close
		// turns step 0 into 客厅灯 off.
		tapStep(steps, 0, R.id.ll_step_content);
		SetDeviceBehaviorActivity dev = next(steps, SetDeviceBehaviorActivity.class);
		pickDevice(dev, "客厅灯");
		tapInDialog(R.id.tv_close);
		dev.findViewById(R.id.btn_ok).performClick();
		back(steps, dev);
		// Deleting row 2 after confirming leaves two steps, and the server keeps two with the
		// curtain step at xh 1.
		tapStep(steps, 2, R.id.tv_step_delete);
		tapInDialog(R.id.tv_sta_positive);
		assertEquals(2, stepRows(steps).size());
		assertTrue(stepRows(steps).get(0), stepRows(steps).get(0).startsWith("客厅灯  关闭"));
		save(add, steps);
		synchronized (server.state()) {
			assertEquals(2, serverScene("回家").steps.size());
		}
		assertTrue(cmd("回家", 0).contains("\"sta\":\"00\""));
		assertTrue(cmd("回家", 1).contains("客厅窗帘"));
	}

	/** The user reopens a thermostat step and confirms it unchanged: the saved state stays whole. */
	@Test
	public void keepsAThermostatStepReopened() throws Exception {
		synchronized (server.state()) {
			// The thermostat step's sta holds four semicolon-separated parts; confirming the
			// reopened editor unchanged must store the whole string again.
			serverScene("起夜").steps.get(0).cmd = "{\"mac\":\"00124b0001a2b307\",\"port\":\"01\",\"sta\":\"04ff;0501;0500;0626\","
					+ "\"type\":\"WKQ\",\"dev_mc\":\"客厅温控器\",\"note\":\"\",\"pic\":\"WKQ_KT_ZF\"}";
		}
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		tapStep(steps, 0, R.id.ll_step_content);
		SetDeviceBehaviorActivity dev = next(steps, SetDeviceBehaviorActivity.class);
		pickDevice(dev, "客厅温控器");
		WKQBehaviorActivity wkq = next(dev, WKQBehaviorActivity.class);
		wkq.findViewById(R.id.btn_ok).performClick();
		back(dev, wkq);
		dev.findViewById(R.id.btn_ok).performClick();
		back(steps, dev);
		save(add, steps);
		String cmd = cmd("起夜", 0);
		assertTrue(cmd, cmd.contains("\"sta\":\"04ff;0501;0500;0626\""));
	}

	/** The user sets the IR air conditioner's fan in a step, then reopens the step: the fan set before shows. */
	@Test
	public void reopensAnAirConditionerStepWithItsState() throws Exception {
		StepListActivity steps = steps(editScene("起夜"));
		steps.findViewById(R.id.ll_device).performClick();
		SetDeviceBehaviorActivity dev = next(steps, SetDeviceBehaviorActivity.class);
		pickDevice(dev, "客厅空调");
		HWKTBehaviorActivity kt = next(dev, HWKTBehaviorActivity.class);
		// One tap on the fan row sets X1, which the editor reopened from the new row 1 must show
		// again.
		kt.findViewById(R.id.air_volume_set).performClick();
		assertEquals("X1", ((TextView) kt.findViewById(R.id.volume_sta)).getText().toString());
		kt.findViewById(R.id.btn_ok).performClick();
		back(dev, kt);
		dev.findViewById(R.id.btn_ok).performClick();
		back(steps, dev);
		tapStep(steps, 1, R.id.ll_step_content);
		SetDeviceBehaviorActivity again = next(steps, SetDeviceBehaviorActivity.class);
		pickDevice(again, "客厅空调");
		HWKTBehaviorActivity reopened = next(again, HWKTBehaviorActivity.class);
		assertEquals("X1", ((TextView) reopened.findViewById(R.id.volume_sta)).getText().toString());
	}
}
