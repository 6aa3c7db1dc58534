/*
 * Exercises the music box player under Robolectric by signing in, tapping the home's music entry
 * and waiting for the loading dialog to close. Each test then works the player's views and checks
 * both the screen and the status map the server keeps for each box. Commands reach the box
 * asynchronously, so assertions on a box poll with await until both the status map and the screen
 * agree. Helpers find song rows by walking a tab's view tree and read each box's status as a
 * copied snapshot.
 */
package com.example.smarthome.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.utils.SharedPreferencesUtils;
import com.example.smarthome.music.activity.ChoseMusicBoxActivity;
import com.example.smarthome.music.activity.MusicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music box player reached from the home's music entry, against the stand-in's boxes. */
public class MusicTest extends HomeTestBase {
	/**
	 * Keys of the two boxes in the gateway's music map. The home opens BOX first, and the chooser
	 * offers BOX2 as the other box.
	 */
	private static final String BOX = "00124b0001a2b311", BOX2 = "00124b0001a2b351";

	@Test
	public void opensTheBoxPlayerFromTheHome() throws Exception {
		MusicListActivity player = openPlayer(signIn());
		assertEquals("背景音乐", text(player, R.id.tv_title));
		assertEquals("晴天", text(player, R.id.tv_musci_title));
		assertEquals(30, ((SeekBar) player.findViewById(R.id.sb_music_vol)).getProgress());
		assertEquals(player.getString(R.string.playmode_order), modeLabel(player));
		// Tab 3 is the favourites list that the later tests tap into.
		assertEquals(4, ((TabLayout) player.findViewById(R.id.tab_title)).getTabCount());
		// Each list of the box (home.json) shows in its tab, all songs of each first-letter group.
		assertEquals("[七里香, 晴天, 稻香]", songs(player, 0).keySet().toString());
		// Only the row of the song the box reports as current shows the playing mark.
		assertEquals(View.VISIBLE, songs(player, 0).get("晴天").findViewById(R.id.iv_playing).getVisibility());
		assertEquals(View.GONE, songs(player, 0).get("七里香").findViewById(R.id.iv_playing).getVisibility());
		assertEquals("[夜曲]", songs(player, 1).keySet().toString());
		// Touching a letter of the A-Z bar ("#", A..Z) shows it big over the list.
		View bar = page(player, 0).findViewById(R.id.letter_view);
		// The bar holds 27 equal cells, "#" at index 0 and A to Z at 1 to 26, inside its padding.
		// 17.5 cells down lands in the middle of cell 17, which is Q.
		float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 17.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		boolean shown = false;
		// The big letter is a view added to the window manager, not to the activity's tree, so it
		// is searched for among the window's views.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(player.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			shown |= v instanceof TextView && v.getVisibility() == View.VISIBLE && "Q".equals(((TextView) v).getText().toString());
		}
		assertTrue(shown);

		// Without a box the player closes at once.
		assertTrue(Robolectric.buildActivity(MusicListActivity.class).setup().get().isFinishing());
	}

	@Test
	public void playsTheTappedSongFromItsList() throws Exception {
		MusicListActivity player = openPlayer(signIn());
		// The second song of a letter group, from the local list.
		tapSong(player, 0, "七里香");
		// Both the box's musicid and the title must change, because the command reaches the server
		// and returns asynchronously.
		await("七里香 playing", () -> "3".equals(box(BOX).get("musicid")) && "七里香".equals(text(player, R.id.tv_musci_title)));
		assertEquals("1", box(BOX).get("playing"));
		// "0" is the source flag for a local list, and "6" is the flag for a favourite.
		assertEquals("0", box(BOX).get("ex_FlagLocal"));
		assertEquals(View.VISIBLE, songs(player, 0).get("七里香").findViewById(R.id.iv_playing).getVisibility());
		assertEquals(R.drawable.music_pause, background(player, R.id.iv_music_play));

		// A favourite plays from the favourites store ("doc"), and the player stays on that tab.
		tapSong(player, 3, "稻香");
		await("the favourite playing", () -> "6".equals(box(BOX).get("ex_FlagLocal")) && "稻香".equals(text(player, R.id.tv_musci_title)));
		assertEquals("2", box(BOX).get("musicid"));
		assertEquals(3, ((ViewPager) player.findViewById(R.id.vp_music_list)).getCurrentItem());
	}

	@Test
	public void controlsPlaybackVolumeModeAndSource() throws Exception {
		MusicListActivity player = openPlayer(signIn());
		View play = player.findViewById(R.id.iv_music_play);
		play.performClick();
		// Each tap toggles playing, and the button background follows the box's state rather than
		// the tap alone.
		await("playing", () -> "1".equals(box(BOX).get("playing")) && background(player, R.id.iv_music_play) == R.drawable.music_pause);
		play.performClick();
		await("stopped", () -> "0".equals(box(BOX).get("playing")) && background(player, R.id.iv_music_play) == R.drawable.music_play);

		// In order mode the list steps to the next song; in random mode the box picks it.
		fling(player, 10, 200);
		// The swipe runs from x 10 to 200. In order mode that steps from 晴天 (id 1) to the next
		// song in the list, 稻香 (id 2).
		await("the next song", () -> "2".equals(box(BOX).get("musicid")) && "稻香".equals(text(player, R.id.tv_musci_title)));
		player.findViewById(R.id.ll_playmode).performClick();
		await("random mode", () -> "1".equals(box(BOX).get("ex_PlayMode")));
		assertEquals(player.getString(R.string.playmode_random), modeLabel(player));
		// The reverse swipe asks for the previous song. In random mode the box picks it and
		// reports it back.
		fling(player, 200, 10);
		await("the previous song", () -> "1".equals(box(BOX).get("musicid")) && "晴天".equals(text(player, R.id.tv_musci_title)));

		// The volume is sent when the drag ends; its value shows while dragging.
		SeekBar vol = player.findViewById(R.id.sb_music_vol);
		// Takes the listener from the shadow so the drag start and end can be fired directly
		// around setProgress.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(vol).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(vol);
		vol.setProgress(75);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_vol_tips).getVisibility());
		assertEquals("75", text(player, R.id.tv_music_vol));
		// Mid-drag nothing has been sent yet, so the box still holds its starting volume of 30.
		assertEquals("30", box(BOX).get("ex_VolumeCur"));
		drag.onStopTrackingTouch(vol);
		await("volume 75", () -> "75".equals(box(BOX).get("ex_VolumeCur")));
		// Advances the main looper's clock so the delayed hiding of the volume tip runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, player.findViewById(R.id.rl_vol_tips).getVisibility());

		// Input sources from the more menu; the chosen one is highlighted.
		player.findViewById(R.id.iv_more).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_more).getVisibility());
		int[] views = {R.id.tv_blue, R.id.tv_aux, R.id.tv_dlna};
		// Each flag is paired by index with the source view whose tap should set it.
		String[] flags = {"5", "3", "4"};
		for (int i = 0; i < views.length; i++) {
			final String flag = flags[i];
			final TextView source = player.findViewById(views[i]);
			source.performClick();
			await("source " + flag, () -> flag.equals(box(BOX).get("ex_FlagLocal"))
					&& source.getCurrentTextColor() == Color.parseColor("#00a8ff"));
			for (int other : views) {
				if (other != views[i]) assertEquals(Color.WHITE, ((TextView) player.findViewById(other)).getCurrentTextColor());
			}
		}
	}

	@Test
	public void searchesAllListsAndPlaysAResult() throws Exception {
		MusicListActivity player = openPlayer(signIn());
		View panel = player.findViewById(R.id.ll_search_music);
		player.findViewById(R.id.iv_music_search).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Back closes the panel and keeps the player.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(player.isFinishing());

		player.findViewById(R.id.iv_music_search).performClick();
		EditText keyword = player.findViewById(R.id.et_search_keyword);
		ListView results = player.findViewById(R.id.lv_search_result);
		keyword.setText("香");
		// Idling lets the text watcher filter the lists before the results are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Local and favourite lists both hold 稻香.
		assertEquals("[稻香, 七里香, 稻香]", shown(results).toString());
		keyword.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		// An empty keyword empties the results rather than listing everything.
		assertEquals(0, results.getCount());
		keyword.setText("香");
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 is the favourites' 稻香, so the play goes out with flag "6".
		results.performItemClick(results.getChildAt(2), 2, 2);
		assertEquals(View.GONE, panel.getVisibility());
		await("the favourite playing", () -> "6".equals(box(BOX).get("ex_FlagLocal")) && "稻香".equals(text(player, R.id.tv_musci_title)));
		assertEquals("2", box(BOX).get("musicid"));
	}

	@Test
	public void switchesToAnotherBoxAndKeepsIt() throws Exception {
		MainActivity home = signIn();
		MusicListActivity player = openPlayer(home);
		player.findViewById(R.id.btn_chose).performClick();
		// The request intent is kept so the chooser's result can be handed back to the player with
		// receiveResult.
		Intent asked = shadowOf(player).peekNextStartedActivityForResult().intent;
		ChoseMusicBoxActivity chooser = next(player, ChoseMusicBoxActivity.class);
		GridView grid = chooser.findViewById(R.id.gv_device);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[背景音乐, 主卧音乐]", shown(grid).toString());
		// The current box is no choice.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertFalse(chooser.isFinishing());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(chooser.isFinishing());
		assertEquals(1, shadowOf(chooser).getResultCode());

		// Delivering result code 1 with the chooser's intent makes the player reload for the other
		// box, hence the second awaitLoaded.
		shadowOf(player).receiveResult(asked, 1, shadowOf(chooser).getResultIntent());
		awaitLoaded();
		assertEquals("主卧音乐", text(player, R.id.tv_title));
		assertEquals("Yesterday", text(player, R.id.tv_musci_title));
		assertEquals(60, ((SeekBar) player.findViewById(R.id.sb_music_vol)).getProgress());
		assertEquals(player.getString(R.string.playmode_circle), modeLabel(player));
		// The player reflects BOX2's own status: title, volume 60, circle mode and its starting
		// tab.
		assertEquals(2, ((ViewPager) player.findViewById(R.id.vp_music_list)).getCurrentItem());
		assertEquals("[青花瓷]", songs(player, 0).keySet().toString());
		// The player now drives the chosen box.
		player.findViewById(R.id.iv_music_play).performClick();
		// The play button toggles BOX2's playing flag, not BOX's.
		await("box 2 stopped", () -> "0".equals(box(BOX2).get("playing")));

		// The choice is kept for this gateway: the home's music entry opens it next time.
		String gw = MyApplication.getInstance().getGw_mac();
		// The choice is stored in the "SmartHomeVer" preferences under the gateway's mac, with the
		// box mac as the value.
		assertEquals(BOX2, new SharedPreferencesUtils(home, "SmartHomeVer").getString(gw, null));
		home.findViewById(R.id.tv_music).performClick();
		assertEquals(BOX2, shadowOf(home).getNextStartedActivity().getStringExtra("mac"));
	}

	/** The user pages to the last tab and back to the first: the window holds one letter overlay a list at most. */
	@Test
	public void pagingLeavesNoStaleOverlays() throws Exception {
		MusicListActivity player = openPlayer(signIn());
		// Visits every tab and returns, so each list's page is created and reattached at least
		// once.
		for (int tab : new int[] {1, 2, 3, 2, 1, 0}) page(player, tab);
		int overlays = 0;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(player.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof TextView) overlays++;
		}
		// Each list may own one letter overlay, so the window's text views are bounded by the
		// adapter's page count.
		int lists = ((ViewPager) player.findViewById(R.id.vp_music_list)).getAdapter().getCount();
		assertTrue(overlays + " overlays for " + lists + " lists", overlays <= lists);
	}

	// ------------------------------------------------------------------ helpers

	/** Taps the home's music entry and waits until the player has its lists and the box's status. */
	private MusicListActivity openPlayer(MainActivity home) throws Exception {
		// The new player is read with next, and only then is the loading dialog awaited.
		home.findViewById(R.id.tv_music).performClick();
		MusicListActivity player = next(home, MusicListActivity.class);
		awaitLoaded();
		return player;
	}

	private static void awaitLoaded() throws Exception {
		// Must run right after the launch, while the latest dialog is still the loading one. A
		// later dialog would be awaited instead.
		Dialog loading = ShadowDialog.getLatestDialog();
		await("the music lists", () -> !loading.isShowing());
	}

	private Map<String, String> box(String mac) {
		// Copies the status while holding the state's monitor, so the returned map does not change
		// under the assertions.
		synchronized (server.state()) {
			return new HashMap<>(server.state().gateways.get(0).music.get(mac).status);
		}
	}

	private static String text(MusicListActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static String modeLabel(MusicListActivity player) {
		// The mode label is the second child of the play mode row.
		return ((TextView) ((ViewGroup) player.findViewById(R.id.ll_playmode)).getChildAt(1)).getText().toString();
	}

	private static int background(MusicListActivity player, int id) {
		// Compares the resource id the background drawable was created from, not the drawable
		// object.
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The view of a tab's song list. */
	private static View page(MusicListActivity player, int tab) {
		ViewPager pager = player.findViewById(R.id.vp_music_list);
		((TabLayout) player.findViewById(R.id.tab_title)).getTabAt(tab).select();
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	/** The song rows a tab shows, by name (sorted). */
	private static Map<String, View> songs(MusicListActivity player, int tab) {
		// A TreeMap keeps rows sorted by name, which gives the keySet strings a fixed order.
		// Duplicate names keep the last row found.
		Map<String, View> rows = new TreeMap<>();
		collect(page(player, tab), rows);
		return rows;
	}

	private static void collect(View v, Map<String, View> rows) {
		if (v.getId() == R.id.tv_music_name) {
			View row = v;
			while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
			rows.put(((TextView) v).getText().toString(), row);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), rows);
		}
	}

	private static void tapSong(MusicListActivity player, int tab, String name) {
		View row = songs(player, tab).get(name);
		ListView list = (ListView) row.getParent();
		// The position comes from the list itself, so the tap lands on the right item even inside
		// letter groups.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The texts an adapter view shows, row by row. */
	private static List<String> shown(AdapterView<?> list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Song rows name themselves in tv_music_name, and the chooser's tiles use tv_name.
			View name = row.findViewById(R.id.tv_music_name) != null ? row.findViewById(R.id.tv_music_name) : row.findViewById(R.id.tv_name);
			texts.add(((TextView) name).getText().toString());
		}
		return texts;
	}

	/** Swipes across the now-playing bar from x1 to x2. */
	private static void fling(MusicListActivity player, float x1, float x2) {
		View bar = player.findViewById(R.id.ll_playing_music);
		// Down at x1, a move at the midpoint and up at x2, 20 ms in all at a fixed height, which
		// reads as a quick horizontal swipe.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 20, 0));
	}
}
