/*
 * Lets the user set an air conditioner's state for a scene behavior and returns that state as a
 * command string to the calling screen. initData reads the channel, device name, device id and an
 * existing command from the Intent, then takes the 14-character state block sta from it or uses a
 * default. Every control (temperature arc, power, mode buttons, air volume, swing) rewrites
 * two-character fields of sta, redraws everything through initLayout, then calls control() to
 * rebuild the full command into set_sta. The OK button hands set_sta back with result code 1 under
 * the extra "sta".
 */
package com.example.smarthome.scene.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.triggertrap.seekarc.SeekArc;

/**
 * 空调行为设置界面
 */
public class HWKTBehaviorActivity extends BaseActivity {
	private Context context;
	/**
	 * Fourteen characters: 0-1 temperature in hex, 2-3 air volume level, 4-5 swing level, 6-7
	 * swing mode (01 auto), 8-9 power (00 off), 10-11 a field each action rewrites, 12-13 mode.
	 * Except the temperature, each field is read with Integer.valueOf, so it must stay decimal
	 * digits.
	 */
	private String sta;// 空调状态
	/**
	 * Holds the command passed in, then the 38-character command from control(); the OK button
	 * returns whatever is here.
	 */
	private String set_sta = null;// 单品控制
	private String dev_mc;// 设备名称
	private String dev_id;// 设备ID
	private String lid;// 通道
	/**
	 * Template filled by control(); each bracketed placeholder is swapped with String.replace, so
	 * placeholder text must not occur in the substituted values.
	 */
	private String model = "0011[kt_type][dev_id]3001[lid][dev_sta]";
	private TextView tv_name;
	private TextView tv_temperature;
	private ImageView iv_swing_icon;
	private ImageView iv_volum_icon;
	private TextView tv_swing_sta;
	private TextView tv_volum_sta;
	private SeekArc sb_temp;
	private ImageView iv_back;
	private ImageView btn_ok;
	private RelativeLayout rl_close;
	private LinearLayout ll_cold_mode;
	private LinearLayout ll_hot_mode;
	private LinearLayout ll_wet_mode;
	private LinearLayout ll_air_volum;
	private LinearLayout ll_zd_mode;
	private LinearLayout ll_swing_mode;

	private String TAG = "xyz's log KTBehaviorActivity";
	/**
	 * Degrees shown on screen; the slider maps progress p to p + 19.
	 */
	private int temperature;// 温度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_hw_kt);
		initData();
		// Must follow initData, which sets sta and looks up every view that initLayout touches.
		initLayout(sta);
	}

	public void initData() {
		tv_name = (TextView) findViewById(R.id.name);
		iv_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
		tv_temperature = (TextView) findViewById(R.id.temperature);
		rl_close = (RelativeLayout) findViewById(R.id.close);
		ll_cold_mode = (LinearLayout) findViewById(R.id.cold_mode);
		ll_hot_mode = (LinearLayout) findViewById(R.id.hot_mode);
		ll_wet_mode = (LinearLayout) findViewById(R.id.wet_mode);
		ll_air_volum = (LinearLayout) findViewById(R.id.air_volume_set);
		ll_zd_mode = (LinearLayout) findViewById(R.id.zd_mode);
		ll_swing_mode = (LinearLayout) findViewById(R.id.swing_mode);
		iv_swing_icon = (ImageView) findViewById(R.id.swing_icon);
		iv_volum_icon = (ImageView) findViewById(R.id.volume_icon);
		tv_swing_sta = (TextView) findViewById(R.id.swing_sta);
		tv_volum_sta = (TextView) findViewById(R.id.volume_sta);

		sb_temp = (SeekArc) findViewById(R.id.sb_temp);
		iv_back.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		rl_close.setOnClickListener(clickListener);
		ll_cold_mode.setOnClickListener(clickListener);
		ll_hot_mode.setOnClickListener(clickListener);
		ll_wet_mode.setOnClickListener(clickListener);
		ll_air_volum.setOnClickListener(clickListener);
		ll_swing_mode.setOnClickListener(clickListener);
		ll_zd_mode.setOnClickListener(clickListener);

		// Any extra may be null; dev_mc null shows a default name, and lid is later parsed as a
		// decimal integer.
		Intent intent = getIntent();
		lid = intent.getStringExtra("lid");
		set_sta = intent.getStringExtra("sta");
		dev_mc = intent.getStringExtra("dev_mc");
		dev_id = intent.getStringExtra("dev_id");

		// Only a 72-character command, or a 38-character one built by control(), is trusted to
		// carry the state; its last 14 characters are the state block. Anything else, including
		// null, falls back to the default state.
		if (set_sta != null && (set_sta.length() == 72 || set_sta.length() == 38)) {
			// For a 38-character command this is substring(24, 38), exactly where control() placed
			// [dev_sta].
			sta = set_sta.substring(set_sta.length() - 14, set_sta.length());
		} else {
			// Traced through the field layout: temperature 0x1a = 26, air volume 01, swing level
			// 02, swing mode 00, power 01, field 01, mode 01.
			sta = "1a010200010101";
		}
		// Swing level 00 forces swing mode 01, e.g. "1a010000010101" becomes "1a010001010101".
		if (sta.substring(4, 6).equals("00")
				&& !sta.substring(6, 8).equals("01")) {
			sta = sta.substring(0, 6) + "01" + sta.substring(8, 14);
		} else if (!sta.substring(4, 6).equals("00")
				&& sta.substring(6, 8).equals("00")) {
			sta = sta.substring(0, 6) + "00" + sta.substring(8, 14);
		}
		Log.i("abc", "sta == " + sta);
		if (sta == null || sta.equals("")) {
			sta = "19010201000101";
		}

		// Hex parse: "1a" gives 26, which initLayout also shows as arc progress 26 - 19 = 7.
		temperature = Integer.parseInt(sta.substring(0, 2), 16);
		sb_temp.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekBar) {
				// Progress 7 gives 26 degrees.
				temperature = (int) seekBar.getProgress() + 19;
				tv_temperature.setText(temperature + "℃");
				// Padded to two characters so sta stays 14 long; 26 becomes "1a".
				String temp_str = Integer.toHexString(temperature);
				if (temp_str.length() == 1) {
					temp_str = "0" + temp_str;
				}
				sta = temp_str + sta.substring(2, 14);
				// Requires lid to parse as a decimal integer; the result picks the value of
				// characters 10-11 for a temperature change.
				if (Integer.valueOf(lid) > 10000) {
					sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);
				} else {
					sta = sta.substring(0, 10) + "06" + sta.substring(12, 14);
				}
				// Redraw first, then control() copies the updated sta into set_sta so OK returns
				// the new temperature.
				initLayout(sta);
				control();
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekBar) {
				// Only warns when power is off; the drag is not blocked and onStopTrackingTouch
				// still writes the new temperature.
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {

					toast(R.string.kt_no_start);
				}
			}

			@Override
			public void onProgressChanged(SeekArc seekBar, int progress,
					boolean fromUser) {
				// Only user drags update the text; the arc is also moved by setProgress in
				// initLayout.
				if (fromUser) {
					temperature = (int) progress + 19;
					tv_temperature.setText(temperature + "℃");
				}
			}
		});
	}

	/**
	 * Redraws every control from the given state: power off greys all of it, otherwise the mode
	 * code picks colors and icons, and the air-volume and swing helpers get mode 0 for off or the
	 * mode code.
	 */
	public void initLayout(String sta) {
		if (dev_mc != null) {
			tv_name.setText(dev_mc);
		} else {
			tv_name.setText(R.string.kt_test);
		}

		// Parsed outside the try, so characters 0-1 must be hex or this throws out of initLayout.
		tv_temperature.setText(Integer.parseInt(sta.substring(0, 2), 16) + "℃");
		sb_temp.setProgress(Integer.parseInt(sta.substring(0, 2), 16) - 19);

		try {
			// Decimal parse; a letter in any of these fields throws NumberFormatException and
			// lands in the catch below.
			if (Integer.valueOf(sta.substring(8, 10)) == 0) {
				sb_temp.setArcColor(Color.parseColor("#b2b2b2"));
				sb_temp.setProgressColor(Color.parseColor("#999999"));
				tv_temperature.setTextColor(Color.parseColor("#a5a5a5"));
				ll_cold_mode.getChildAt(0).setBackgroundResource(
						R.drawable.wkq_zl_off);
				ll_hot_mode.getChildAt(0).setBackgroundResource(
						R.drawable.wkq_zr_off);
				ll_wet_mode.getChildAt(0).setBackgroundResource(
						R.drawable.wkq_deh_off);
				ll_zd_mode.getChildAt(0).setBackgroundResource(
						R.drawable.wkq_zd_off);
				rl_close.getChildAt(0).setBackgroundResource(
						R.drawable.wkq_kg_off);
				initAirVolumView(Integer.valueOf(sta.substring(2, 4)), 0);
				initSwingModeView(Integer.valueOf(sta.substring(6, 8)),
						Integer.valueOf(sta.substring(4, 6)), 0);
			} else {
				// Codes 1 to 5 are handled; any other code leaves colors, icons and labels as the
				// last redraw set them.
				switch (Integer.valueOf(sta.substring(12, 14))) {
				case 1:// 自动
					sb_temp.setArcColor(Color.parseColor("#00c9cb"));
					sb_temp.setProgressColor(Color.parseColor("#009fd3"));
					tv_temperature.setTextColor(Color.parseColor("#00b6cf"));
					ll_cold_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zl_off);
					ll_hot_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zr_off);
					ll_wet_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_deh_off);
					ll_zd_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zd_on);
					rl_close.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_kg_zd);
					initAirVolumView(Integer.valueOf(sta.substring(2, 4)), 1);
					initSwingModeView(Integer.valueOf(sta.substring(6, 8)),
							Integer.valueOf(sta.substring(4, 6)), 1);
					break;
				case 2:// 冷
					sb_temp.setArcColor(Color.parseColor("#00d2ff"));
					sb_temp.setProgressColor(Color.parseColor("#00a8ff"));
					tv_temperature.setTextColor(Color.parseColor("#08adfe"));
					ll_cold_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zl_on);
					ll_hot_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zr_off);
					ll_wet_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_deh_off);
					ll_zd_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zd_off);
					rl_close.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_kg_cold);
					initAirVolumView(Integer.valueOf(sta.substring(2, 4)), 2);
					initSwingModeView(Integer.valueOf(sta.substring(6, 8)),
							Integer.valueOf(sta.substring(4, 6)), 2);
					break;
				case 3:// 除湿
					sb_temp.setArcColor(Color.parseColor("#12eaba"));
					sb_temp.setProgressColor(Color.parseColor("#00c6ba"));
					tv_temperature.setTextColor(Color.parseColor("#09d8ba"));
					ll_cold_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zl_off);
					ll_hot_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zr_off);
					ll_wet_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_deh_on);
					ll_zd_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zd_off);
					rl_close.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_kg_wet);
					initAirVolumView(Integer.valueOf(sta.substring(2, 4)), 3);
					initSwingModeView(Integer.valueOf(sta.substring(6, 8)),
							Integer.valueOf(sta.substring(4, 6)), 3);
					break;
				// Mode 4 uses the same colors and icons as mode 2.
				case 4:// 爽
					sb_temp.setArcColor(Color.parseColor("#00d2ff"));
					sb_temp.setProgressColor(Color.parseColor("#00a8ff"));
					tv_temperature.setTextColor(Color.parseColor("#08adfe"));
					ll_cold_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zl_on);
					ll_hot_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zr_off);
					ll_wet_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_deh_off);
					ll_zd_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zd_off);
					rl_close.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_kg_cold);
					initAirVolumView(Integer.valueOf(sta.substring(2, 4)), 4);
					initSwingModeView(Integer.valueOf(sta.substring(6, 8)),
							Integer.valueOf(sta.substring(4, 6)), 4);
					break;
				case 5:// 制热
					sb_temp.setArcColor(Color.parseColor("#ffd24c"));
					sb_temp.setProgressColor(Color.parseColor("#f2a218"));
					tv_temperature.setTextColor(Color.parseColor("#f9bb33"));
					ll_cold_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zl_off);
					ll_hot_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zr_on);
					ll_wet_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_deh_off);
					rl_close.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_kg_hot);
					ll_zd_mode.getChildAt(0).setBackgroundResource(
							R.drawable.wkq_zd_off);
					initAirVolumView(Integer.valueOf(sta.substring(2, 4)), 5);
					initSwingModeView(Integer.valueOf(sta.substring(6, 8)),
							Integer.valueOf(sta.substring(4, 6)), 5);
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			// Fallback for an unparsable state: the off look, air volume 1 and swing mode 1, so
			// both labels read as auto.
			e.printStackTrace();
			sb_temp.setArcColor(Color.parseColor("#b2b2b2"));
			sb_temp.setProgressColor(Color.parseColor("#999999"));
			tv_temperature.setTextColor(Color.parseColor("#a5a5a5"));
			ll_cold_mode.getChildAt(0).setBackgroundResource(
					R.drawable.wkq_zl_off);
			ll_hot_mode.getChildAt(0).setBackgroundResource(
					R.drawable.wkq_zr_off);
			ll_wet_mode.getChildAt(0).setBackgroundResource(
					R.drawable.wkq_deh_off);
			ll_zd_mode.getChildAt(0).setBackgroundResource(
					R.drawable.wkq_zd_off);
			rl_close.getChildAt(0)
					.setBackgroundResource(R.drawable.wkq_kg_off);
			initAirVolumView(1, 0);
			initSwingModeView(1, 0, 0);
		}
	}

	/**
	 * 初始化风力状态view
	 * 
	 * @param volumLevel
	 *            风力大小
	 * @param mode
	 *            模式 0关 ，1自动，2冷，3除湿，4爽，5制热
	 */
	private void initAirVolumView(int volumLevel, int mode) {
		// The mode picks the icon; the level picks the label: 1 is the auto text, 2 to 4 are "X1"
		// to "X3". A level outside 1..4 leaves the old label, and a mode outside 0..5 changes
		// nothing.
		switch (mode) {
		case 0:
			iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_off_1);
			switch (volumLevel) {
			case 1:
				tv_volum_sta.setText(R.string.zd_mode);
				break;
			case 2:
				tv_volum_sta.setText("X1");
				break;
			case 3:
				tv_volum_sta.setText("X2");
				break;
			case 4:
				tv_volum_sta.setText("X3");
				break;
			default:
				break;
			}
			break;
		case 1:
			iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_zd_1);
			switch (volumLevel) {
			case 1:
				tv_volum_sta.setText(R.string.zd_mode);
				break;
			case 2:
				tv_volum_sta.setText("X1");
				break;
			case 3:
				tv_volum_sta.setText("X2");
				break;
			case 4:
				tv_volum_sta.setText("X3");
				break;
			default:
				break;
			}
			break;
		case 2:
			iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_cold_1);
			switch (volumLevel) {
			case 1:
				tv_volum_sta.setText(R.string.zd_mode);
				break;
			case 2:
				tv_volum_sta.setText("X1");
				break;
			case 3:
				tv_volum_sta.setText("X2");
				break;
			case 4:
				tv_volum_sta.setText("X3");
				break;
			default:
				break;
			}
			break;
		case 3:
			iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_wet_1);
			switch (volumLevel) {
			case 1:
				tv_volum_sta.setText(R.string.zd_mode);
				break;
			case 2:
				tv_volum_sta.setText("X1");
				break;
			case 3:
				tv_volum_sta.setText("X2");
				break;
			case 4:
				tv_volum_sta.setText("X3");
				break;
			default:
				break;
			}
			break;
		case 4:
			iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_cold_1);
			switch (volumLevel) {
			case 1:
				tv_volum_sta.setText(R.string.zd_mode);
				break;
			case 2:
				tv_volum_sta.setText("X1");
				break;
			case 3:
				tv_volum_sta.setText("X2");
				break;
			case 4:
				tv_volum_sta.setText("X3");
				break;
			default:
				break;
			}
			break;
		case 5:
			iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_hot_1);
			switch (volumLevel) {
			case 1:
				tv_volum_sta.setText(R.string.zd_mode);
				break;
			case 2:
				tv_volum_sta.setText("X1");
				break;
			case 3:
				tv_volum_sta.setText("X2");
				break;
			case 4:
				tv_volum_sta.setText("X3");
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化风口状态view
	 * 
	 * @param SwingMode
	 *            摆风模式(1自动)
	 * @param level
	 *            上中下风口
	 * @param mode
	 *            模式 0关 ，1自动，2冷，3除湿，4爽，5制热
	 */
	private void initSwingModeView(int SwingMode, int level, int mode) {
		// The mode picks the icon; a mode outside 0..5 changes neither icon nor label.
		switch (mode) {
		case 0:
			iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_off);
			// Swing mode 1 shows the auto label whatever the level; otherwise level 1, 2, 3 show
			// top, middle, bottom and any other level keeps the old label.
			if (SwingMode == 1) {
				tv_swing_sta.setText(R.string.zd_mode);
			} else {
				switch (level) {
				case 1:
					tv_swing_sta.setText(R.string.top);
					break;
				case 2:
					tv_swing_sta.setText(R.string.middle);
					break;
				case 3:
					tv_swing_sta.setText(R.string.bottom);
					break;
				default:
					break;
				}
			}
			break;
		case 1:
			iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_zd);
			if (SwingMode == 1) {
				tv_swing_sta.setText(R.string.zd_mode);
			} else {
				switch (level) {
				case 1:
					tv_swing_sta.setText(R.string.top);
					break;
				case 2:
					tv_swing_sta.setText(R.string.middle);
					break;
				case 3:
					tv_swing_sta.setText(R.string.bottom);
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_cold);
			if (SwingMode == 1) {
				tv_swing_sta.setText(R.string.zd_mode);
			} else {
				switch (level) {
				case 1:
					tv_swing_sta.setText(R.string.top);
					break;
				case 2:
					tv_swing_sta.setText(R.string.middle);
					break;
				case 3:
					tv_swing_sta.setText(R.string.bottom);
					break;
				default:
					break;
				}
			}
			break;
		case 3:
			iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_wet);
			if (SwingMode == 1) {
				tv_swing_sta.setText(R.string.zd_mode);
			} else {
				switch (level) {
				case 1:
					tv_swing_sta.setText(R.string.top);
					break;
				case 2:
					tv_swing_sta.setText(R.string.middle);
					break;
				case 3:
					tv_swing_sta.setText(R.string.bottom);
					break;
				default:
					break;
				}
			}
			break;
		case 4:
			iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_cold);
			if (SwingMode == 1) {
				tv_swing_sta.setText(R.string.zd_mode);
			} else {
				switch (level) {
				case 1:
					tv_swing_sta.setText(R.string.top);
					break;
				case 2:
					tv_swing_sta.setText(R.string.middle);
					break;
				case 3:
					tv_swing_sta.setText(R.string.bottom);
					break;
				default:
					break;
				}
			}
			break;
		case 5:
			iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_hot);
			if (SwingMode == 1) {
				tv_swing_sta.setText(R.string.zd_mode);
			} else {
				switch (level) {
				case 1:
					tv_swing_sta.setText(R.string.top);
					break;
				case 2:
					tv_swing_sta.setText(R.string.middle);
					break;
				case 3:
					tv_swing_sta.setText(R.string.bottom);
					break;
				default:
					break;
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the 38-character command 0011 + kt_type + 8-digit device id + 3001 + 4-digit hex
	 * channel + sta and stores it in set_sta.
	 */
	public void control() {
		// kt_type
		String kt_type = "0001";
		String lid_16 = "";
		// dev_id
		String dev_id_str = "00000000" + dev_id;
		dev_id_str = dev_id_str.substring(dev_id_str.length() - 8,
				dev_id_str.length());
		// lid
		try {
			// Lid 20 gives "0014" with kt_type "0001"; lid 10001 gives "2711" with kt_type "0003";
			// lid 70000 (0x11170) is cut to "1170". If lid does not parse, the empty catch leaves
			// lid_16 empty and kt_type "0001", so the command is 34 characters.
			int lid_int = Integer.valueOf(lid);
			lid_16 = "0000" + Integer.toHexString(lid_int);
			lid_16 = lid_16.substring(lid_16.length() - 4, lid_16.length());
			if (lid_int > 10000) {
				kt_type = "0003";
			} else {
				kt_type = "0001";
			}
		} catch (Exception e) {
		}

		// Lengths add up to 4 + 4 + 8 + 4 + 4 + 14 = 38, the length initData accepts when the
		// screen is reopened with this command.
		String str = model.replace("[kt_type]", kt_type)
				.replace("[dev_id]", dev_id_str).replace("[lid]", lid_16);
		Log.i("abc", "sta == " + sta);
		str = str.replace("[dev_sta]", sta);
		Log.i("abc", "str == " + str);
		// Each call overwrites the previous command, so the last action before OK decides what is
		// returned.
		set_sta = str;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every state-changing branch follows the same order: edit sta, initLayout, control(); the
	 * mode, air volume and swing branches only toast while power is off.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_ok:
				// A command already passed in is returned unchanged when nothing was touched;
				// control() runs here only when none exists.
				if (set_sta == null || set_sta.equals("")
						|| set_sta.equals("null")) {
					control();
				}
				Intent intent = new Intent();
				intent.putExtra("sta", set_sta);
				Log.i("new log", "sta == " + set_sta);
				// The caller receives result code 1 and the command under "sta".
				setResult(1, intent);
				finish();
				break;
			case R.id.close:
				// Toggles power between 00 and 01; characters 10-11 are then set to 01 for any
				// lid.
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {// 开启
					sta = sta.substring(0, 8) + "01"
							+ sta.substring(10, 14);
				} else {// 关闭
					sta = sta.substring(0, 8) + "00"
							+ sta.substring(10, 14);
				}
				sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);
				initLayout(sta);
				control();
				break;
			case R.id.cold_mode:
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {
					toast(R.string.kt_no_start);
				} else {
					// Rewrites the last four characters: 01 for lid above 10000 or 02 otherwise,
					// then the mode code (02 cold, 05 heat, 03 dehumidify, 01 auto).
					if (Integer.valueOf(lid) > 10000) {
						sta = sta.substring(0, 10) + "0102";
					} else {
						sta = sta.substring(0, 10) + "0202";
					}
					initLayout(sta);
					control();
				}
				break;
			case R.id.hot_mode:
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {
					toast(R.string.kt_no_start);
				} else {
					if (Integer.valueOf(lid) > 10000) {
						sta = sta.substring(0, 10) + "0105";
					} else {
						sta = sta.substring(0, 10) + "0205";
					}
					initLayout(sta);
					control();
				}
				break;
			case R.id.wet_mode:
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {
					toast(R.string.kt_no_start);
				} else {// 除湿
					if (Integer.valueOf(lid) > 10000) {
						sta = sta.substring(0, 10) + "0103";
					} else {
						sta = sta.substring(0, 10) + "0203";
					}
					initLayout(sta);
					control();
				}
				break;
			case R.id.zd_mode:
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {
					toast(R.string.kt_no_start);
				} else {// 自动
					if (Integer.valueOf(lid) > 10000) {
						sta = sta.substring(0, 10) + "0101";
					} else {
						sta = sta.substring(0, 10) + "0201";
					}
					initLayout(sta);
					control();
				}
				break;
			case R.id.air_volume_set:
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {
					toast(R.string.kt_no_start);
				} else {// 风力
					// Cycles the level 1, 2, 3, 4, back to 1; any other value resets to 1, e.g.
					// "1a04…" becomes "1a01…".
					switch (Integer.valueOf(sta.substring(2, 4))) {
					case 1:
						sta = sta.substring(0, 2) + "02"
								+ sta.substring(4, 14);
						break;
					case 2:
						sta = sta.substring(0, 2) + "03"
								+ sta.substring(4, 14);
						break;
					case 3:
						sta = sta.substring(0, 2) + "04"
								+ sta.substring(4, 14);
						break;
					case 4:
						sta = sta.substring(0, 2) + "01"
								+ sta.substring(4, 14);
						break;

					default:
						sta = sta.substring(0, 2) + "01"
								+ sta.substring(4, 14);
						break;
					}
					// Characters 10-11 become 01 for lid above 10000, else 02.
					if (Integer.valueOf(lid) > 10000) {
						sta = sta.substring(0, 10) + "01"
								+ sta.substring(12, 14);
					} else {
						sta = sta.substring(0, 10) + "02"
								+ sta.substring(12, 14);
					}
					initLayout(sta);
					control();
				}
				break;
			case R.id.swing_mode:
				if (Integer.valueOf(sta.substring(8, 10)) == 0) {
					toast(R.string.kt_no_start);
				} else {
					// Swing cycles auto, top, middle, bottom, auto; each step writes characters
					// 4-7, level and swing mode together.
					if (Integer.valueOf(sta.substring(6, 8)) == 1) {// 当前自动摆风
						sta = sta.substring(0, 4) + "0100"
								+ sta.substring(8, 14);// 转上
						if (Integer.valueOf(lid) > 10000) {
							sta = sta.substring(0, 10) + "01"
									+ sta.substring(12, 14);
						} else {
							sta = sta.substring(0, 10) + "04"
									+ sta.substring(12, 14);
						}
					} else {// 其他模式上下
						// A level outside 1..3 with swing mode not 01 matches no case, so sta is
						// unchanged yet still redrawn and rebuilt.
						switch (Integer.valueOf(sta.substring(4, 6))) {
						case 1:// 当前上,转中
							sta = sta.substring(0, 4) + "0200"
									+ sta.substring(8, 14);
							if (Integer.valueOf(lid) > 10000) {
								sta = sta.substring(0, 10) + "01"
										+ sta.substring(12, 14);
							} else {
								sta = sta.substring(0, 10) + "04"
										+ sta.substring(12, 14);
							}
							break;
						case 2:// 当前中，转下
							sta = sta.substring(0, 4) + "0300"
									+ sta.substring(8, 14);
							if (Integer.valueOf(lid) > 10000) {
								sta = sta.substring(0, 10) + "01"
										+ sta.substring(12, 14);
							} else {
								sta = sta.substring(0, 10) + "04"
										+ sta.substring(12, 14);
							}
							break;
						case 3:// 当前下，转自动
							// Keeps level 03 and sets swing mode 01, so the next press takes the
							// auto branch and moves to top.
							sta = sta.substring(0, 4) + "0301"
									+ sta.substring(8, 14);
							// Returning to auto uses 05 for lid up to 10000, where the
							// fixed-position steps use 04; lid above 10000 always uses 01.
							if (Integer.valueOf(lid) > 10000) {
								sta = sta.substring(0, 10) + "01"
										+ sta.substring(12, 14);
							} else {
								sta = sta.substring(0, 10) + "05"
										+ sta.substring(12, 14);
							}
							break;
						}
					}
					// Runs for all swing branches, including the unchanged case, so set_sta is
					// rebuilt on every press while power is on.
					initLayout(sta);
					control();
				}
				break;
			default:
				break;
			}
		}
	};
}
