/*
 * Shows each Day of the given list as one cell of item_day_list, with a visible background and
 * white text when it is selected. The adapter reads the caller's list at bind time and never
 * changes a selection itself. After a tap the caller must flip the Day's flag and notify the
 * adapter before the row redraws.
 */
package com.example.smarthome.timer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.timer.entity.Day;

import java.util.List;

/**
 * Horizontal row of months for ChoseDateActivity, drawn like its day grid (item_day_list):
 * selected months are highlighted. A tap only reports the position; the caller toggles the
 * selection and redraws.
 */
public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.ViewHolder> {

	/**
	 * The caller's own list, not a copy; changes to it appear only after a notify call.
	 */
	private List<Day> months;
	private LayoutInflater inflater;
	private OnItemClickListener onItemClickListener;

	public MonthAdapter(Context context, List<Day> months) {
		this.months = months;
		inflater = LayoutInflater.from(context);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_day;
		public ImageView iv_day_bg;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_day = (TextView) itemView.findViewById(R.id.tv_day);
			iv_day_bg = (ImageView) itemView.findViewById(R.id.iv_day_bg);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with false applies the RecyclerView's layout params without attaching
		// the view twice.
		View view = inflater.inflate(R.layout.item_day_list, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		Day month = months.get(position);
		holder.tv_day.setText(month.getName());
		if (month.isSelect()) {
			holder.iv_day_bg.setVisibility(View.VISIBLE);
			holder.tv_day.setTextColor(Color.parseColor("#ffffff"));
		} else {
			// INVISIBLE rather than GONE keeps the background's space, so the text does not shift
			// when a month is toggled.
			holder.iv_day_bg.setVisibility(View.INVISIBLE);
			holder.tv_day.setTextColor(Color.parseColor("#333333"));
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder's current position, so a redrawn row reports where it now sits.
				int pos = holder.getAdapterPosition();
				// NO_POSITION comes back while the row is being removed or before a pending layout
				// places it; such a tap is dropped.
				if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
					onItemClickListener.onClick(pos);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return months.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onClick(int position);
	}
}
