/*
 * Checks the scene list: scenes split into an active tab 0 and a passive tab 1, deletion confirmed
 * through a dialog and shown by a toast, and a pick mode started with "isChose" that returns the
 * tapped scene's id and name as the result.
 */
package com.example.smarthome.scene;

import android.content.Intent;
import android.widget.ListView;

import com.example.smarthome.R;
import com.example.smarthome.scene.activity.AddSceneActivity;
import com.example.smarthome.scene.activity.SceneListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The scene list: listing, deleting and choosing a scene. */
public class SceneListTest extends SceneTestBase {

	@Test
	public void listsActiveAndPassiveScenes() throws Exception {
		SceneListActivity list = openScenes();
		assertEquals(Arrays.asList("回家", "离家"), rows(list, 0));
		assertEquals(Arrays.asList("起夜"), rows(list, 1));
	}

	@Test
	public void deletesAScene() throws Exception {
		SceneListActivity list = openScenes();
		ListView lv = list.findViewById(R.id.lv_list);
		// The delete control of the second row, 离家.
		rowViews(lv, R.id.sl_item_delete).get(1).performClick();
		tapInDialog(R.id.tv_sta_positive);
		// The toast appears only after the server answers the delete.
		await("the delete", () -> ShadowToast.getLatestToast() != null);
		assertEquals(list.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// The scene is gone from the server as well as from the list.
		assertNull(serverScene("离家"));
		assertEquals(Arrays.asList("回家"), rows(list, 0));
	}

	@Test
	public void choosesASceneForTheTimerEditor() throws Exception {
		signIn();
		// as the timer editor starts it, with the scene chosen so far
		Intent intent = new Intent().putExtra("isChose", true).putExtra("sce_id", "1").putExtra("sce_mc", "回家");
		SceneListActivity list = Robolectric.buildActivity(SceneListActivity.class,
				intent.setClassName("com.example.smarthome", SceneListActivity.class.getName())).setup().get();
		ListView lv = list.findViewById(R.id.lv_normal_list);
		await("the scenes", () -> lv.getAdapter().getCount() == 2);
		// In pick mode the plain lists are shown and the swipe-to-delete list is hidden.
		assertFalse(list.findViewById(R.id.lv_list).isShown());
		// The passive tab's list sits inside the pager's second child.
		ListView passive = (ListView) ((android.view.ViewGroup) list.findViewById(R.id.vp_scene_list)).getChildAt(1)
				.findViewById(R.id.lv_normal_list);
		passive.performItemClick(null, 0, 0);
		// Leaving with back returns result code 1 carrying the picked scene, 起夜 with id "3".
		list.onBackPressed();
		assertEquals(1, shadowOf(list).getResultCode());
		assertEquals("3", shadowOf(list).getResultIntent().getStringExtra("sce_id"));
		assertEquals("起夜", shadowOf(list).getResultIntent().getStringExtra("sce_mc"));
	}
}
