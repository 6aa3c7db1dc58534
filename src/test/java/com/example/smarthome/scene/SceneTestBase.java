package com.example.smarthome.scene;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.scene.activity.SceneListActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import homeserver.HomeState;

/** Opens the scene screens from the home as a user does, and reads what they show. */
public abstract class SceneTestBase extends HomeTestBase {

	/** Signs in, taps the home's scene entry and waits for the scene list to load. */
	protected SceneListActivity openScenes() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_scenes).performClick();
		SceneListActivity list = next(home, SceneListActivity.class);
		await("the scene list", () -> !list.findViewById(R.id.lv_list).isShown() || rows(list, 0).size() > 0);
		return list;
	}

	/** The names shown in a tab of the scene list (0 active, 1 passive). */
	protected static List<String> rows(Activity list, int tab) {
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
		for (int i = 0; i < a.getCount(); i++) out.add(a.getView(i, null, lv).findViewById(id));
		return out;
	}

	protected static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		for (View v : rowViews(lv, id)) out.add(((TextView) v).getText().toString());
		return out;
	}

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
		EditText et = (EditText) ((LinearLayout) d.findViewById(R.id.ll_edit_content)).getChildAt(0);
		et.setText(text);
		d.findViewById(R.id.tv_edit_positive).performClick();
		return d;
	}

	protected static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	protected HomeState.Scene serverScene(String mc) {
		synchronized (server.state()) {
			for (HomeState.Scene s : server.state().gateways.get(0).scenes) if (s.mc.equals(mc)) return s;
		}
		return null;
	}
}
