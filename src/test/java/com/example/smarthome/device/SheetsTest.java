/*
 * Opens the long-press control sheets of lights, RGB lights, curtains and blinds, and checks the
 * state the server holds after each control. Helpers mimic gestures. sheet long-presses a tile and
 * runs the main looper so the dialog exists. slide sets a SeekBar and plays the release. touch
 * sends a down and an up at one point. Assertions wait on the server's sta for the device, because
 * commands reach it asynchronously.
 */
package com.example.smarthome.device;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The control sheets a long press on a light, an RGB light, a curtain or a blind opens. */
public class SheetsTest extends HomeDeviceTestBase {

	private static Dialog sheet(ListView rooms, String group, String name) {
		longPress(tile(rooms, group, name));
		// Running the main looper for 100 ms lets the sheet's dialog be created before it is
		// fetched as the latest dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the sheet is drawn
		return ShadowDialog.getLatestDialog();
	}

	/** The user drags a slider to a value and lets go. */
	private static void slide(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress only moves the bar, so onStopTrackingTouch is called directly to play the
		// release a real drag ends with.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static void touch(View v, float x, float y) {
		// Both events share down time t, and the up comes 10 ms later. Together they make a tap at
		// (x, y) in the view's own coordinates.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void dimsALightAndCancelRestoresIt() throws Exception {
		MainActivity home = signIn();
		ListView rooms = groups(home, 0);
		Dialog d = sheet(rooms, "主卧", "主卧吸顶灯");
		TextView shown = d.findViewById(R.id.tv_progress_light);
		// The sheet opens showing the brightness the app already holds for device 3.
		assertEquals("78%", shown.getText().toString());
		slide(d.findViewById(R.id.sb_light), 50);
		assertEquals("50%", shown.getText().toString());
		await("half brightness", () -> "0000007f".equals(sta("3")));
		// Cancel sends back the brightness the sheet opened with; it does more than close the
		// dialog.
		d.findViewById(R.id.btn_cancel).performClick();
		await("the old brightness", () -> "000000c8".equals(sta("3")));
		assertFalse(d.isShowing());
	}

	@Test
	public void setsColourAndBrightnessOfAnRgbLight() throws Exception {
		MainActivity home = signIn();
		Dialog d = sheet(groups(home, 0), "客厅", "氛围灯");
		d.findViewById(R.id.color1).performClick();
		await("red", () -> "ff0000ff".equals(sta("4")));
		slide(d.findViewById(R.id.sb_light), 50);
		// The wheel keeps the brightness that the sheet last heard, which a late reply to the colour key can undo.
		await("red at half", () -> "ff00007f".equals(sta("4")) && "ff00007f".equals(held("4")));
		// A touch on the colour wheel picks its colour.
		View wheel = d.findViewById(R.id.color_picker);
		// The touch lands at the wheel's horizontal centre, a tenth of the way down. The test only
		// requires a colour other than red.
		touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() * 0.1f);
		// The new colour must keep the 7f brightness tail set by the slider.
		await("a colour from the wheel", () -> !sta("4").startsWith("ff0000") && sta("4").endsWith("7f"));
		d.findViewById(R.id.btn_ensure).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void movesCurtainsAndBlinds() throws Exception {
		MainActivity home = signIn();
		ListView rooms = groups(home, 0);
		Dialog d = sheet(rooms, "客厅", "客厅窗帘");
		d.findViewById(R.id.open).performClick();
		await("opening", () -> "00".equals(sta("5")));
		d.findViewById(R.id.stop).performClick();
		await("stopped", () -> "01".equals(sta("5")));
		d.findViewById(R.id.close).performClick();
		await("closing", () -> "02".equals(sta("5")));

		// A curtain with a position: the slider sends the percentage as hex.
		Dialog k = sheet(rooms, "厨房", "厨房窗帘");
		slide(k.findViewById(R.id.sb_light), 40);
		// 40 in hex is 28.
		await("40 %", () -> "28".equals(sta("11")));
		k.findViewById(R.id.btn_cancel).performClick();
		// Cancel restores the position the sheet opened with, 00.
		await("back to closed", () -> "00".equals(sta("11")));

		// A vertical blind: a touch at the top of the bar raises it fully, the slat angle is kept.
		Dialog b = sheet(rooms, "书房", "书房百叶帘");
		View bar = b.findViewById(R.id.vsb);
		// A y of 0 is the very top of the bar.
		touch(bar, bar.getWidth() / 2f, 0);
		await("raised", () -> "6400".equals(sta("7")));
	}
}
