/*
 * Shows a bottom sheet whose PickerView3 lists 19 delay labels, from 0 seconds to 15 minutes, and
 * reports the chosen delay as a string of seconds. getDelay maps the incoming sleep string to a
 * list index to preselect an entry. Each picker selection is turned back into seconds by getSleep
 * and stored in the sleep field, which the confirm button passes to the registered
 * OnSleepChangeListener. The index table in getDelay and the label order in initTimePicker must
 * stay in step.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.widget.PickerView3;
import com.tandong.bottomview.view.BottomView;

import java.util.ArrayList;
import java.util.List;

public class SetDelayLayout {
	private BottomView bottomView;
	private TextView btn_cancle, btn_ensure;
	private Context context;
	private View view;
	private PickerView3 pv_delay_picker;
	private String sleep;
	private OnSleepChangeListener sleepChangeListener;

	public SetDelayLayout(Context context,String sleep) {
		this.context = context;
		bottomView = new BottomView(this.context, R.style.BottomViewTheme_BLACK, R.layout.layout_set_delay);
		bottomView.setAnimation(R.style.BottomToTopAnim);
		bottomView.showBottomView(true);

		view = bottomView.getView();
		pv_delay_picker = (PickerView3) view.findViewById(R.id.pv_delay_picker);
		btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
		btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
		
		// Null or blank input becomes "0", which preselects the first entry.
		if (sleep != null&&!sleep.trim().equals("")) {
			Log.i("new log", "sleep == " + sleep);
			this.sleep=sleep;
		}else{
			this.sleep="0";
		}
		initTimePicker(this.sleep);

		btn_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Without a registered listener, confirming neither reports nor closes the sheet.
				if(sleepChangeListener!=null){
					sleepChangeListener.onChange(SetDelayLayout.this.sleep);
					bottomView.dismissBottomView();
				}
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomView.dismissBottomView();
			}
		});
	}
	

	public interface OnSleepChangeListener{
		void onChange(String sleep);
	}
	
	public void setOnSleepChangeListener(OnSleepChangeListener sleepChangeListener) {
		this.sleepChangeListener = sleepChangeListener;
	}

	private void initTimePicker(String sleep) {

		// getSleep parses these labels back by cutting off the one character before the unit and
		// stripping spaces, so each label must be the number, padding, then the unit string. List
		// order defines the index; for example, entry 12 is 1 minute.
		List<String> delays = new ArrayList<String>();
		delays.add(" 0 " + context.getString(R.string.second));
		delays.add("0.5 " + context.getString(R.string.second));
		delays.add(" 1  " + context.getString(R.string.second));
		delays.add(" 2  " + context.getString(R.string.second));
		delays.add(" 3  " + context.getString(R.string.second));
		delays.add(" 4  " + context.getString(R.string.second));
		delays.add(" 5  " + context.getString(R.string.second));
		delays.add("10  " + context.getString(R.string.second));
		delays.add("20  " + context.getString(R.string.second));
		delays.add("30  " + context.getString(R.string.second));
		delays.add("40  " + context.getString(R.string.second));
		delays.add("50  " + context.getString(R.string.second));
		delays.add(" 1  " + context.getString(R.string.minutes));
		delays.add(" 2  " + context.getString(R.string.minutes));
		delays.add(" 3  " + context.getString(R.string.minutes));
		delays.add(" 4  " + context.getString(R.string.minutes));
		delays.add(" 5  " + context.getString(R.string.minutes));
		delays.add("10  " + context.getString(R.string.minutes));
		delays.add("15  " + context.getString(R.string.minutes));

		pv_delay_picker.setData(delays);
		pv_delay_picker.setOnSelectListener(new PickerView3.onSelectListener() {
				@Override
				public void onSelect(String text) {
					// Each selection overwrites the field that confirm sends.
					SetDelayLayout.this.sleep=getSleep(text);
				}
		});
		// Selection is set after setData because it is an index into that list.
		pv_delay_picker.setSelected(getDelay(sleep));
	}

	/**
	 * Maps seconds to a picker index: "0.5" gives 1, 30 gives 9 and 900 gives 18. Integers missing
	 * from the table fall to 0.
	 */
	private int getDelay(String sleep) {
		int delay = 0;
		int s = 0;
		if (sleep.equals("0.5")) {
			delay = 1;
		} else {
			// an unparsable value selects the 0.5 s entry
			delay = 1;
			try {
				s = Integer.valueOf(sleep);

				switch (s) {
				case 0:
					delay = 0;
					break;
				case 1:
					delay = 2;
					break;
				case 2:
					delay = 3;
					break;
				case 3:
					delay = 4;
					break;
				case 4:
					delay = 5;
					break;
				case 5:
					delay = 6;
					break;
				case 10:
					delay = 7;
					break;
				case 20:
					delay = 8;
					break;
				case 30:
					delay = 9;
					break;
				case 40:
					delay = 10;
					break;
				case 50:
					delay = 11;
					break;
				case 60:
					delay = 12;
					break;
				case 120:
					delay = 13;
					break;
				case 180:
					delay = 14;
					break;
				case 240:
					delay = 15;
					break;
				case 300:
					delay = 16;
					break;
				case 600:
					delay = 17;
					break;
				case 900:
					delay = 18;
					break;
				default:
					delay = 0;
					break;
				}
			} catch (Exception e) {

			}
		}
		return delay;
	}

	/**
	 * In "10  " plus the seconds unit, the unit starts at index 4; the substring up to 3 is "10 ",
	 * and stripping spaces leaves "10". "15  " plus the minutes unit gives 15 * 60 = 900, which
	 * getDelay maps back to entry 18. A label holding neither unit yields "0.5".
	 */
	private String getSleep(String text) {
		String sleep = "";
		int s = 0;
		if (text.contains(context.getString(R.string.second))) {
			int index = text.indexOf(context.getString(R.string.second));
			String result = text.substring(0, index - 1).replaceAll(" ", "");
			sleep = result;
		} else {
			if (text.contains(context.getString(R.string.minutes))) {
				int index = text.indexOf(context.getString(R.string.minutes));
				String result = text.substring(0, index - 1).replaceAll(" ", "");
				s = Integer.valueOf(result);
				s = s * 60;
				sleep = s + "";
			} else {
				Log.i("abc", "result == " + s);
				sleep = "0.5";
			}
		}
		return sleep;
	}

}
