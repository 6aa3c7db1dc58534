/*
 * Drives the scene editor: creating a new scene from the list, renaming and toggling an existing
 * one, and the checks that block saving without a name or leaving with unsaved changes. Each
 * change goes through the editor's views and dialogs, then the server's copy of the scene and a
 * freshly built scene list are checked.
 */
package com.example.smarthome.scene;

import android.view.KeyEvent;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.scene.activity.AddSceneActivity;
import com.example.smarthome.scene.activity.SceneListActivity;
import com.example.smarthome.scene.activity.StepListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import homeserver.HomeState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Creating a scene, editing one, and the checks of the scene screen. */
public class AddSceneTest extends SceneTestBase {

	@Test
	public void createsAScene() throws Exception {
		SceneListActivity list = openScenes();
		list.findViewById(R.id.btn_add).performClick();
		AddSceneActivity add = next(list, AddSceneActivity.class);
		add.findViewById(R.id.rl_scene_name).performClick();
		typeInDialog("观影");
		// One tap each flips the yxbz and push switches from the new scene's defaults.
		add.findViewById(R.id.iv_switch_yxbz).performClick();
		add.findViewById(R.id.iv_switch_push).performClick();
		add.findViewById(R.id.rl_scene_keyword).performClick();
		typeInDialog("看电影");
		StepListActivity steps = steps(add);
		// Adds a single exit step through the step list before saving.
		steps.findViewById(R.id.ll_exit).performClick();
		save(add, steps);

		HomeState.Scene s = serverScene("观影");
		synchronized (server.state()) {
			// Fields are read under the state's monitor, which is held again for the command check
			// just below.
			assertEquals(Arrays.asList("0", "1", "看电影", 1), Arrays.asList(s.yxbz, s.is_push, s.keyword, s.steps.size()));
			// The command is the failure message, so a mismatch shows the whole step.
			assertTrue(s.steps.get(0).cmd, s.steps.get(0).cmd.contains("\"type\":\"EXIT\""));
		}
		SceneListActivity again = Robolectric.buildActivity(SceneListActivity.class).setup().get();
		// A scene with yxbz "0" lists on tab 1, so the new scene joins 起夜 there.
		await("the list", () -> rows(again, 1).size() == 2);
		assertEquals(Arrays.asList("观影", "起夜"), rows(again, 1));
	}

	@Test
	public void editsAScene() throws Exception {
		AddSceneActivity add = editScene("回家");
		// The step count label shows the three steps 回家 already has.
		assertEquals("3" + add.getString(R.string.step), ((TextView) add.findViewById(R.id.tv_scene_step)).getText().toString());
		add.findViewById(R.id.rl_scene_name).performClick();
		typeInDialog("到家");
		add.findViewById(R.id.iv_switch_yxbz).performClick();
		add.findViewById(R.id.btn_ok).performClick();
		await("the save", add::isFinishing);

		HomeState.Scene s = serverScene("到家");
		synchronized (server.state()) {
			// The scene keeps its id "1" and its three steps across the rename.
			assertEquals(Arrays.asList("1", "0", 3), Arrays.asList(s.sce_id, s.yxbz, s.steps.size()));
		}
		SceneListActivity again = Robolectric.buildActivity(SceneListActivity.class).setup().get();
		await("the list", () -> rows(again, 1).size() == 2);
		// With yxbz now "0", 到家 leaves tab 0, leaving only 离家.
		assertEquals(Arrays.asList("离家"), rows(again, 0));
	}

	@Test
	public void refusesASceneWithoutAName() throws Exception {
		SceneListActivity list = openScenes();
		list.findViewById(R.id.btn_add).performClick();
		AddSceneActivity add = next(list, AddSceneActivity.class);
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals(add.getString(R.string.input_scene_name), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.rl_scene_name).performClick();
		// An empty name is refused with a toast while the name dialog stays open.
		typeInDialog("");
		assertEquals(add.getString(R.string.you_have_not_entered_any_content), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		synchronized (server.state()) {
			// Nothing reached the server, which still holds its three seeded scenes.
			assertEquals(3, server.state().gateways.get(0).scenes.size());
		}
		// leaving with a change asks first
		add.findViewById(R.id.iv_switch_push).performClick();
		// Only after a change does the back button ask before leaving.
		add.findViewById(R.id.btn_back).performClick();
		assertEquals(add.getString(R.string.exit_without_saving),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_title)).getText().toString());
		assertFalse(add.isFinishing());
	}

	/** The user changes a scene being edited and presses the back key: the confirm dialog shows and the screen stays. */
	@Test
	public void asksBeforeLeavingOnTheBackKey() throws Exception {
		AddSceneActivity add = editScene("回家");
		add.findViewById(R.id.iv_switch_push).performClick();
		// Both halves of the key press are sent, as a real back press delivers them.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(add.getString(R.string.exit_without_saving),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sta_title)).getText().toString());
		assertFalse("the screen finished behind the dialog", add.isFinishing());
	}
}
