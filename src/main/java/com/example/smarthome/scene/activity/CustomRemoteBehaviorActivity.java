/*
 * Lets the user choose one learned key of a custom IR remote as a scene step. onCreate reads the
 * device extras, wires the grid to keyList through CustomButtonAdapter, fills the load URL and
 * starts LoadDataTask, which fetches the keys off the UI thread and refills keyList when it
 * completes. Tapping a key marks it as selected in the adapter and builds set_sta and note through
 * getModel. The save button returns them, or asks whether to leave when no key was tapped.
 */
package com.example.smarthome.scene.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.adapter.CustomButtonAdapter;
import com.example.smarthome.device.entity.HWKeyCode;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Picks one key of a custom IR remote (HW_ZDY) as a scene behaviour. Same extras as
 * RemoteBehaviorActivity ("dev_id", "dev_mc", "dev_type", "lid") and the same result: code 1 with
 * "sta" (the key command) and "note" (display text). The remote has no fixed keys, so the learned
 * keys are listed in a grid under their own names.
 */
public class CustomRemoteBehaviorActivity extends BaseActivity {

	/**
	 * dev_id goes into every command, and it replaces [lid] in the load URL when lid is all zeros.
	 */
	private String dev_id;
	private String dev_mc;
	private String lid;
	private String dev_type;
	/**
	 * Command template filled by getModel, the same as RemoteBehaviorActivity's.
	 */
	private String sta_model = "0014[sta][dev_id][lid][hw_key]";
	/**
	 * set_sta stays null until a key is tapped; btn_ok uses that null to ask before leaving
	 * without a choice.
	 */
	private String set_sta;
	private String note;

	private ImageView btn_back;
	private ImageView btn_ok;
	private TextView name;
	private TextView tv_tips;
	private GridView gv_button;

	/**
	 * keyList is the adapter's own list: the load task clears and refills it in place rather than
	 * replacing it.
	 */
	private List<HWKeyCode> keyList;
	private CustomButtonAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_remote_behavior);
		Intent intent = getIntent();
		dev_id = intent.getStringExtra("dev_id");
		dev_mc = intent.getStringExtra("dev_mc");
		lid = intent.getStringExtra("lid");
		dev_type = intent.getStringExtra("dev_type");

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
		name = (TextView) findViewById(R.id.name);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		gv_button = (GridView) findViewById(R.id.gv_button);

		name.setText(dev_mc);
		btn_ok.setImageResource(R.drawable.save_icon);
		btn_back.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);

		keyList = new ArrayList<>();
		adapter = new CustomButtonAdapter(this, keyList, false);
		gv_button.setAdapter(adapter);
		gv_button.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HWKeyCode key = keyList.get(position);
				adapter.setSelectKey(key.getKey());
				adapter.notifyDataSetChanged();
				// Each tap overwrites the previous choice, so only the last key tapped is
				// returned.
				set_sta = getModel("0000", key.getKey());
				// For a key named Power, note becomes "[Power] " followed by the button string.
				note = "[" + key.getKey_name() + "] " + getString(R.string.button);
			}
		});

		String url = HttpInterfaces.api_sel_user_code;
		url = url.replace("[type]", dev_type);
		// As in RemoteBehaviorActivity, a lid of all zeros means the codes are stored under the
		// device id.
		if (lid.equals("00000000")) {
			url = url.replace("[lid]", dev_id);
		} else {
			url = url.replace("[lid]", lid);
		}
		// Runs on the thread pool rather than AsyncTask's default serial executor, so it is not
		// queued behind other tasks.
		new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				if (set_sta == null) {
					new StaDialog.Builder(CustomRemoteBehaviorActivity.this).setTitle(R.string.you_have_not_select_any_button).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Leaving without a choice finishes with no result set.
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						// Answering no keeps the screen open for another choice.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("sta", set_sta);
					intent.putExtra("note", note);
					setResult(1, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fills the command template: dev_id left-padded to 8 characters, key right-padded with '*' to
	 * 20 characters.
	 */
	public String getModel(String sta, String key) {
		// With sta "0000", dev_id "1234" and key "k1", the result is "0014" + "0000" + "00001234"
		// + lid + "k1" followed by 18 '*'. A dev_id longer than 8 keeps its last 8 characters, and
		// a key longer than 20 is cut to its first 20.
		String str = sta_model.replace("[sta]", sta);
		str = str.replace("[lid]", lid);
		String dev_id_8 = "00000000" + dev_id;
		dev_id_8 = dev_id_8.substring(dev_id_8.length() - 8, dev_id_8.length());
		str = str.replace("[dev_id]", dev_id_8);
		return str.replace("[hw_key]", (key + "********************").subSequence(0, 20));
	}

	/**
	 * Loads the learned keys of this remote; every key the server returns has a code, so all of
	 * them are shown as learned, in key order.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, List<HWKeyCode>> {

		private ProgressDialog pDialog;

		public LoadDataTask() {
			// Built in the constructor, which runs on the UI thread in onCreate, and shown in
			// onPreExecute.
			pDialog = new ProgressDialog(CustomRemoteBehaviorActivity.this);
			pDialog.setTitle(R.string.loading);
			pDialog.setMessage(getString(R.string.loading_tips));
			pDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected List<HWKeyCode> doInBackground(String... params) {
			List<HWKeyCode> keys = new ArrayList<>();
			try {
				// A blocking request, which is acceptable here only because doInBackground runs
				// off the UI thread.
				String jsonString = OkHttpUtils.get().url(params[0]).build().execute().body().string();
				List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString, new String[]{"key", "key_name"}, "result");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					// Rows without a key are skipped; a missing key_name falls back to the key
					// itself.
					if (map.get("key") == null) {
						continue;
					}
					String key = map.get("key").toString();
					String key_name = map.get("key_name") == null ? key : map.get("key_name").toString();
					keys.add(new HWKeyCode(key, key_name, true));
				}
			} catch (IOException e) {
				e.printStackTrace();
				// null tells onPostExecute that the load failed, so the current list is kept.
				return null;
			}
			Collections.sort(keys);
			return keys;
		}

		@Override
		protected void onPostExecute(List<HWKeyCode> result) {
			super.onPostExecute(result);
			if (result != null) {
				keyList.clear();
				keyList.addAll(result);
				adapter.notifyDataSetChanged();
			}
			// The tips show whenever the list is empty, including after a failed first load.
			tv_tips.setVisibility(keyList.isEmpty() ? View.VISIBLE : View.GONE);
			pDialog.dismiss();
		}
	}
}
