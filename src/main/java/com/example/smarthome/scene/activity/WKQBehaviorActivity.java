/*
 * Lets the user edit an air-conditioner action for a scene and hands the edited state back to the
 * caller as a semicolon-separated string of four-character codes. The first two characters of each
 * code say what it sets: "04" power, "05" mode (or "0500" for automatic fan), "06" temperature,
 * "07" fan level. onCreate reads the incoming "sta" and "dev_mc" extras, splits them into the
 * sta_* fields, fills in defaults and then paints the screen. Click and arc handlers change those
 * shared fields and repaint through updataIcon. The OK button rebuilds the string with getResult
 * and returns it as the activity result.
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

public class WKQBehaviorActivity extends BaseActivity {


	private ImageView btn_ok;
	private ImageView iv_back;
	private TextView tv_temperature;
	private RelativeLayout rl_close;
	private LinearLayout ll_cold_mode;
	private LinearLayout ll_hot_mode;
	private LinearLayout ll_wet_mode;
	private LinearLayout ll_air_volum;
	private LinearLayout ll_zd;
	private LinearLayout ll_swing_mode;
	private ImageView iv_swing_icon;
	private TextView tv_swing_sta;
	private ImageView iv_volum_icon;
	private TextView tv_volum_sta;
	/**
	 * Arc progress is an offset from 16 degrees, so progress 10 means 26℃.
	 */
	private SeekArc sb_temp;
	private TextView tv_name;
	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Power code: "04ff" means on and "0400" means off; only characters 2-4 are compared.
	 */
	private String sta_open;
	private String sta_mode;
	private String sta_temperature;
	/**
	 * Displayed temperature in ℃, kept in step with sta_temperature by the arc handlers.
	 */
	private int temperature;
	/**
	 * Fan level: 0 is automatic and 1 to 3 are shown as X1 to X3.
	 */
	private int level;
	private String dev_mc;
	private String sta_volum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wkq);
		context = this;
		// initData must run before initLayout, because initLayout reads dev_mc and the state
		// fields that initData fills.
		initData();
		initLayout();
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
		ll_zd = (LinearLayout) findViewById(R.id.zd_mode);
		ll_swing_mode = (LinearLayout) findViewById(R.id.swing_mode);
		iv_swing_icon = (ImageView) findViewById(R.id.swing_icon);
		tv_swing_sta = (TextView) findViewById(R.id.swing_sta);
		iv_volum_icon = (ImageView) findViewById(R.id.volume_icon);
		tv_volum_sta = (TextView) findViewById(R.id.volume_sta);
		sb_temp = (SeekArc) findViewById(R.id.sb_temp);
		iv_back.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		rl_close.setOnClickListener(clickListener);
		ll_cold_mode.setOnClickListener(clickListener);
		ll_hot_mode.setOnClickListener(clickListener);
		ll_wet_mode.setOnClickListener(clickListener);
		ll_air_volum.setOnClickListener(clickListener);
		ll_zd.setOnClickListener(clickListener);
		ll_swing_mode.setOnClickListener(clickListener);

		// Arc progress 0 corresponds to 16 degrees
		sb_temp.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				// Only releasing the arc commits the value to the outgoing code: progress 8 gives
				// 24 and "0624".
				temperature = seekArc.getProgress() + 16;
				tv_temperature.setText(temperature + "℃");
				sta_temperature = "06" + temperature;
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				// While dragging, only the label and temperature change, so sta_temperature keeps
				// the old code until the touch stops.
				temperature = progress + 16;
				tv_temperature.setText(temperature + "℃");

			}
		});

		Intent intent = getIntent();
		String sta = intent.getStringExtra("sta");
		dev_mc = intent.getStringExtra("dev_mc");

		if (sta != null && !sta.equals("")) {
			// Parsing runs before defaulting, so values from the caller take priority over the
			// defaults below.
			initSta(sta);
		}

		// These defaults are filled only when no power code arrived; if a power code was given,
		// missing mode, fan or temperature are defaulted further below.
		if (sta_open == null || sta_open.equals("")) {
			sta_open = "04ff";
			Log.i("abc", "sta_open == " + sta_open);
			if (sta_mode == null || sta_mode.equals("")) {
				sta_mode = "0501";
				Log.i("abc", "sta_mode == " + sta_mode);
			}
			if (sta_volum == null || sta_volum.equals("")) {
				sta_volum = "0500";
				Log.i("abc", "sta_volun == " + sta_volum);
			}
			if (sta_temperature == null || sta_temperature.equals("")) {
				sta_temperature = "0626";
				Log.i("abc", "sta_temperature == " + sta_temperature);
			}
		}

		if (sta_temperature != null && !sta_temperature.equals("")) {
			// Characters 2-4 of the code are the degrees, so "0626" gives 26 and arc progress 10.
			temperature = Integer.valueOf(sta_temperature.substring(2, 4));
		} else {
			temperature = 26;
		}

		tv_temperature.setText(temperature + "℃");
		sb_temp.setProgress(temperature - 16);

		if (sta_volum != null && !sta_volum.equals("")) {
			if (sta_volum.equals("0500")) {
				level = 0;
			} else {
				// Fan codes carry the level in their last two characters, so "0702" gives level 2.
				level = Integer.valueOf(sta_volum.substring(2, 4));
			}
		} else {
			level = 0;
		}

		// Any mode code switches the power code to on, even when "0400" arrived with it.
		if (sta_mode != null && !sta_mode.equals("")) {
			sta_open = "04ff";
		}
		if (sta_mode == null || sta_mode.equals("")) {
			sta_mode = "0501";
		}
		if (sta_volum == null || sta_volum.equals("")) {
			sta_volum = "0500";
		}
		if (sta_temperature == null || sta_temperature.equals("")) {
			sta_temperature = "0626";
		}
	}

	public void initLayout() {
		tv_name.setText(dev_mc);
		iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_off);
		updataIcon();
	}

	public void updataIcon() {
		// With no mode or with power off, the controls are greyed out and no mode button is
		// highlighted.
		if (sta_mode == null || sta_mode.equals("") || sta_open.equals("0400")) {
			sb_temp.setArcColor(Color.parseColor("#b2b2b2"));
			sb_temp.setProgressColor(Color.parseColor("#999999"));
			tv_temperature.setTextColor(Color.parseColor("#a5a5a5"));
			iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_off_1);
			if (level == 1) {
				tv_volum_sta.setText("X1");
			} else if (level == 2) {
				tv_volum_sta.setText("X2");
			} else if (level == 3) {
				tv_volum_sta.setText("X3");
			} else if (level == 0) {
				tv_volum_sta.setText(R.string.zd_mode);
			}
			ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_off);
			ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
			ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
			// Power counts as off when its code is empty or ends in "00"; otherwise the switch
			// shows its on image.
			if (sta_open == null || sta_open.equals("")
					|| sta_open.substring(2, 4).equals("00")) {
				rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_off);
			} else {
				rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_cold);
			}
		} else {
			// The mode number is characters 2-4 of the mode code: "0501" is 1 (cold), "0504" is 4
			// (hot) and "0502" is 2 (dehumidify). Any other number matches no case and leaves the
			// screen as it was.
			switch (Integer.valueOf(sta_mode.substring(2, 4))) {
			case 1:
				sb_temp.setArcColor(Color.parseColor("#00d2ff"));
				sb_temp.setProgressColor(Color.parseColor("#00a8ff"));
				tv_temperature.setTextColor(Color.parseColor("#08adfe"));
				iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_cold_1);
				if (level == 1) {
					tv_volum_sta.setText("X1");
				} else if (level == 2) {
					tv_volum_sta.setText("X2");
				} else if (level == 3) {
					tv_volum_sta.setText("X3");
				} else if (level == 0) {
					tv_volum_sta.setText(R.string.zd_mode);
				}
				ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_on);
				ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
				ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
				if (sta_open == null || sta_open.equals("")
						|| sta_open.substring(2, 4).equals("00")) {
					rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_off);
				} else {
					rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_cold);
				}
				break;
			case 4:
				sb_temp.setArcColor(Color.parseColor("#ffd24c"));
				sb_temp.setProgressColor(Color.parseColor("#f2a218"));
				tv_temperature.setTextColor(Color.parseColor("#f9bb33"));
				iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_hot_1);
				if (level == 1) {
					tv_volum_sta.setText("X1");
				} else if (level == 2) {
					tv_volum_sta.setText("X2");
				} else if (level == 3) {
					tv_volum_sta.setText("X3");
				} else if (level == 0) {
					tv_volum_sta.setText(R.string.zd_mode);
				}
				ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_off);
				ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_on);
				ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
				if (sta_open == null || sta_open.equals("")
						|| sta_open.substring(2, 4).equals("00")) {
					rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_off);
				} else {
					rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_hot);
				}
				break;
			case 2:
				sb_temp.setArcColor(Color.parseColor("#12eaba"));
				sb_temp.setProgressColor(Color.parseColor("#00c6ba"));
				tv_temperature.setTextColor(Color.parseColor("#09d8ba"));
				iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_wet_1);
				if (level == 1) {
					tv_volum_sta.setText("X1");
				} else if (level == 2) {
					tv_volum_sta.setText("X2");
				} else if (level == 3) {
					tv_volum_sta.setText("X3");
				} else if (level == 0) {
					tv_volum_sta.setText(R.string.zd_mode);
				}
				ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_off);
				ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
				ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_on);
				if (sta_open == null || sta_open.equals("")
						|| sta_open.substring(2, 4).equals("00")) {
					rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_off);
				} else {
					rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_wet);
				}
				break;
			}
		}
	}

	/**
	 * Sets only the fan label for the current mode. The label depends on level alone, so each
	 * handled mode shows the same text. For a mode other than 1, 4 or 2, nothing changes.
	 */
	public void setAirVolumeIcon() {
		switch (Integer.valueOf(sta_mode.substring(2, 4))) {
		case 1:

			if (level == 1) {
				tv_volum_sta.setText("X1");
			} else if (level == 2) {
				tv_volum_sta.setText("X2");
			} else if (level == 3) {
				tv_volum_sta.setText("X3");
			} else if (level == 0) {
				tv_volum_sta.setText(R.string.zd_mode);
			}

			break;
		case 4:

			if (level == 1) {
				tv_volum_sta.setText("X1");
			} else if (level == 2) {
				tv_volum_sta.setText("X2");
			} else if (level == 3) {
				tv_volum_sta.setText("X3");
			} else if (level == 0) {
				tv_volum_sta.setText(R.string.zd_mode);
			}

			break;
		case 2:

			if (level == 1) {
				tv_volum_sta.setText("X1");
			} else if (level == 2) {
				tv_volum_sta.setText("X2");
			} else if (level == 3) {
				tv_volum_sta.setText("X3");
			} else if (level == 0) {
				tv_volum_sta.setText(R.string.zd_mode);
			}

			break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// getResult is built twice, once for the log and once for the extra. Both calls
				// read the same fields, so they give the same string.
				Log.i("abc", "result == " + getResult());
				Intent intent = new Intent();
				intent.putExtra("sta", getResult());
				// Returns result code 1 with the code string in the "sta" extra.
				setResult(1, intent);
				finish();
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.close:
				// Toggles power. An empty code or one ending in "00" turns it on; anything else
				// turns it off.
				if (sta_open == null || sta_open.equals("")
						|| sta_open.substring(2, 4).equals("00")) {
					sta_open = "04ff";
				} else {
					sta_open = "0400";
				}
				updataIcon();
				break;
			case R.id.cold_mode:
				// Choosing a mode also turns the power on, so the returned string includes the
				// mode, fan and temperature codes.
				sta_mode = "0501";
				sta_open = "04ff";
				updataIcon();
				break;
			case R.id.hot_mode:

				sta_mode = "0504";
				sta_open = "04ff";
				updataIcon();
				break;
			case R.id.wet_mode:
				sta_mode = "0502";
				sta_open = "04ff";
				updataIcon();
				break;
			case R.id.air_volume_set:
				// Cycle fan level 0 (auto) -> 1 -> 2 -> 3 -> 0
				if (level < 3) {
					level = level + 1;
				} else {
					level = 0;
				}
				if (level == 0) {
					sta_volum = "0500";
				} else {
					// Level 2 gives "0702"; automatic is stored as "0500" rather than "0700".
					sta_volum = "070" + level;
				}
				updataIcon();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Walks the "a;b;c" string segment by segment, taking each segment before a ";" in the loop
	 * and the last one after it. Each segment is sorted into a field by its two-character prefix,
	 * and a later segment with the same prefix overwrites an earlier one. A segment shorter than
	 * two characters, or a "05" segment shorter than four, makes subSequence throw
	 * StringIndexOutOfBoundsException.
	 */
	public void initSta(String sta) {
		Log.i("abc", "sta == " + sta);
		while (sta.contains(";")) {
			String str = sta.substring(0, sta.indexOf(";"));
			Log.i("abc", "str == " + str);
			// Drops the consumed segment and its ";" so the loop ends when only the last segment
			// is left.
			sta = sta.substring(sta.indexOf(";") + 1, sta.length());
			Log.i("abc", "sta == " + sta);
			if (str.subSequence(0, 2).equals("04")) {
				sta_open = str;
			} else if (str.subSequence(0, 2).equals("05")) {
				// "0500" is the automatic fan code, not a mode, so it sets the fan fields and
				// leaves sta_mode untouched.
				if (str.subSequence(2, 4).equals("00")) {
					level = 0;
					sta_volum = str;
				} else {
					sta_mode = str;
				}
			} else if (str.subSequence(0, 2).equals("06")) {
				sta_temperature = str;
			} else if (str.subSequence(0, 2).equals("07")) {
				sta_volum = str;
			}
		}

		if (sta.subSequence(0, 2).equals("04")) {
			sta_open = sta;
		} else if (sta.subSequence(0, 2).equals("05")) {
			// For the final segment, "0500" sets level to 0 but does not assign sta_volum.
			if (sta.subSequence(2, 4).equals("00")) {
				level = 0;
			} else {
				sta_mode = sta;
			}
		} else if (sta.subSequence(0, 2).equals("06")) {
			sta_temperature = sta;
		} else if (sta.subSequence(0, 2).equals("07")) {
			sta_volum = sta;
		}
	}

	/**
	 * Power on gives all four codes, for example "04ff;0501;0702;0626". Any other power code gives
	 * that code alone, for example "0400".
	 */
	public String getResult() {
		String result = "";
		if (sta_open != null) {
			result = result + sta_open + ";";
			if (sta_open.equals("04ff")) {
				result = result + sta_mode + ";";
				result = result + sta_volum + ";";
				result = result + sta_temperature + ";";
			}
		}
		// Each code is appended with a trailing ";", so cutting the last character leaves
		// separators only between codes.
		return result.substring(0, result.length() - 1);
	}
}
