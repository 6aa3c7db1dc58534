/*
 * Tests the timer list reached from the home. It covers row text, the on/off switch, delete with
 * confirmation, the XF and DS editors, the weekday and date repeat pickers, and how the editor and
 * switch behave when the server refuses. openTimers starts CronListActivity from the home's intent
 * through an ActivityController, kept so a test can cycle its lifecycle, and stores the list view
 * in lv, which later steps reassign when they look it up again. Server timers are read as a copy
 * taken under the server state's lock. Saved schedules are checked as five fields: minute, hour,
 * day, month, weekday.
 */
package com.example.smarthome.timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.widget.PickerView3;
import com.example.smarthome.scene.activity.SceneListActivity;
import com.example.smarthome.timer.activity.ChoseDateActivity;
import com.example.smarthome.timer.activity.CronListActivity;
import com.example.smarthome.timer.activity.EditCronDSActivity;
import com.example.smarthome.timer.activity.EditCronXFActivity;
import com.example.smarthome.timer.entity.Cron;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timer list reached from the home, its switch and delete, the DS/XF editors and the repeat pickers. */
public class TimerTest extends HomeTestBase {
	/**
	 * Kept from openTimers so createsAnXFTimer can pause, stop, restart and resume the same list
	 * screen.
	 */
	private ActivityController<CronListActivity> listController;
	/**
	 * Set by openTimers and reassigned whenever the list is looked up again; switchShown always
	 * reads row 0 through it.
	 */
	private ListView lv;

	@Test
	public void listsTimersAndSwitchesOneOff() throws Exception {
		openTimers();
		View row = lv.getChildAt(0);
		// The fixture timer "1" is shown as 起床 at 07:30 on weekdays.
		assertEquals("起床", text(row, R.id.tv_cron_name));
		assertEquals("07:30", text(row, R.id.tv_cron_time));
		assertEquals("周一 周二 周三 周四 周五", text(row, R.id.tv_cron_repeat));
		ImageView sw = row.findViewById(R.id.iv_switch);
		assertEquals(R.drawable.switch_open, shadowOf(sw.getBackground()).getCreatedFromResId());

		// Switching off must write yxbz "0" to the server and then redraw the switch closed; row 0
		// is looked up again on each poll.
		sw.performClick();
		await("the timer off on the server", () -> "0".equals(cron("1").yxbz));
		await("the switch shown off", () -> shadowOf(((ImageView) lv.getChildAt(0).findViewById(R.id.iv_switch))
				.getBackground()).getCreatedFromResId() == R.drawable.switch_close);
		lv.getChildAt(0).findViewById(R.id.iv_switch).performClick();
		await("the timer on again", () -> "1".equals(cron("1").yxbz));
	}

	@Test
	public void deletesATimerAfterConfirming() throws Exception {
		openTimers();
		lv.getChildAt(0).findViewById(R.id.sl_item_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该定时？", text(dialog.getWindow().getDecorView(), R.id.tv_sta_title));
		// Cancelling keeps the timer; the main looper is idled so any posted work runs before the
		// count is checked.
		dialog.findViewById(R.id.tv_sta_negative).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, crons().size());

		lv.getChildAt(0).findViewById(R.id.sl_item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_positive).performClick();
		await("the row gone", () -> lv.getAdapter().getCount() == 0);
		assertTrue(crons().isEmpty());
	}

	@Test
	public void createsAnXFTimer() throws Exception {
		CronListActivity list = openTimers();
		list.findViewById(R.id.btn_add).performClick();
		// The add sheet offers XF and DS; the XF choice opens the XF editor in add mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_xf).performClick();
		EditCronXFActivity editor = next(list, EditCronXFActivity.class);
		assertEquals("添加XF定时", text(editor, R.id.tv_title));
		assertEquals("未选择", text(editor, R.id.tv_cron_scene));
		assertEquals("每天", text(editor, R.id.tv_cron_repeat));

		rename(editor, "晚安");
		chooseScene(editor, "2", "离家");
		// Dragging the hour up 22 rows and the minute 5 rows gives 22:05, as the list row shows
		// afterwards.
		pick(editor.findViewById(R.id.pv_hour), 22);
		pick(editor.findViewById(R.id.pv_minute), 5);
		editor.findViewById(R.id.rl_cron_repeat).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Week list positions 1 and 3 are Monday and Wednesday; position 0 is Sunday.
		tapItem(sheet.findViewById(R.id.lv_week_list), 1);
		tapItem(sheet.findViewById(R.id.lv_week_list), 3);
		sheet.findViewById(R.id.btn_ensure).performClick();
		assertEquals("周一 周三", text(editor, R.id.tv_cron_repeat));
		// Turning push on is what makes is_push "1".
		editor.findViewById(R.id.iv_switch_push).performClick();
		editor.findViewById(R.id.btn_ok).performClick();
		await("the editor closed", editor::isFinishing);

		// The new timer is appended after the fixture timer, so it is at index 1.
		HomeState.Cron c = crons().get(1);
		assertEquals("晚安", c.mc);
		assertEquals("XF", c.type);
		// Minute 5, hour 22, any day and month, and weekdays 1 and 3 joined with ';'.
		assertEquals("5 22 * * 1;3", c.cron);
		assertEquals("2", c.sce_id);
		assertEquals("1", c.yxbz);
		assertEquals("1", c.is_push);

		// Cycling the lifecycle makes the list reload; both the adapter count and the laid-out
		// children must reach 2 before row 1 is read.
		listController.pause().stop().restart().start().resume();
		await("the new row", () -> {
			lv = list.findViewById(R.id.lv_list);
			return lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2;
		});
		assertEquals("晚安", text(lv.getChildAt(1), R.id.tv_cron_name));
		assertEquals("22:05", text(lv.getChildAt(1), R.id.tv_cron_time));
	}

	@Test
	public void editsATimer() throws Exception {
		EditCronDSActivity editor = editFirst();
		assertEquals("编辑DS定时", text(editor, R.id.tv_title));
		assertEquals("起床", text(editor, R.id.tv_cron_name));
		assertEquals("周一 周二 周三 周四 周五", text(editor, R.id.tv_cron_repeat));
		// The scene name is filled in asynchronously, after the editor has opened.
		await("the scene's name", () -> text(editor, R.id.tv_cron_scene).equals("回家"));

		rename(editor, "早起");
		editor.findViewById(R.id.btn_ok).performClick();
		await("the editor closed", editor::isFinishing);
		assertEquals(1, crons().size());
		HomeState.Cron c = cron("1");
		assertEquals("早起", c.mc);
		assertEquals("DS", c.type);
		// Only the name changed, so the schedule is saved exactly as before.
		assertEquals("30 7 * * 1-5", c.cron);
		assertEquals("1", c.sce_id);
	}

	@Test
	public void picksRepeatDaysAndDates() throws Exception {
		EditCronDSActivity editor = editFirst();
		editor.findViewById(R.id.rl_cron_repeat).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Starting from Monday to Friday, Friday goes off and Sunday on, leaving Sunday to
		// Thursday.
		tapItem(sheet.findViewById(R.id.lv_week_list), 5);            // Friday off
		tapItem(sheet.findViewById(R.id.lv_week_list), 0);            // Sunday on
		sheet.findViewById(R.id.btn_ensure).performClick();
		assertEquals("周日 周一 周二 周三 周四", text(editor, R.id.tv_cron_repeat));

		editor.findViewById(R.id.rl_cron_repeat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_date).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(ChoseDateActivity.class.getName(), request.intent.getComponent().getClassName());
		// "*,*" is sent when no month or day is chosen; the part before the comma holds months and
		// the part after holds days.
		assertEquals("*,*", request.intent.getStringExtra("date"));
		// The date screen is built from the captured intent, because the editor's start request is
		// only recorded.
		ChoseDateActivity dates = Robolectric.buildActivity(ChoseDateActivity.class, request.intent).setup().get();
		GridView grid = dates.findViewById(R.id.gv_day_list);
		tapItem(grid, 0);
		tapItem(grid, 14);
		tapItem(grid, 30);                                            // day 31, dropped once only shorter months are picked
		RecyclerView monthRow = dates.findViewById(R.id.rcv_month);
		tapMonth(monthRow, 1);                                        // February
		tapMonth(monthRow, 3);                                        // April
		dates.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, shadowOf(dates).getResultCode());
		Intent result = shadowOf(dates).getResultIntent();
		// The result code is 1, and the result joins months "2;4" and days "1;15" with a comma;
		// day 31 is gone because February and April are shorter.
		assertEquals("2;4,1;15", result.getStringExtra("date"));

		// Handing the result back adds the months and days to the repeat text after the weekdays.
		shadowOf(editor).receiveResult(request.intent, 1, result);
		assertEquals("周日 周一 周二 周三 周四 2,4月 1,15日", text(editor, R.id.tv_cron_repeat));
		editor.findViewById(R.id.btn_ok).performClick();
		await("the editor closed", editor::isFinishing);
		// The day field is 1;15, the month field 2;4, and Sunday to Thursday is saved as the range
		// 0-4.
		assertEquals("30 7 1;15 2;4 0-4", cron("1").cron);
	}

	@Test
	public void editorRefusesNoNameNoSceneAndADateWithoutComma() throws Exception {
		CronListActivity list = openTimers();
		list.findViewById(R.id.btn_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_ds).performClick();
		EditCronDSActivity editor = next(list, EditCronDSActivity.class);

		// Saving with no name only shows a toast.
		editor.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入定时名称", ShadowToast.getTextOfLatestToast());

		editor.findViewById(R.id.rl_cron_name).performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		// An empty name is refused and the name dialog stays open.
		nameDialog.findViewById(R.id.tv_edit_positive).performClick();
		assertEquals("您未输入任何内容", ShadowToast.getTextOfLatestToast());
		assertTrue(nameDialog.isShowing());
		nameDialog.findViewById(R.id.tv_edit_negative).performClick();
		rename(editor, "晚安");

		// SceneListActivity answers "" when the user backs out without a scene.
		editor.findViewById(R.id.rl_cron_scene).performClick();
		ShadowActivity.IntentForResult scenes = shadowOf(editor).getNextStartedActivityForResult();
		// An empty sce_id leaves the scene unchosen, so saving is refused with a toast.
		shadowOf(editor).receiveResult(scenes.intent, 1, new Intent().putExtra("sce_id", ""));
		assertEquals("未选择", text(editor, R.id.tv_cron_scene));
		editor.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择情景", ShadowToast.getTextOfLatestToast());

		editor.findViewById(R.id.rl_cron_repeat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_date).performClick();
		ShadowActivity.IntentForResult dates = shadowOf(editor).getNextStartedActivityForResult();
		// A date result without a comma is ignored, and the repeat stays 每天.
		shadowOf(editor).receiveResult(dates.intent, 1, new Intent().putExtra("date", "3"));
		assertEquals("每天", text(editor, R.id.tv_cron_repeat));

		// After idling, the editor is still open and the server still holds only the fixture
		// timer, so nothing was saved.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(editor.isFinishing());
		assertEquals(1, crons().size());
	}

	@Test
	public void editorStaysOpenWhenTheServerRefuses() throws Exception {
		EditCronDSActivity editor = editFirst();
		synchronized (server.state()) {
			server.state().gateways.get(0).crons.clear();            // deleted elsewhere meanwhile
		}
		// The server no longer has the timer, so the save is refused; the editor shows a toast and
		// stays open.
		editor.findViewById(R.id.btn_ok).performClick();
		await("the failure shown", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
	}

	/** The user names a timer "A&B" and saves: the server holds the whole name. */
	@Test
	public void savesANameWithAnAmpersand() throws Exception {
		EditCronDSActivity editor = editFirst();
		// The name must reach the server whole, with the ampersand, and the schedule stays as it
		// was.
		rename(editor, "A&B");
		editor.findViewById(R.id.btn_ok).performClick();
		await("the editor closed", editor::isFinishing);
		assertEquals("A&B", cron("1").mc);
		assertEquals("30 7 * * 1-5", cron("1").cron);
	}

	/** The user switches a timer off that the server no longer has: the switch shows it still on. */
	@Test
	public void switchKeepsItsStateWhenTheServerRefuses() throws Exception {
		openTimers();
		// Keeps the Cron object the adapter holds, so its yxbz can be watched directly.
		final Cron shown = (Cron) lv.getAdapter().getItem(0);
		// Holding the server's lock keeps the server from answering, so the app's own flip of yxbz
		// to "0" is seen before any reply.
		synchronized (server.state()) {
			server.state().gateways.get(0).crons.clear();            // deleted elsewhere meanwhile
			lv.getChildAt(0).findViewById(R.id.iv_switch).performClick();
			await("the request sent", () -> "0".equals(shown.getYxbz()));   // the server answers once released
		}
		// Once the lock is released, the wait ends when the refusal has been applied or the switch
		// has been drawn closed. Idling then settles the redraw before the final check that it
		// shows on.
		await("the answer shown", () -> "1".equals(shown.getYxbz()) || switchShown() == R.drawable.switch_close);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("the switch shows the timer still on", R.drawable.switch_open, switchShown());
	}

	// ---------------------------------------------------------------- helpers

	/** From the home's timers entry to the list, waiting for the server's rows. */
	private CronListActivity openTimers() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_timers).performClick();
		// The home only records the start request, so the list activity is built and set up here
		// from that intent.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CronListActivity.class.getName(), intent.getComponent().getClassName());
		listController = Robolectric.buildActivity(CronListActivity.class, intent).setup();
		final CronListActivity list = listController.get();
		// The expected row count comes from the server, and the wait needs the adapter count and
		// the laid-out children to match it.
		final int count = crons().size();
		await("the timer rows", () -> {
			lv = list.findViewById(R.id.lv_list);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() == count;
		});
		return list;
	}

	private EditCronDSActivity editFirst() throws Exception {
		CronListActivity list = openTimers();
		// Row 0 is the fixture DS timer, so its edit action opens the DS editor.
		lv.getChildAt(0).findViewById(R.id.sl_item_edit).performClick();
		return next(list, EditCronDSActivity.class);
	}

	private void rename(Activity editor, String name) {
		editor.findViewById(R.id.rl_cron_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The name dialog's text field is the first child of ll_edit_content.
		EditText et = (EditText) ((LinearLayout) dialog.findViewById(R.id.ll_edit_content)).getChildAt(0);
		et.setText(name);
		dialog.findViewById(R.id.tv_edit_positive).performClick();
		assertEquals(name, text(editor, R.id.tv_cron_name));
	}

	private void chooseScene(Activity editor, String id, String mc) {
		editor.findViewById(R.id.rl_cron_scene).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(SceneListActivity.class.getName(), request.intent.getComponent().getClassName());
		// The scene list must be opened in choose mode. The reply is then given as result code 1
		// with sce_id and sce_mc, as that screen returns.
		assertTrue(request.intent.getBooleanExtra("isChose", false));
		shadowOf(editor).receiveResult(request.intent, 1, new Intent().putExtra("sce_id", id).putExtra("sce_mc", mc));
		assertEquals(mc, text(editor, R.id.tv_cron_scene));
	}

	/** Drags a picker up by the given number of rows. */
	private static void pick(PickerView3 picker, int rows) {
		// A row is taken as one fifth of the picker's height, and the drag starts at its middle.
		// For example, a height of 500 gives a row of 100, so 2 rows moves the touch from 250 up
		// to 50.
		float mid = picker.getHeight() / 2f, row = picker.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, mid, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, mid - rows * row, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, mid - rows * row, 0));
	}

	private static void tapItem(android.widget.AbsListView list, int position) {
		// A fresh row view is passed as the clicked view; idling runs what the click posts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void tapMonth(RecyclerView row, int position) {
		// Scrolling first makes sure a view holder exists for the position once the layout has
		// run.
		row.scrollToPosition(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		row.findViewHolderForAdapterPosition(position).itemView.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private int switchShown() {
		// Reads the switch of row 0 through lv.
		return shadowOf(lv.getChildAt(0).findViewById(R.id.iv_switch).getBackground()).getCreatedFromResId();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private List<HomeState.Cron> crons() {
		synchronized (server.state()) {
			// Copies the first gateway's timers while holding the lock, so callers can iterate
			// without holding it.
			return new java.util.ArrayList<>(server.state().gateways.get(0).crons);
		}
	}

	/**
	 * Returns the timer with this cron_id from the copy, or null when the server has none, as
	 * after the list is cleared.
	 */
	private HomeState.Cron cron(String id) {
		for (HomeState.Cron c : crons()) {
			if (c.cron_id.equals(id)) {
				return c;
			}
		}
		return null;
	}
}
