/*
 * Renders and edits a scene's step list in place. The constructor keeps the caller's step list and
 * delete queue without copying, so every removal, queued deletion and edit made here is seen by
 * the caller. getView parses each step's cmd JSON to choose the icon and text, builds the delay
 * and condition lines, and binds one click listener to six targets in the row. Edits that need
 * another screen are started with startActivityForResult on the context, so it must be an
 * Activity. Message text, time conditions and deletions are applied here and followed by
 * notifyDataSetChanged.
 */
package com.example.smarthome.scene.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.scene.activity.MusicBehaviorActivity;
import com.example.smarthome.scene.activity.SetDeviceBehaviorActivity;
import com.example.smarthome.scene.activity.SetDeviceConditionActivity;
import com.example.smarthome.scene.activity.StepListActivity;
import com.example.smarthome.scene.entity.Step;
import com.example.smarthome.scene.layout.SetDelayLayout;
import com.example.smarthome.scene.layout.TimeConditionLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Rows of StepListActivity. Each row shows one step (what it does, its delay and conditions) and
 * offers the step actions:
 * - tap the row: edit the step. A device step opens SetDeviceBehaviorActivity (request 1), a music
 *   step MusicBehaviorActivity (request 5), both with the 1-based position as "xh", which
 *   StepListActivity turns back into the list index; a message step is edited in place; a stop
 *   step has nothing to edit.
 * - delay: SetDelayLayout, reported through SleepChangeListener.
 * - condition: SetDeviceConditionActivity (request 3, extras "condition" and "position").
 * - time: TimeConditionLayout; the hour window replaces any earlier one of the step.
 * - insert: opens StepListActivity's insert menu for a new step before this one.
 * - delete: after a confirm, the step leaves the list; a step already saved on the server goes to
 *   delStepList so AddSceneActivity deletes it when the scene is saved.
 */
public class StepListAdapter extends BaseAdapter {

	/**
	 * Cast to Activity to start editors for a result, and checked for StepListActivity before
	 * inserting.
	 */
	private Context context;
	private List<Step> stepList;
	private List<Step> delStepList;
	/**
	 * May be null; a delay picked then is dropped, since the adapter never writes sleep itself.
	 */
	private SleepChangeListener sleepChangeListener;

	/**
	 * Keys read from a step's cmd JSON; value() turns any that are absent into an empty string.
	 */
	private String[] cmdKeys = new String[]{"mac", "port", "sta", "type", "dev_mc", "note", "pic"};

	public StepListAdapter(Context context, List<Step> stepList, List<Step> delStepList) {
		this.context = context;
		this.stepList = stepList;
		this.delStepList = delStepList;
	}

	public interface SleepChangeListener {
		/**
		 * position is the 0-based list index of the step whose delay changed.
		 */
		void onChange(String sleep, int position);
	}

	public void setSleepChangeListener(SleepChangeListener sleepChangeListener) {
		this.sleepChangeListener = sleepChangeListener;
	}

	@Override
	public int getCount() {
		return stepList.size();
	}

	@Override
	public Object getItem(int position) {
		return stepList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_step, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Step step = stepList.get(position);
		// Parsed on every bind; the same parse is repeated in editStep when the row is tapped.
		Map<String, Object> cmd = JsonUtils.jsonStringToMap(step.getCmd(), cmdKeys, null);
		String type = value(cmd, "type");
		String port = value(cmd, "port");

		// Shown 1-based, so the first step reads 1.
		holder.tv_step_xh.setText("" + (position + 1));
		// A recycled row may still be loading the icon of the step it showed before.
		Glide.clear(holder.iv_icon);
		// MSG and EXIT are tested on type before the MUSIC port, so a message step is drawn as a
		// message whatever its port.
		if (type.equals("MSG")) {
			holder.iv_icon.setImageResource(R.drawable.step_msg);
			holder.tv_step_name.setText(context.getString(R.string.push_msg) + "：" + value(cmd, "note"));
		} else if (type.equals("EXIT")) {
			holder.iv_icon.setImageResource(R.drawable.step_exit);
			holder.tv_step_name.setText(value(cmd, "note"));
		} else if (port.equals("MUSIC")) {
			holder.iv_icon.setImageResource(R.drawable.music_on);
			// A step with sta "play" on a box named Kitchen reads Kitchen, two spaces, then the
			// play text, prefixed by the source label only when its type is store.
			holder.tv_step_name.setText(value(cmd, "dev_mc") + "  " + musicAction(type, value(cmd, "sta"), value(cmd, "note")));
		} else {
			DeviceControlUtils.setSceneDeviceIcon(value(cmd, "pic"), type, holder.iv_icon, 1, context);
			holder.tv_step_name.setText(value(cmd, "dev_mc") + "  " + value(cmd, "note"));
		}

		holder.tv_step_delay.setText(context.getString(R.string.step_delay) + "：" + getSleepText(step.getSleep()));

		// An empty text hides the line; VISIBLE is set again because a recycled row may have
		// hidden it for another step.
		String conditionText = getConditionText(step.getCondition());
		if (conditionText.equals("")) {
			holder.tv_step_condition.setVisibility(View.GONE);
		} else {
			holder.tv_step_condition.setVisibility(View.VISIBLE);
			holder.tv_step_condition.setText(conditionText);
		}

		// No separator under the last row.
		holder.line.setVisibility(position == stepList.size() - 1 ? View.GONE : View.VISIBLE);

		// Made anew on each bind so the captured position always matches the step that the
		// recycled row now shows.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_step_content:
					editStep(position);
					break;
				case R.id.tv_step_delay:
					setDelay(position);
					break;
				case R.id.tv_step_set_condition:
					setCondition(position);
					break;
				case R.id.tv_step_set_time:
					setTimeCondition(position);
					break;
				case R.id.tv_step_insert:
					// In any other context the insert tap does nothing.
					if (context instanceof StepListActivity) {
						((StepListActivity) context).showInsertAnimation(position);
					}
					break;
				case R.id.tv_step_delete:
					new StaDialog.Builder(context).setTitle(R.string.delete_step_tips)
							.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Uses the position captured at bind time; deleteStep ignores
									// it if the list has since become shorter.
									deleteStep(position);
								}
							}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
					break;
				default:
					break;
				}
			}
		};
		holder.ll_step_content.setOnClickListener(listener);
		holder.tv_step_delay.setOnClickListener(listener);
		holder.tv_step_set_condition.setOnClickListener(listener);
		holder.tv_step_set_time.setOnClickListener(listener);
		holder.tv_step_insert.setOnClickListener(listener);
		holder.tv_step_delete.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * Opens the editor that fits the step's command. The results come back to StepListActivity,
	 * which reads "xh" as the 1-based position.
	 */
	private void editStep(int position) {
		Step step = stepList.get(position);
		Map<String, Object> cmd = JsonUtils.jsonStringToMap(step.getCmd(), cmdKeys, null);
		String type = value(cmd, "type");
		if (type.equals("MSG")) {
			showMsgDialog(position, value(cmd, "note"));
		} else if (type.equals("EXIT")) {
			// a stop step has nothing to edit
		} else if (value(cmd, "port").equals("MUSIC")) {
			Intent intent = new Intent(context, MusicBehaviorActivity.class);
			intent.putExtra("mac", value(cmd, "mac"));
			intent.putExtra("mc", value(cmd, "dev_mc"));
			intent.putExtra("xh", "" + (position + 1));
			// The music editor gets the whole cmd, while the device editor below gets its fields
			// one by one.
			intent.putExtra("operation", Step.upd);
			intent.putExtra("cmd", step.getCmd());
			((Activity) context).startActivityForResult(intent, 5);
		} else {
			Intent intent = new Intent(context, SetDeviceBehaviorActivity.class);
			intent.putExtra("mac", value(cmd, "mac"));
			intent.putExtra("port", value(cmd, "port"));
			intent.putExtra("sta", value(cmd, "sta"));
			intent.putExtra("type", type);
			intent.putExtra("dev_mc", value(cmd, "dev_mc"));
			intent.putExtra("pic", value(cmd, "pic"));
			intent.putExtra("note", value(cmd, "note"));
			intent.putExtra("xh", "" + (position + 1));
			// Both editors are told this is an update of an existing step.
			intent.putExtra("operation", Step.upd);
			((Activity) context).startActivityForResult(intent, 1);
		}
	}

	private void setDelay(final int position) {
		// The layout starts from the step's current delay; the new value is only reported to
		// sleepChangeListener, not stored on the step here.
		SetDelayLayout delayLayout = new SetDelayLayout(context, stepList.get(position).getSleep());
		delayLayout.setOnSleepChangeListener(new SetDelayLayout.OnSleepChangeListener() {
			@Override
			public void onChange(String sleep) {
				if (sleepChangeListener != null) {
					sleepChangeListener.onChange(sleep, position);
				}
			}
		});
	}

	private void setCondition(int position) {
		Intent intent = new Intent(context, SetDeviceConditionActivity.class);
		intent.putExtra("condition", stepList.get(position).getCondition());
		// Unlike "xh" in editStep, this position is the 0-based list index.
		intent.putExtra("position", position);
		((Activity) context).startActivityForResult(intent, 3);
	}

	/**
	 * A step keeps at most one hour window. If it has one already, the user may change or clear
	 * it; device and time conditions together stay within six.
	 */
	private void setTimeCondition(final int position) {
		final Step step = stepList.get(position);
		List<Map<String, Object>> conditions = JsonUtils.jsonStringToList(step.getCondition(),
				ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD, null);
		int devCount = 0;
		boolean hasTime = false;
		for (int i = 0; i < conditions.size(); i++) {
			// A condition whose type is "time" is the hour window; every other condition counts as
			// a device condition.
			if ("time".equals(conditions.get(i).get("type"))) {
				hasTime = true;
			} else {
				devCount++;
			}
		}
		// Five device conditions still allow a window; six block it with a toast before any dialog
		// opens.
		if (devCount >= 6) {
			Toast.makeText(context, R.string.six_condition_most, Toast.LENGTH_SHORT).show();
			return;
		}
		if (hasTime) {
			new StaDialog.Builder(context).setTitle(R.string.step_time_condition_exist)
					.setPositiveButton(R.string.step_time_condition_change, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showTimeLayout(position);
						}
					}).setNegativeButton(R.string.step_time_condition_clear, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing writes the list back without its time entry and keeps every
							// device condition.
							updateCondition(position, replaceTimeCondition(step.getCondition(), null));
						}
					}).create().show();
		} else {
			showTimeLayout(position);
		}
	}

	private void showTimeLayout(final int position) {
		TimeConditionLayout timeLayout = new TimeConditionLayout(context);
		timeLayout.setAddTimeListener(new TimeConditionLayout.AddTimeListener() {
			@Override
			public void addTime(String str) {
				// Reads the step's condition when the window is chosen, not when the layout
				// opened, and swaps only the time entry.
				updateCondition(position, replaceTimeCondition(stepList.get(position).getCondition(), str));
			}
		});
	}

	/**
	 * Drops the time conditions from the JSON list and appends timeCondition when it is not null.
	 */
	private String replaceTimeCondition(String condition, String timeCondition) {
		// For [device A, time T1] and a new window T2 the result is [device A, T2]: device
		// conditions keep their order and the new window goes last. On a parse failure it returns
		// what was collected before the failure.
		JSONArray result = new JSONArray();
		try {
			// A null or blank condition counts as an empty list.
			if (condition != null && !condition.trim().equals("")) {
				JSONArray old = new JSONArray(condition);
				for (int i = 0; i < old.length(); i++) {
					JSONObject c = old.getJSONObject(i);
					if (!"time".equals(c.optString("type"))) {
						result.put(c);
					}
				}
			}
			if (timeCondition != null) {
				result.put(new JSONObject(timeCondition));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	private void updateCondition(int position, String condition) {
		Step step = stepList.get(position);
		step.setCondition(condition);
		// Only an unmarked step (operation 0) becomes Step.upd; one already marked, such as
		// Step.add or Step.ins, keeps its mark.
		if (step.getOperation() == 0) {
			step.setOperation(Step.upd);
		}
		notifyDataSetChanged();
	}

	private void showMsgDialog(final int position, String note) {
		final EditText et = new EditText(context);
		et.setBackgroundResource(R.drawable.input_frame);
		et.setPadding(10, 0, 10, 0);
		et.setTextSize(16);
		et.setText(note);
		// A one-element array lets the button listeners, built before create() returns, reach the
		// dialog they belong to.
		final EditDialog[] dialog = new EditDialog[1];
		dialog[0] = new EditDialog.Builder(context)
				.setTitle(R.string.push_msg)
				.setEditText(et)
				.setMaxInput(10)
				.setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						dialog[0].dismiss();
					}
				})
				.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String value = et.getText().toString();
						// An empty text only shows a toast; the dialog stays open.
						if (value.equals("")) {
							Toast.makeText(context, R.string.you_have_not_entered_any_content, Toast.LENGTH_SHORT).show();
							return;
						}
						Step step = stepList.get(position);
						try {
							// Only note is replaced and every other cmd key is kept. If cmd does
							// not parse, the step is left as it was but the dialog still closes.
							JSONObject cmd = new JSONObject(step.getCmd());
							cmd.put("note", value);
							step.setCmd(cmd.toString());
							if (step.getOperation() == 0) {
								step.setOperation(Step.upd);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notifyDataSetChanged();
						dialog[0].dismiss();
					}
				}).create();
		dialog[0].show();
	}

	/**
	 * Steps added or inserted in this session are simply dropped; a step that exists on the server
	 * is queued in delStepList.
	 */
	private void deleteStep(int position) {
		// Guards against a position captured by a row that was bound before earlier deletions
		// shortened the list.
		if (position >= stepList.size()) {
			return;
		}
		Step step = stepList.remove(position);
		if (step.getOperation() != Step.add && step.getOperation() != Step.ins) {
			// Queued steps carry Step.del, whatever mark they had before.
			step.setOperation(Step.del);
			delStepList.add(step);
		}
		notifyDataSetChanged();
	}

	/**
	 * The delay in whole seconds (or "0.5") as text, e.g. "120" gives "2分钟".
	 */
	private String getSleepText(String sleep) {
		// null, blank and "0" all read as no delay.
		if (sleep == null || sleep.trim().equals("") || sleep.equals("0")) {
			return context.getString(R.string.step_no_delay);
		}
		try {
			int s = Integer.valueOf(sleep.trim());
			// Only whole minutes switch units: "90" stays 90 seconds, and "30" stays 30 seconds
			// because it is under 60.
			if (s >= 60 && s % 60 == 0) {
				return (s / 60) + context.getString(R.string.minutes);
			}
		} catch (NumberFormatException e) {
			// "0.5" and other non-integers are shown as seconds
		}
		// The trimmed text is shown, so " 45 " reads 45 seconds.
		return sleep.trim() + context.getString(R.string.second);
	}

	/**
	 * One line per condition: the device name with its state text, or the text of a time window.
	 */
	private String getConditionText(String condition) {
		// With two conditions the text is the condition header, a newline, then one line for each
		// condition joined by a newline. No conditions give an empty string, which getView uses to
		// hide the line.
		List<Map<String, Object>> list = JsonUtils.jsonStringToList(condition,
				ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD, null);
		String text = "";
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> c = list.get(i);
			if (!text.equals("")) {
				text += "\n";
			}
			if ("time".equals(c.get("type"))) {
				text += value(c, "note");
			} else {
				text += value(c, "dev_mc") + " " + value(c, "note");
			}
		}
		if (!text.equals("")) {
			text = context.getString(R.string.step_condition) + "：\n" + text;
		}
		return text;
	}

	/** What a music step does, named from its type and sta; a chosen track is named by its note. */
	private String musicAction(String type, String sta, String note) {
		// The position of sta in this list indexes names, so both must keep the same order and the
		// same length of 13. For example "next" is index 3 and gives music_next, and "+" is index
		// 4 and gives music_volume_add.
		int i = Arrays.asList("play", "stop", "previous", "next", "+", "-", "sxbf", "sjbf", "dqxf", "xfbf", "bt", "aux", "dlna").indexOf(sta);
		int[] names = {R.string.music_play, R.string.music_pause, R.string.music_previous, R.string.music_next,
				R.string.music_volume_add, R.string.music_volume_sub, R.string.playmode_order, R.string.playmode_random,
				R.string.playmode_single, R.string.playmode_circle, R.string.music_bluetooth, R.string.music_aux, R.string.music_dlna};
		if (i >= 0) {
			// A store type prefixes the source label, as in the source label followed by the
			// bluetooth text for sta "bt".
			return (type.equals("store") ? context.getString(R.string.music_source) + "：" : "") + context.getString(names[i]);
		}
		// A volume step shows the volume label followed by its sta value; anything else shows the
		// note.
		return type.equals("volume") ? context.getString(R.string.music_volume) + "：" + sta : note;
	}

	private String value(Map<String, Object> map, String key) {
		// Missing keys and null values both become "", so callers compare without null checks.
		Object o = map.get(key);
		return o == null ? "" : o.toString();
	}

	private class ViewHolder {
		private TextView tv_step_xh;
		private ImageView iv_icon;
		private TextView tv_step_name;
		private TextView tv_step_condition;
		private LinearLayout ll_step_content;
		private TextView tv_step_delay;
		private TextView tv_step_set_condition;
		private TextView tv_step_set_time;
		private TextView tv_step_insert;
		private TextView tv_step_delete;
		private ImageView line;

		public ViewHolder(View v) {
			tv_step_xh = (TextView) v.findViewById(R.id.tv_step_xh);
			iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			tv_step_name = (TextView) v.findViewById(R.id.tv_step_name);
			tv_step_condition = (TextView) v.findViewById(R.id.tv_step_condition);
			ll_step_content = (LinearLayout) v.findViewById(R.id.ll_step_content);
			tv_step_delay = (TextView) v.findViewById(R.id.tv_step_delay);
			tv_step_set_condition = (TextView) v.findViewById(R.id.tv_step_set_condition);
			tv_step_set_time = (TextView) v.findViewById(R.id.tv_step_set_time);
			tv_step_insert = (TextView) v.findViewById(R.id.tv_step_insert);
			tv_step_delete = (TextView) v.findViewById(R.id.tv_step_delete);
			line = (ImageView) v.findViewById(R.id.line);
			// Stored as the row's tag so getView can reuse it when the row is recycled.
			v.setTag(this);
		}
	}
}
