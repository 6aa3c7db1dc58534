/*
 * Shows an on-screen remote for one device so the user can pick a single button and get back a
 * command string for it. onCreate reads the device extras and starts LoadDataTask, which fetches
 * the learned keys into keyMap; initLayout then paints each button as learned (state 3) or not
 * learned (state 1). The shared click listener moves the highlight (state 2) through cur_id,
 * builds the command with getModel into set_sta and builds a label into note. The save button
 * returns both as extras, and set_sta stays null until some remote button has been tapped.
 */
package com.example.smarthome.scene.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.StaDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteBehaviorActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_learn);
		Intent intent = getIntent();
		// The extras dev_id, lid and dev_type are used to build the query URL and the command
		// template, and dev_mc becomes the title text.
		dev_id = intent.getStringExtra("dev_id");
		dev_mc = intent.getStringExtra("dev_mc");
		lid = intent.getStringExtra("lid");
		dev_type = intent.getStringExtra("dev_type");
		// keyMap must exist before the task starts, because doInBackground fills it and
		// isSetted/getKeyName read it.
		keyMap = new HashMap<>();
		// Views must be bound before setListener and before the title and save icon are set, or
		// these calls would hit null fields.
		myFindViewById();
		setListener();
		name.setText(dev_mc);
		btn_ok.setImageResource(R.drawable.save_icon);
		String url = HttpInterfaces.api_sel_user_code;
		url = url.replace("[type]", dev_type);
		// When lid equals that literal, dev_id fills the [lid] slot of the URL. Otherwise lid
		// itself fills it, and [type] always takes dev_type.
		if (lid.equals("00000000")) {
			url = url.replace("[lid]", dev_id);
		} else {
			url = url.replace("[lid]", lid);
		}
		new LoadDataTask().execute(url);
	}

	private void myFindViewById() {
		name = (TextView) findViewById(R.id.name);
		learn_switch = (ImageView) findViewById(R.id.learn_switch);
		learn_home = (ImageView) findViewById(R.id.learn_home);
		learn_menu = (ImageView) findViewById(R.id.learn_menu);
		learn_back = (ImageView) findViewById(R.id.learn_back);

		learn_vol_add = (ImageView) findViewById(R.id.learn_vol_add);
		learn_vol_sub = (ImageView) findViewById(R.id.learn_vol_sub);

		learn_up = (ImageView) findViewById(R.id.learn_up);
		learn_down = (ImageView) findViewById(R.id.learn_down);
		learn_left = (ImageView) findViewById(R.id.learn_left);
		learn_right = (ImageView) findViewById(R.id.learn_right);
		learn_ok = (ImageView) findViewById(R.id.learn_ok);

		learn_btn_1 = (TextView) findViewById(R.id.learn_btn_1);
		learn_btn_2 = (TextView) findViewById(R.id.learn_btn_2);
		learn_btn_3 = (TextView) findViewById(R.id.learn_btn_3);
		learn_btn_4 = (TextView) findViewById(R.id.learn_btn_4);
		learn_btn_5 = (TextView) findViewById(R.id.learn_btn_5);

		learn_num_1 = (TextView) findViewById(R.id.learn_num_1);
		learn_num_2 = (TextView) findViewById(R.id.learn_num_2);
		learn_num_3 = (TextView) findViewById(R.id.learn_num_3);
		learn_num_4 = (TextView) findViewById(R.id.learn_num_4);
		learn_num_5 = (TextView) findViewById(R.id.learn_num_5);
		learn_num_6 = (TextView) findViewById(R.id.learn_num_6);
		learn_num_7 = (TextView) findViewById(R.id.learn_num_7);
		learn_num_8 = (TextView) findViewById(R.id.learn_num_8);
		learn_num_9 = (TextView) findViewById(R.id.learn_num_9);
		learn_num_0 = (TextView) findViewById(R.id.learn_num_0);
		learn_num_channel = (TextView) findViewById(R.id.learn_num_channel);
		learn_num_vedio = (TextView) findViewById(R.id.learn_num_vedio);
		
		// buttom_list is only the set that initLayout repaints after loading. learn_btn_num is not
		// in it, so it keeps its layout background.
		buttom_list = new ArrayList<>();
		buttom_list.add(learn_switch);
		buttom_list.add(learn_home);
		buttom_list.add(learn_menu);
		buttom_list.add(learn_back);
		buttom_list.add(learn_up);
		buttom_list.add(learn_down);
		buttom_list.add(learn_left);
		buttom_list.add(learn_right);
		buttom_list.add(learn_ok);
		buttom_list.add(learn_vol_add);
		buttom_list.add(learn_vol_sub);
		buttom_list.add(learn_btn_1);
		buttom_list.add(learn_btn_2);
		buttom_list.add(learn_btn_3);
		buttom_list.add(learn_btn_4);
		buttom_list.add(learn_btn_5);
		buttom_list.add(learn_num_0);
		buttom_list.add(learn_num_1);
		buttom_list.add(learn_num_2);
		buttom_list.add(learn_num_3);
		buttom_list.add(learn_num_4);
		buttom_list.add(learn_num_5);
		buttom_list.add(learn_num_6);
		buttom_list.add(learn_num_7);
		buttom_list.add(learn_num_8);
		buttom_list.add(learn_num_9);
		buttom_list.add(learn_num_channel);
		buttom_list.add(learn_num_vedio);

		learn_btn_num = (TextView) findViewById(R.id.learn_btn_num);
		// 数字键盘
		rl_num_keyboard = (RelativeLayout) findViewById(R.id.rl_num_keyboard);
		rl_num_keyboard_bg = (RelativeLayout) findViewById(R.id.rl_num_keyboard_bg);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
	}

	private void setListener() {
		learn_switch.setOnClickListener(listener);
		learn_home.setOnClickListener(listener);
		learn_menu.setOnClickListener(listener);
		learn_back.setOnClickListener(listener);

		learn_vol_add.setOnClickListener(listener);
		learn_vol_sub.setOnClickListener(listener);

		learn_up.setOnClickListener(listener);
		learn_down.setOnClickListener(listener);
		learn_left.setOnClickListener(listener);
		learn_right.setOnClickListener(listener);
		learn_ok.setOnClickListener(listener);

		learn_btn_1.setOnClickListener(listener);
		learn_btn_2.setOnClickListener(listener);
		learn_btn_3.setOnClickListener(listener);
		learn_btn_4.setOnClickListener(listener);
		learn_btn_5.setOnClickListener(listener);

		learn_num_1.setOnClickListener(listener);
		learn_num_2.setOnClickListener(listener);
		learn_num_3.setOnClickListener(listener);
		learn_num_4.setOnClickListener(listener);
		learn_num_5.setOnClickListener(listener);
		learn_num_6.setOnClickListener(listener);
		learn_num_7.setOnClickListener(listener);
		learn_num_8.setOnClickListener(listener);
		learn_num_9.setOnClickListener(listener);
		learn_num_0.setOnClickListener(listener);
		learn_num_channel.setOnClickListener(listener);
		learn_num_vedio.setOnClickListener(listener);
		btn_back.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);

		learn_btn_num.setOnClickListener(listener);
		// 键盘区域
		rl_num_keyboard.setOnClickListener(listener);
		rl_num_keyboard_bg.setOnClickListener(listener);
	}

	/**
	 * 初始化界面框架
	 */
	private void initLayout() {
		// This runs only after a successful load. A button whose tag is a key in keyMap gets state
		// 3, and every other button gets state 1.
		for (int i = 0; i < buttom_list.size(); i++) {
			View v = buttom_list.get(i);
			if(isSetted(v)){
				setIcon(v,3);
				v.setOnClickListener(listener);
			} else {
				setIcon(v, 1);
			}
		}
	}

	/**
	 * 设置按键图标
	 * 
	 * @param v
	 * @param icon
	 *            1表示未学习，2表示选中，3表示已学习
	 */
	public void setIcon(View v, int icon) {
		// The drawable name is "<prefix>_<icon>", so icon 2 on learn_up looks up the drawable
		// "learn_up_2" by name at runtime. Text buttons also get a text color from setTestColor.
		// If the id matches no case, name stays empty and getIdentifier returns 0, which clears
		// the background. A drawable for every prefix and state 1 to 3 must exist under these
		// exact names.
		if (v == null) {
			return;
		}
		String name = "";
		switch (v.getId()) {
		case R.id.learn_switch:
			name = "learn_switch_" + icon;
			break;

		case R.id.learn_home:
			name = "learn_home_" + icon;
			break;

		case R.id.learn_menu:
			name = "learn_menu_" + icon;
			break;

		case R.id.learn_back:
			name = "learn_back_" + icon;
			break;

		case R.id.learn_btn_num:
		case R.id.learn_btn_1:
		case R.id.learn_btn_2:
		case R.id.learn_btn_3:
		case R.id.learn_btn_4:
		case R.id.learn_btn_5:
			name = "learn_btn_bg_" + icon;
			setTestColor((TextView) v, icon);
			break;

		case R.id.learn_num_1:
		case R.id.learn_num_2:
		case R.id.learn_num_3:
		case R.id.learn_num_4:
		case R.id.learn_num_5:
		case R.id.learn_num_6:
		case R.id.learn_num_7:
		case R.id.learn_num_8:
		case R.id.learn_num_9:
		case R.id.learn_num_channel:
		case R.id.learn_num_0:
		case R.id.learn_num_vedio:
			name = "learn_num_bg_" + icon;
			setTestColor((TextView) v, icon);
			break;

		case R.id.learn_vol_add:
			name = "learn_vol_add_" + icon;
			break;

		case R.id.learn_vol_sub:
			name = "learn_vol_sub_" + icon;
			break;

		case R.id.learn_ok:
			name = "learn_ok_" + icon;
			break;

		case R.id.learn_up:
			name = "learn_up_" + icon;
			break;

		case R.id.learn_down:
			name = "learn_down_" + icon;
			break;

		case R.id.learn_left:
			name = "learn_left_" + icon;
			break;

		case R.id.learn_right:
			name = "learn_right_" + icon;
			break;
		}
		int res = getResources().getIdentifier(name, "drawable", getPackageName());
		Log.i("new log","res == " + res + "name == " + name);
		v.setBackgroundResource(res);

		// Only the five custom buttons get their caption rewritten, so a name loaded into keyMap
		// shows up after the next repaint.
		int id = v.getId();
		if (id == learn_btn_1.getId() || id == learn_btn_2.getId() || id == learn_btn_3.getId() || id == learn_btn_4.getId() || id == learn_btn_5.getId()) {
			((TextView)v).setText(getKeyName(v));
		}
	}


	/**
	 * 设置文字颜色
	 * @param v
	 * @param color
	 */
	private void setTestColor(TextView v, int color) {
		// 1 gives a grey color, 2 white for the highlighted state and 3 a dark grey. Any other
		// value leaves the current color as it is.
		switch(color){
		case 1:
			v.setTextColor(Color.parseColor("#565656"));
			break;
		case 2:
			v.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 3:
			v.setTextColor(Color.parseColor("#333333"));
			break;
		}
	}

	/**
	 * 检测按键是否已学习
	 * @param v
	 * @return
	 */
	private boolean isSetted(View v) {
		// The view's tag is used as the key code. So a button counts as learned only if its tag
		// equals a "key" value from the loaded list.
		return keyMap.containsKey(v.getTag());
	}
	
	/**
	 * 检测按键是否已学习
	 * @param key
	 * @return
	 */
	private boolean isSetted(String key) {
		return keyMap.containsKey(key);
	}
	
	/**
	 * 获取按键名称
	 * @param v
	 * @return
	 */
	private String getKeyName(View v) {
		// Fixed buttons take a string resource or a literal. The custom buttons take their name
		// from keyMap by tag, or the generic custom label if nothing was loaded for them. An
		// unknown id gives an empty string.
		String name;
		switch (v.getId()) {
		case R.id.learn_switch:
			name = getString(R.string.button_switch);
			break;

		case R.id.learn_home:
			name = getString(R.string.button_home);
			break;

		case R.id.learn_menu:
			name = getString(R.string.button_menu);
			break;

		case R.id.learn_back:
			name = getString(R.string.button_back);
			break;

		case R.id.learn_btn_1:
		case R.id.learn_btn_2:
		case R.id.learn_btn_3:
		case R.id.learn_btn_4:
		case R.id.learn_btn_5:
			name = keyMap.get(v.getTag());
			if(name == null){
				name = getString(R.string.button_custom);
			}
			break;
		case R.id.learn_num_1:
			name = "1";
			break;
		case R.id.learn_num_2:
			name = "2";
			break;
		case R.id.learn_num_3:
			name = "3";
			break;
		case R.id.learn_num_4:
			name = "4";
			break;
		case R.id.learn_num_5:
			name = "5";
			break;
		case R.id.learn_num_6:
			name = "6";
			break;
		case R.id.learn_num_7:
			name = "7";
			break;
		case R.id.learn_num_8:
			name = "8";
			break;
		case R.id.learn_num_9:
			name = "9";
			break;
		case R.id.learn_num_channel:
			name = "-/--";
			break;
		case R.id.learn_num_0:
			name = "0";
			break;
		case R.id.learn_num_vedio:
			name = getString(R.string.button_vedio);
			break;
		case R.id.learn_vol_add:
			name = getString(R.string.button_vol_add);
			break;
		case R.id.learn_vol_sub:
			name = getString(R.string.button_vol_sub);
			break;
		case R.id.learn_ok:
			name = "OK";
			break;
		case R.id.learn_up:
			name = getString(R.string.button_up);
			break;
		case R.id.learn_down:
			name = getString(R.string.button_down);
			break;
		case R.id.learn_left:
			name = getString(R.string.button_left);
			break;
		case R.id.learn_right:
			name = getString(R.string.button_right);
			break;
		default:
			name = "";
			break;
		}
		return name;
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.learn_switch:
			case R.id.learn_home:
			case R.id.learn_menu:
			case R.id.learn_back:

			case R.id.learn_btn_1:
			case R.id.learn_btn_2:
			case R.id.learn_btn_3:
			case R.id.learn_btn_4:
			case R.id.learn_btn_5:

			case R.id.learn_num_1:
			case R.id.learn_num_2:
			case R.id.learn_num_3:
			case R.id.learn_num_4:
			case R.id.learn_num_5:
			case R.id.learn_num_6:
			case R.id.learn_num_7:
			case R.id.learn_num_8:
			case R.id.learn_num_9:
			case R.id.learn_num_channel:
			case R.id.learn_num_0:
			case R.id.learn_num_vedio:

			case R.id.learn_vol_add:
			case R.id.learn_vol_sub:
					
			case R.id.learn_ok:
			case R.id.learn_up:
			case R.id.learn_down:
			case R.id.learn_left:
			case R.id.learn_right:
				// cur_id 0 means nothing is highlighted yet. Otherwise the previous button is
				// first set back to 3 or 1 by its learned state before the new one gets 2. Tapping
				// the same button twice restores it and then highlights it again, so it stays at
				// 2.
				if (cur_id == 0) {
					cur_id = v.getId();
					setIcon(v, 2);
				} else {
					View view = findViewById(cur_id);
					if (isSetted(view)) {
						setIcon(view, 3);
					} else {
						setIcon(view, 1);
					}
					cur_id = v.getId();
					setIcon(v, 2);
				}
				// The command is built even for a button that is not learned; getModel only shows
				// a toast then. The view must carry a tag, since its toString() becomes the key.
				set_sta = getModel("0000",v.getTag().toString());
				if (set_sta == null) {
					if(isSetted(v)){
						setIcon(v, 3);
					} else {
						setIcon(v, 1);
					}
				}
				// For example, the up button gives note "[" + up label + "] " followed by the
				// R.string.button text. The caller receives it next to sta.
				note = "[" + getKeyName(v) + "] " + getString(R.string.button);
				break;

			case R.id.learn_btn_num:
				// The keypad opens from learn_btn_num and closes either by tapping the overlay or
				// through onKeyDown.
				rl_num_keyboard.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_num_keyboard:
				rl_num_keyboard.setVisibility(View.GONE);
				break;
			case R.id.btn_back:
				RemoteBehaviorActivity.this.finish();
				break;
			case R.id.btn_ok:
				// 返回结果
				if (set_sta == null) {
					new StaDialog.Builder(RemoteBehaviorActivity.this).setTitle(R.string.you_have_not_select_any_button).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RemoteBehaviorActivity.this.finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("sta", set_sta);
					intent.putExtra("note", note);
					// The result code is the literal 1, and the caller reads the extras "sta" and
					// "note".
					RemoteBehaviorActivity.this.setResult(1, intent);
					RemoteBehaviorActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 控制Activity被回退条件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the keypad is visible, Back only hides it and consumes the event. Otherwise normal
		// Back handling applies and the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK&& rl_num_keyboard.getVisibility() == View.VISIBLE) {
			rl_num_keyboard.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 完成命令的模板
	 * @param sta
	 * @param key
	 * @return
	 */
	public String getModel(String sta,String key) {
		// An unknown key only produces a toast, and the command is still returned.
		if(!isSetted(key)){
			try {
				toast(R.string.button_not_learn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Placeholders in sta_model are replaced in order with sta, lid, the padded dev_id and the
		// padded key. dev_id is left-padded with zeros and cut to its last 8 characters: "123"
		// becomes "00000123", while "1234567890" becomes "34567890".
		String str = sta_model.replace("[sta]", sta);
		str = str.replace("[lid]", lid);
		String dev_id_8 = "00000000" + dev_id;
		dev_id_8 = dev_id_8.substring(dev_id_8.length() - 8, dev_id_8.length());
		str = str.replace("[dev_id]", dev_id_8);
		// The key is padded with '*' and cut to 20 characters: "k1" becomes "k1" plus 18 stars.
		// With sta "0000", dev_id "123" and lid "L" the result is "0014" + "0000" + "00000123" +
		// "L" + "k1******************".
		return str.replace("[hw_key]", (key + "********************").subSequence(0, 20));
	}
	/**
	 * Fetches the learned-key list in the background while a modal progress dialog is shown, then
	 * triggers the repaint on the UI thread.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, Object>{

		private ProgressDialog pDialog;

		public LoadDataTask() {
			// The dialog is built in the constructor, which runs on the UI thread because onCreate
			// creates the task. Tapping outside it does not dismiss it.
			pDialog = new ProgressDialog(RemoteBehaviorActivity.this);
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
		protected Object doInBackground(String... params) {
			String jsonString;
			try {
				// params[0] is the URL built in onCreate, and the whole body is read as a string
				// in one blocking call.
				jsonString = OkHttpUtils.get().url(params[0]).build().execute().body().string();
				// Each entry of the "result" array is read for its "key" and "key_name" fields.
				// Each pair is put into keyMap, and a repeated key keeps the name seen last.
				List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString, new String[]{"key","key_name"}, "result");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					keyMap.put(map.get("key").toString(), map.get("key_name").toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Only an IOException is caught here. It returns null, so onPostExecute skips
				// initLayout and the buttons keep their layout backgrounds.
				return null;
			}
			return keyMap;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A non-null result means the load succeeded. The progress dialog is dismissed in both
			// cases.
			if(result != null){
				initLayout();
			}
			pDialog.dismiss();
		}
	}

	private String dev_id;
	private String dev_mc;
	private String lid;
	/**
	 * This is the command template filled by getModel. Its bracketed parts are placeholders, and
	 * the leading characters are copied as they stand.
	 */
	private String sta_model = "0014[sta][dev_id][lid][hw_key]";
	/**
	 * Null until the first remote-button tap, and after that it holds the command built for the
	 * button tapped last.
	 */
	private String set_sta;
	/**
	 * The label for the button tapped last, returned with set_sta.
	 */
	private String note;
	private String dev_type;// 设备类型
	private Map<String, String> keyMap;// 按键和自定义按键名称的映射

	private ImageView btn_back;
	private ImageView btn_ok;
	private TextView name;// 标题栏的名字
	private ImageView learn_switch;
	private ImageView learn_home;
	private ImageView learn_menu;
	private ImageView learn_back;
	private ImageView learn_left;
	private ImageView learn_right;
	private ImageView learn_up;
	private ImageView learn_down;
	private ImageView learn_ok;
	private ImageView learn_vol_add;
	private ImageView learn_vol_sub;
	private TextView learn_btn_1;
	private TextView learn_btn_2;
	private TextView learn_btn_3;
	private TextView learn_btn_4;
	private TextView learn_btn_5;
	private TextView learn_num_1;
	private TextView learn_num_2;
	private TextView learn_num_3;
	private TextView learn_num_4;
	private TextView learn_num_5;
	private TextView learn_num_6;
	private TextView learn_num_7;
	private TextView learn_num_8;
	private TextView learn_num_9;
	private TextView learn_num_0;
	private TextView learn_num_channel;
	private TextView learn_num_vedio;
	private TextView learn_btn_num;
	// 数字键盘
	private RelativeLayout rl_num_keyboard;
	private RelativeLayout rl_num_keyboard_bg;

	/** 当前被选中的按键id */
	private int cur_id = 0;
	private List<View> buttom_list;
}
