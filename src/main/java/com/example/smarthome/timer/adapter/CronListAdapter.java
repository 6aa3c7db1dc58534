/*
 * Binds each Cron to a row wrapped in a DragDelItem, whose slide-out menu holds the edit and
 * delete squares. getView builds the row and its ViewHolder only when no view is recycled, then
 * re-binds the texts, switch image and callbacks on every call. The time and repeat texts both
 * come from the timer's cron string through BaseEditCronActivity's static helpers. The adapter
 * changes no data itself: it reads the caller's list on every call, so the caller must notify it
 * after changing that list.
 */
package com.example.smarthome.timer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.widget.SquareLayout;
import com.example.smarthome.app.widget.draglistview.DragDelItem;
import com.example.smarthome.timer.activity.BaseEditCronActivity;
import com.example.smarthome.timer.entity.Cron;

import java.util.List;

/**
 * Timer list: each row shows the name, the time and the repeat days with an on/off switch (yxbz),
 * and a slide-out menu for editing or deleting. Every action is reported through
 * TimerClickListener; the listener confirms deletes and flips the switch.
 */
public class CronListAdapter extends BaseAdapter {
	private Context context;
	private List<Cron> list;
	private TimerClickListener clickListener;

	public CronListAdapter(Context context, List<Cron> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// A null parent is passed because the row is wrapped before it is attached anywhere.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_cron, null);
			View menuView = View.inflate(context.getApplicationContext(), R.layout.layout_item_slide, null);
			// Only the DragDelItem wrapper is returned, and the ViewHolder tags itself on it, so a
			// recycled view yields its holder through getTag.
			convertView = new DragDelItem(convertView, menuView);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Cron cron = list.get(position);
		// The cast holds because every row this adapter returns was built as a DragDelItem.
		final DragDelItem item = (DragDelItem) convertView;
		viewHolder.tv_cron_name.setText(cron.getMc());
		viewHolder.tv_cron_time.setText(BaseEditCronActivity.getTimeText(cron.getCron()));
		viewHolder.tv_cron_repeat.setText(BaseEditCronActivity.getRepeatText(context, cron.getCron()));
		// Only "1" counts as on; any other value, null included, draws the switch closed.
		if ("1".equals(cron.getYxbz())) {
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_open);
		} else {
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_close);
		}
		// The divider is hidden on the last row, so with three timers only rows 0 and 1 show it.
		viewHolder.line.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);

		// New listeners are set on every bind, so a reused row reports the timer now in it rather
		// than the one it first showed.
		viewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener set, taps on the switch, edit and delete do nothing.
				if (clickListener != null) {
					clickListener.onSwitch(cron);
				}
			}
		});
		viewHolder.sl_item_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu slides shut before the callback, so the row is closed again when the
				// user returns to the list.
				item.smoothCloseMenu();
				if (clickListener != null) {
					clickListener.onEdit(cron);
				}
			}
		});
		viewHolder.sl_item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.smoothCloseMenu();
				if (clickListener != null) {
					clickListener.onDelete(cron);
				}
			}
		});
		return convertView;
	}

	public void setTimerClickListener(TimerClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public class ViewHolder {
		TextView tv_cron_name;
		TextView tv_cron_time;
		TextView tv_cron_repeat;
		ImageView iv_switch;
		SquareLayout sl_item_edit;
		SquareLayout sl_item_delete;
		ImageView line;

		public ViewHolder(View v) {
			tv_cron_name = (TextView) v.findViewById(R.id.tv_cron_name);
			tv_cron_time = (TextView) v.findViewById(R.id.tv_cron_time);
			tv_cron_repeat = (TextView) v.findViewById(R.id.tv_cron_repeat);
			iv_switch = (ImageView) v.findViewById(R.id.iv_switch);
			sl_item_edit = (SquareLayout) v.findViewById(R.id.sl_item_edit);
			sl_item_delete = (SquareLayout) v.findViewById(R.id.sl_item_delete);
			line = (ImageView) v.findViewById(R.id.line);
			v.setTag(this);
		}
	}

	public interface TimerClickListener {
		void onEdit(Cron cron);

		void onDelete(Cron cron);

		void onSwitch(Cron cron);
	}
}
