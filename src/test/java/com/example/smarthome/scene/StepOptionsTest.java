/*
 * Exercises the step list of the scene 起夜: adding a music step, setting a delay, adding device and
 * time conditions, and the limits on conditions. Each test opens the scene through editScene,
 * reaches its steps with steps, drives child activities by clicks and returns their results with
 * back, then saves and reads the stored step from the server state under its lock. Wheel pickers
 * are moved with synthetic touch drags, and first finds the step whose xh is "0".
 */
package com.example.smarthome.scene;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.smarthome.R;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.music.activity.ChoseMusicBoxActivity;
import com.example.smarthome.scene.activity.AddSceneActivity;
import com.example.smarthome.scene.activity.MusicBehaviorActivity;
import com.example.smarthome.scene.activity.SetDeviceConditionActivity;
import com.example.smarthome.scene.activity.StepListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music steps, delays and conditions, through the step list of 起夜. */
public class StepOptionsTest extends SceneTestBase {

	/** Drags a picker up by the given number of rows. */
	private static void drag(View picker, int items) {
		// Idles the main looper so the dialog's picker is laid out; with a zero height the drag
		// would move nowhere, which the assertion below rules out.
		shadowOf(Looper.getMainLooper()).idle();
		// A fifth of the height is taken as one row: with a 500-pixel picker and items 3, h is 100
		// and the finger moves from y 500 to 400, 300 and 200.
		float h = picker.getHeight() / 5f;
		assertTrue("the picker is laid out", h > 0);
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 500, 0));
		// The finger moves one row per event, with event times 1 to items, and lifts at the last
		// position so the picker settles on the row reached.
		for (int k = 1; k <= items; k++) {
			picker.dispatchTouchEvent(MotionEvent.obtain(0, k, MotionEvent.ACTION_MOVE, 50, 500 - k * h, 0));
		}
		picker.dispatchTouchEvent(MotionEvent.obtain(0, items + 1, MotionEvent.ACTION_UP, 50, 500 - items * h, 0));
	}

	private HomeState.Step first(String mc) {
		synchronized (server.state()) {
			// Returns null when no step has xh "0".
			for (HomeState.Step s : serverScene(mc).steps) if (s.xh.equals("0")) return s;
		}
		return null;
	}

	@Test
	public void addsAMusicStep() throws Exception {
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		steps.findViewById(R.id.ll_music).performClick();
		ChoseMusicBoxActivity boxes = next(steps, ChoseMusicBoxActivity.class);
		((GridView) boxes.findViewById(R.id.gv_device)).performItemClick(null, 0, 0);
		MusicBehaviorActivity music = next(boxes, MusicBehaviorActivity.class);
		music.findViewById(R.id.btn_ok).performClick();
		// Confirming without a behavior only raises a toast; after tapping play the confirm
		// succeeds.
		assertEquals(music.getString(R.string.you_have_not_select_any_behavior), ShadowToast.getTextOfLatestToast());
		music.findViewById(R.id.iv_play).performClick();
		music.findViewById(R.id.btn_ok).performClick();
		// Results pass back from the music activity to the box chooser, then from the chooser to
		// the step list, innermost first.
		back(boxes, music);
		back(steps, boxes);
		// The new step lands at row 1, after the scene's existing step, with no delay set.
		assertEquals("背景音乐  " + steps.getString(R.string.music_play) + " | 延时：无", stepRows(steps).get(1));
		save(add, steps);
		synchronized (server.state()) {
			// The stored step with xh "1" must carry the music box's mac and a play state in its
			// JSON cmd.
			String cmd = serverScene("起夜").steps.stream().filter(s -> s.xh.equals("1")).findFirst().get().cmd;
			assertTrue(cmd, cmd.contains("00124b0001a2b311") && cmd.contains("\"sta\":\"play\""));
		}
	}

	@Test
	public void setsAStepDelay() throws Exception {
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		tapStep(steps, 0, R.id.tv_step_delay);
		Dialog d = ShadowDialog.getLatestDialog();
		// A three-row drag is expected to show and store a delay of 2 seconds.
		drag(d.findViewById(R.id.pv_delay_picker), 3);
		d.findViewById(R.id.btn_ensure).performClick();
		assertTrue(stepRows(steps).get(0), stepRows(steps).get(0).endsWith("延时：2" + steps.getString(R.string.second)));
		save(add, steps);
		assertEquals("2", first("起夜").sleep);
	}

	@Test
	public void addsConditionsToAStep() throws Exception {
		synchronized (server.state()) {
			// A name with a double quote checks that the stored condition JSON keeps it, as the
			// dev_mc parsed back at the end shows.
			server.state().gateways.get(0).device("1").dev_mc = "客厅\"灯";
		}
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		tapStep(steps, 0, R.id.tv_step_set_condition);
		SetDeviceConditionActivity cond = next(steps, SetDeviceConditionActivity.class);
		pickDevice(cond, "客厅\"灯");
		tapInDialog(R.id.rl_close);
		// the chosen tile shows its state word, and the room's tiles stay alike so the next row cuts none
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = cond.findViewById(R.id.lv_device_list);
		// Row 1 of the device list is the 客厅 group; every tile in its grid must match the first
		// tile's height, so a state word on the chosen tile does not make that tile taller.
		GridView room = lv.getChildAt(1).findViewById(R.id.gv_item_list); // 客厅
		for (int i = 0; i < room.getChildCount(); i++) assertEquals(room.getChildAt(0).getHeight(), room.getChildAt(i).getHeight());
		cond.findViewById(R.id.btn_ok).performClick();
		back(steps, cond);
		tapStep(steps, 0, R.id.tv_step_set_time);
		Dialog d = ShadowDialog.getLatestDialog();
		// Drags of 22 and 23 rows set the start and end of the time window, stored as "22-23" in
		// the condition.
		drag(d.findViewById(R.id.pv_begin_picker), 22);
		drag(d.findViewById(R.id.pv_end_picker), 23);
		d.findViewById(R.id.btn_ensure).performClick();
		assertTrue(stepRows(steps).get(0), stepRows(steps).get(0).contains("客厅\"灯 " + steps.getString(R.string.work_when_device_close)));
		assertTrue(stepRows(steps).get(0), stepRows(steps).get(0).contains("22"));
		save(add, steps);
		String c = first("起夜").condition;
		// The stored condition holds the device's mac, the closed state "00" chosen with rl_close,
		// and the time window.
		assertTrue(c, c.contains("00124b0001a2b301") && c.contains("\"sta\":\"00\"") && c.contains("22-23"));
		assertEquals("客厅\"灯", new JSONArray(c).getJSONObject(0).getString("dev_mc"));
	}

	@Test
	public void listsALockOnceAsACondition() throws Exception {
		StepListActivity steps = steps(editScene("起夜"));
		tapStep(steps, 0, R.id.tv_step_set_condition);
		SetDeviceConditionActivity cond = next(steps, SetDeviceConditionActivity.class);
		ListView lv = cond.findViewById(R.id.lv_device_list);
		int locks = 0;
		// Each group row is drawn afresh and its grid scanned, so a lock listed under two groups
		// would be counted twice.
		for (int g = 0; g < lv.getAdapter().getCount(); g++) {
			GridView grid = lv.getAdapter().getView(g, null, lv).findViewById(R.id.gv_item_list);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((Device) grid.getAdapter().getItem(i)).getDev_mc().equals("入户门锁")) locks++;
			}
		}
		assertEquals(1, locks);
	}

	@Test
	public void refusesASeventhConditionAndAnEmptyTimeWindow() throws Exception {
		AddSceneActivity add = editScene("起夜");
		StepListActivity steps = steps(add);
		tapStep(steps, 0, R.id.tv_step_set_time);
		// Confirming the time dialog without moving either picker is refused with a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
		assertEquals("时间不合理！", ShadowToast.getTextOfLatestToast());
		tapStep(steps, 0, R.id.tv_step_set_condition);
		SetDeviceConditionActivity cond = next(steps, SetDeviceConditionActivity.class);
		// Six devices are picked as conditions; picking a seventh is refused with the
		// six_condition_most toast.
		for (String dev : new String[] {"客厅灯", "走廊灯", "氛围灯", "客厅窗帘", "客厅开合帘", "人体感应"}) {
			pickDevice(cond, dev);
			tapInDialog(R.id.rl_open);
		}
		pickDevice(cond, "客厅温控器");
		assertEquals(cond.getString(R.string.six_condition_most), ShadowToast.getTextOfLatestToast());
	}
}
