/*
 * Exercises RoomManagerActivity through real touch events and dialogs. Each test compares what the
 * list shows with the rooms stored on the server for gateway GW. Helpers open the screen from the
 * home and run the main looper before rows are read. They also press and drag rows by dispatching
 * MotionEvents to the window, and type into the newest EditDialog. stored() sorts the server's
 * rooms by xh and leaves out room 13, so its result can be compared directly with shown().
 */
package com.example.smarthome.app;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.activity.RoomManagerActivity;
import com.example.smarthome.app.widget.EditDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The room manager adds, renames, deletes and reorders the gateway's rooms. */
public class RoomManagerTest extends HomeTestBase {
	private static final String GW = "5ccf7f0a0b01";
	/**
	 * Set by openRooms, which every test calls first.
	 */
	private RoomManagerActivity rooms;
	private ListView list;

	private void openRooms() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_rooms).performClick();
		rooms = next(home, RoomManagerActivity.class);
		list = rooms.findViewById(R.id.lv_room_list);
		idle();
	}

	private static void idle() {
		// Runs half a second of posted main-thread work, so layout and handlers settle before rows
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The room names the list shows, top to bottom. */
	private List<String> shown() {
		idle();
		List<String> names = new ArrayList<>();
		// Reads only the rows laid out as children, so it covers the whole list only while every
		// room fits on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_scene_name)).getText().toString());
		}
		return names;
	}

	/** The gateway's rooms on the server, in their stored order (the default room left out). */
	private List<String> stored() {
		synchronized (server.state()) {
			List<HomeState.Room> all = new ArrayList<>(server.state().gateway(GW).rooms);
			// xh is compared as an int, so "10" sorts after "9".
			all.sort((x, y) -> Integer.parseInt(x.xh) - Integer.parseInt(y.xh));
			List<String> names = new ArrayList<>();
			for (HomeState.Room r : all) if (!r.room_id.equals("13")) names.add(r.mc);
			return names;
		}
	}

	private View row(String name) {
		// indexOf gives -1 for a name not shown, and getChildAt then returns null.
		return list.getChildAt(shown().indexOf(name));
	}

	private void tapRow(String name) {
		int i = shown().indexOf(name);
		// Passes the row index as both position and id.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	/** A touch event at the centre of view v (or dy pixels below it), in window coordinates. */
	private void touch(View v, int action, long down, int dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Every event of one gesture shares the same down time. dy shifts the point vertically,
		// and negative values move it upward.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f + dy, 0);
		// Dispatching to the decor view lets the view tree route the event as it would a real
		// touch.
		rooms.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Holds a finger on a row until the list takes it as a long press: edit mode. */
	private void longPress(String name) {
		View v = row(name).findViewById(R.id.tv_scene_name);
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down, 0);
		// Lets the long-press timeout pass, plus 200 ms, while the finger stays down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(v, MotionEvent.ACTION_UP, down, 0);
		idle();
	}

	private void tap(View v) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down, 0);
		// No time passes between down and up, so the list reads this as a tap, not a long press.
		touch(v, MotionEvent.ACTION_UP, down, 0);
		idle();
	}

	private EditDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return (EditDialog) d;
	}

	/**
	 * Sets the text of the dialog's EditText, the first child of ll_edit_content, and presses the
	 * positive button; a refused entry leaves the dialog open.
	 */
	private static void type(Dialog d, String text) {
		((EditText) ((ViewGroup) d.findViewById(R.id.ll_edit_content)).getChildAt(0)).setText(text);
		d.findViewById(R.id.tv_edit_positive).performClick();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void awaitToast(int res) throws Exception {
		String text = rooms.getString(res);
		// The expected text comes from the activity's resources, so the check follows the string's
		// current wording.
		await("toast " + text, () -> text.equals(toast()));
	}

	@Test
	public void addsARoom() throws Exception {
		openRooms();
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "书房", "阳台"), shown());
		rooms.findViewById(R.id.btn_add).performClick();
		type(dialog(), "衣帽间");
		await("the new room", () -> shown().contains("衣帽间"));
		// The new room is stored after all existing ones.
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "书房", "阳台", "衣帽间"), stored());
	}

	@Test
	public void renamesARoom() throws Exception {
		openRooms();
		tapRow("书房");
		// The rename dialog opens preloaded with the tapped room's current name.
		assertEquals("书房", ((EditText) ((ViewGroup) dialog().findViewById(R.id.ll_edit_content)).getChildAt(0))
				.getText().toString());
		type(dialog(), "阅读室");
		awaitToast(R.string.update_room_seccuss);
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "阅读室", "阳台"), shown());
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "阅读室", "阳台"), stored());
	}

	@Test
	public void deletesAnEmptyRoom() throws Exception {
		openRooms();
		longPress("阳台");
		// The long press switches the rows into edit mode, which shows the remove control.
		assertEquals(View.VISIBLE, row("阳台").findViewById(R.id.click_remove).getVisibility());
		tap(row("阳台").findViewById(R.id.click_remove));
		awaitToast(R.string.delete_room_seccuss);
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "书房"), shown());
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "书房"), stored());
	}

	@Test
	public void reordersRoomsByDragging() throws Exception {
		openRooms();
		longPress("客厅");
		View handle = row("阳台").findViewById(R.id.drag_handle);
		int rowHeight = row("阳台").getHeight();
		long down = SystemClock.uptimeMillis();
		touch(handle, MotionEvent.ACTION_DOWN, down, 0);
		// Moves the handle up half a row every 20 ms for ten steps, five rows in all, then
		// releases five rows up, so the bottom room ends first.
		for (int step = 1; step <= 10; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			touch(handle, MotionEvent.ACTION_MOVE, down, -step * rowHeight / 2);
		}
		touch(handle, MotionEvent.ACTION_UP, down, -5 * rowHeight);
		idle();
		assertEquals(Arrays.asList("阳台", "客厅", "主卧", "厨房", "书房"), shown());
		// Leaving edit mode (a tap on the background) saves the order.
		rooms.findViewById(R.id.ll_bg).performClick();
		// The stored order changes only after leaving edit mode; the list is then reloaded to
		// match it.
		await("the saved order", () -> stored().get(0).equals("阳台"));
		assertEquals(Arrays.asList("阳台", "客厅", "主卧", "厨房", "书房"), stored());
		await("the reloaded list", () -> shown().equals(stored()));
	}

	@Test
	public void rowsSpanTheList() throws Exception {
		openRooms();
		longPress("客厅");
		// The drag handle sits at the list's right end, and the divider runs the full width.
		View handle = row("客厅").findViewById(R.id.drag_handle);
		int[] h = new int[2], l = new int[2];
		handle.getLocationInWindow(h);
		list.getLocationInWindow(l);
		// The right edge of the handle and the right edge of the list must coincide.
		assertEquals(l[0] + list.getWidth(), h[0] + handle.getWidth());
		assertEquals(list.getWidth(), row("客厅").findViewById(R.id.line).getWidth());
	}

	@Test
	public void refusesBadNamesAndDeletingARoomWithDevices() throws Exception {
		openRooms();
		tapRow("书房");
		EditDialog rename = dialog();
		// One rename dialog stays open through three refusals: an empty name, eight characters,
		// and a name already used.
		type(rename, "");
		assertEquals(rooms.getString(R.string.you_have_not_entered_any_content), toast());
		type(rename, "一二三四五六七八");
		assertEquals(rooms.getString(R.string.room_name_over_word), toast());
		type(rename, "客厅");
		assertEquals(rooms.getString(R.string.room_name_double), toast());
		rename.findViewById(R.id.tv_edit_negative).performClick();

		rooms.findViewById(R.id.btn_add).performClick();
		EditDialog add = dialog();
		type(add, "");
		assertEquals(rooms.getString(R.string.you_have_not_entered_any_content), toast());
		type(add, "主卧");
		assertEquals(rooms.getString(R.string.room_name_double), toast());
		add.findViewById(R.id.tv_edit_negative).performClick();

		// Removing this room is refused: the tip toast appears and neither list changes.
		longPress("客厅");
		tap(row("客厅").findViewById(R.id.click_remove));
		awaitToast(R.string.delete_room_tips);
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "书房", "阳台"), shown());
		assertEquals(Arrays.asList("客厅", "主卧", "厨房", "书房", "阳台"), stored());
		synchronized (server.state()) {
			// Room 14 is still on the server after the refused delete.
			assertNotNull(server.state().gateway(GW).room("14"));
		}
	}
}
