/*
 * Drives the scene trigger screens: setting a trigger from a device state, removing one from the
 * trigger list, refusing a state another scene already uses, refusing a seventh trigger, and
 * reopening a door lock trigger. Results are read in two places. One is the summary text on the
 * scene editor, a count followed by the R.string.a suffix. The other is tg_dev, the JSON array of
 * mac, port and sta entries the fake server stores for the scene, read under the server state's
 * lock. Saving is asynchronous, so tests wait for the editor to finish before reading the server.
 */
package com.example.smarthome.scene;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.scene.activity.AddSceneActivity;
import com.example.smarthome.scene.activity.SetTriggerActivity;
import com.example.smarthome.scene.activity.TriggerListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Triggers of a scene, and their checks. */
public class TriggerTest extends SceneTestBase {

	/**
	 * Taps the given state row in the latest dialog, then that dialog's tv_cancle button. The
	 * tests rely on the chosen state being kept after the second tap, as the saved sta in
	 * setsATrigger shows.
	 */
	private static void choose(int box) {
		tapInDialog(box);
		tapInDialog(R.id.tv_cancle);
	}

	@Test
	public void setsATrigger() throws Exception {
		AddSceneActivity add = editScene("回家");
		// 回家 has no trigger yet, so this entry opens the trigger setter directly.
		add.findViewById(R.id.rl_scene_trigger).performClick();
		SetTriggerActivity set = next(add, SetTriggerActivity.class);
		pickDevice(set, "客厅窗帘");
		choose(R.id.rl_close);
		set.findViewById(R.id.btn_ok).performClick();
		back(add, set);
		// One trigger gives "1" followed by the R.string.a suffix.
		assertEquals("1" + add.getString(R.string.a), ((TextView) add.findViewById(R.id.tv_scene_trigger)).getText().toString());
		add.findViewById(R.id.btn_ok).performClick();
		await("the save", add::isFinishing);
		synchronized (server.state()) {
			// The close state is stored as sta "00" together with the curtain's mac and port.
			assertEquals("[{\"mac\":\"00124b0001a2b304\",\"port\":\"01\",\"sta\":\"00\"}]", serverScene("回家").tg_dev);
		}
	}

	@Test
	public void removesATrigger() throws Exception {
		AddSceneActivity add = editScene("起夜");
		// 起夜 already has a trigger, so the same entry opens the trigger list instead of the
		// setter.
		add.findViewById(R.id.rl_scene_trigger).performClick();
		TriggerListActivity list = next(add, TriggerListActivity.class);
		ListView lv = list.findViewById(R.id.lv_trigger_list);
		assertEquals(Arrays.asList("人体感应"), texts(lv, R.id.tv_name));
		rowViews(lv, R.id.sl_item_delete).get(0).performClick();
		// Leaving through back keeps the removal; the editor then saves an empty array.
		list.findViewById(R.id.btn_back).performClick();
		back(add, list);
		add.findViewById(R.id.btn_ok).performClick();
		await("the save", add::isFinishing);
		synchronized (server.state()) {
			assertEquals("[]", serverScene("起夜").tg_dev);
		}
	}

	@Test
	public void refusesAUsedStateAndASeventhTrigger() throws Exception {
		AddSceneActivity add = editScene("回家");
		add.findViewById(R.id.rl_scene_trigger).performClick();
		SetTriggerActivity set = next(add, SetTriggerActivity.class);
		// 起夜 starts on someone in the room already
		pickDevice(set, "人体感应");
		// The open state of 人体感应 is refused with an alert, because another scene uses it.
		choose(R.id.rl_open);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(set.getString(R.string.trigger_already_exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Six devices, the first being 人体感应 again with its close state, which is accepted since
		// only the open state was taken.
		for (String d : new String[] {"人体感应", "客厅灯", "走廊灯", "氛围灯", "客厅窗帘", "客厅开合帘"}) {
			pickDevice(set, d);
			choose(R.id.rl_close);
		}
		// Picking a seventh device only shows a toast, and the count stays at six.
		pickDevice(set, "客厅温控器");
		assertEquals(set.getString(R.string.six_trigger_most), ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.btn_ok).performClick();
		back(add, set);
		assertEquals("6" + add.getString(R.string.a), ((TextView) add.findViewById(R.id.tv_scene_trigger)).getText().toString());
	}

	/** The user sets the door lock to trigger on fingerprint 12, then opens it again: it shows 12. */
	@Test
	public void reopensALockTriggerWithAShortFingerprintId() throws Exception {
		AddSceneActivity add = editScene("回家");
		add.findViewById(R.id.rl_scene_trigger).performClick();
		SetTriggerActivity set = next(add, SetTriggerActivity.class);
		pickDevice(set, "入户门锁");
		// The fingerprint option asks for ids in a dialog with a text field.
		tapInDialog(R.id.ll_fingerprint);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_fingerprint)).setText("12");
		tapInDialog(R.id.btn_ok);
		pickDevice(set, "入户门锁");
		// On reopening, the stored id comes back with a "、" separator after it, as the field shows
		// "12、".
		assertEquals("12、", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_fingerprint)).getText().toString());
		set.findViewById(R.id.btn_ok).performClick();
		back(add, set);
		assertEquals("1" + add.getString(R.string.a), ((TextView) add.findViewById(R.id.tv_scene_trigger)).getText().toString());
	}
}
