package com.example.smarthome.scene;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.scene.activity.AddSceneActivity;
import com.example.smarthome.scene.activity.SceneListActivity;
import com.example.smarthome.scene.activity.SetDeviceBehaviorActivity;
import com.example.smarthome.scene.activity.StepListActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import homeserver.HomeState;

/** Opens the scene screens from the home as a user does, and reads what they show. */
public abstract class SceneTestBase extends HomeTestBase {

	/** Signs in, taps the home's scene entry and waits for the scene list to load. */
	protected SceneListActivity openScenes() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_scenes).performClick();
		SceneListActivity list = next(home, SceneListActivity.class);
		// The wait ends once the active tab has rows, or once lv_list is hidden, so a list that is
		// not shown cannot block it.
		await("the scene list", () -> !list.findViewById(R.id.lv_list).isShown() || rows(list, 0).size() > 0);
		return list;
	}

	/** The names shown in a tab of the scene list (0 active, 1 passive). */
	protected static List<String> rows(Activity list, int tab) {
		// Lists are gathered in layout order, and only the visible ones count. tab indexes these,
		// so a missing tab throws IndexOutOfBoundsException.
		List<ListView> views = new ArrayList<>();
		collect(list.getWindow().getDecorView(), views);
		List<ListView> shown = new ArrayList<>();
		for (ListView v : views) if (v.getVisibility() == View.VISIBLE) shown.add(v);
		return texts(shown.get(tab), R.id.tv_scene_name);
	}

	/** One view of each row of the list, found by id, as the rows are drawn. */
	protected static List<View> rowViews(ListView lv, int id) {
		List<View> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// A null convertView makes a fresh row for each position, so rows off screen are read too.
		// Clicks on these rows reach the listeners the adapter set.
		for (int i = 0; i < a.getCount(); i++) out.add(a.getView(i, null, lv).findViewById(id));
		return out;
	}

	protected static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		for (View v : rowViews(lv, id)) out.add(((TextView) v).getText().toString());
		return out;
	}

	/**
	 * Depth-first, parent before children, so lists come out in layout order.
	 */
	private static void collect(View v, List<ListView> out) {
		if (v instanceof ListView) out.add((ListView) v);
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Types text into the open edit dialog and taps its OK. */
	protected static Dialog typeInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The EditText is the first child of ll_edit_content.
		EditText et = (EditText) ((LinearLayout) d.findViewById(R.id.ll_edit_content)).getChildAt(0);
		et.setText(text);
		d.findViewById(R.id.tv_edit_positive).performClick();
		return d;
	}

	/** Opens a scene of the list for editing and waits for its steps. */
	protected AddSceneActivity editScene(String mc) throws Exception {
		SceneListActivity list = openScenes();
		// A name missing from the active tab is looked for in the passive tab.
		int tab = rows(list, 0).contains(mc) ? 0 : 1;
		List<ListView> lists = new ArrayList<>();
		collect(list.getWindow().getDecorView(), lists);
		// This count includes hidden lists. Each tab is taken to hold two, with the editable one
		// first, so tab 1's list is at index 2.
		ListView lv = lists.get(tab * 2);
		rowViews(lv, R.id.sl_item_edit).get(rows(list, tab).indexOf(mc)).performClick();
		AddSceneActivity add = next(list, AddSceneActivity.class);
		TextView count = add.findViewById(R.id.tv_scene_step);
		// The step count text is filled only after the scene's steps have loaded.
		await("the steps", () -> count.getText().length() > 0);
		return add;
	}

	/** Opens the step list of the scene being edited. */
	protected static StepListActivity steps(AddSceneActivity add) {
		add.findViewById(R.id.rl_scene_step).performClick();
		return next(add, StepListActivity.class);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	protected static void back(Activity parent, Activity child) {
		// Results are not delivered on their own here. The child must have finished before its
		// result is handed to the parent.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Confirms the steps, saves the scene and waits for the save to end. */
	protected static void save(AddSceneActivity add, StepListActivity steps) throws Exception {
		steps.findViewById(R.id.btn_ok).performClick();
		back(add, steps);
		add.findViewById(R.id.btn_ok).performClick();
		await("the save", add::isFinishing);
	}

	/** Taps a device of the room grids of the device-action screen. */
	protected static void pickDevice(Activity a, String devMc) {
		ListView lv = a.findViewById(R.id.lv_device_list);
		for (int g = 0; g < lv.getAdapter().getCount(); g++) {
			GridView grid = lv.getAdapter().getView(g, null, lv).findViewById(R.id.gv_item_list);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((Device) grid.getAdapter().getItem(i)).getDev_mc().equals(devMc)) {
					// The item is clicked with a null view, and position and id both set to i.
					grid.performItemClick(null, i, i);
					return;
				}
			}
		}
		// Fails if no room grid holds a device of that name.
		throw new AssertionError("no device " + devMc);
	}

	/** The step rows as shown: name and delay, and the conditions when there are any. */
	protected static List<String> stepRows(StepListActivity steps) {
		ListView lv = steps.findViewById(R.id.lv_step_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView cond = row.findViewById(R.id.tv_step_condition);
			// An example row is "客厅灯  开启 | 延时：无". A third part is added only while the condition
			// view is visible.
			out.add(((TextView) row.findViewById(R.id.tv_step_name)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.tv_step_delay)).getText()
					+ (cond.getVisibility() == View.VISIBLE ? " | " + cond.getText() : ""));
		}
		return out;
	}

	/** Taps a view of a step row. */
	protected static void tapStep(StepListActivity steps, int position, int id) {
		ListView lv = steps.findViewById(R.id.lv_step_list);
		rowViews(lv, id).get(position).performClick();
	}

	protected static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	protected HomeState.Scene serverScene(String mc) {
		synchronized (server.state()) {
			// Only gateway 0 is searched. Null means no scene has that name.
			for (HomeState.Scene s : server.state().gateways.get(0).scenes) if (s.mc.equals(mc)) return s;
		}
		return null;
	}
}
