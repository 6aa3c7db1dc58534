/*
 * Drives a fixed row of four fresh-air buttons (power, auto/manual mode, add, subtract) from one
 * device status string. The string is cut into two-character pairs held in staArray. Pair 1 equal
 * to "01" means powered on and pair 2 equal to "01" means auto mode; onBindViewHolder uses both to
 * pick icons, labels and text colour. Clicks go to the registered IOnButtonClickListener with the
 * button position, but while the unit is off only the power button passes it on and the others
 * show a toast. updateSta replaces the status and redraws all four buttons.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.smarthome.R;

/**
 * 新风系统的按钮 适配器
 */
public class RFHButtonAdapter extends RecyclerView.Adapter<ButtonHolder>{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Two-character pairs of the status string. Indexes 1 and 2 are read while binding, so the
	 * status needs at least six characters or binding throws ArrayIndexOutOfBoundsException.
	 */
	private String[] staArray;
	private int curTemp = 0,insizeTemp = 0,outsizeTemp = 0;
	private String curSta;
	private IOnButtonClickListener listener;

	public RFHButtonAdapter(Context context, String sta) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.curSta = sta;
		// The regex puts a space after every two characters, and split drops the trailing empty
		// piece: "AB0100" becomes "AB 01 00 " and then {"AB","01","00"}. An odd length leaves a
		// one-character last piece.
		staArray = sta.replaceAll("(.{2})", "$1 ").split(" ");
	}

	@Override
	public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_fau_button, parent, false);
		ButtonHolder holder = new ButtonHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ButtonHolder holder, final int position) {
		// Read once per bind and captured by the click listener below, so a click follows the
		// status of the last bind until notifyDataSetChanged rebinds the row.
		final boolean isOn = staArray[1].equals("01") ? true : false;
		switch (position) {
			case 0:
				if (isOn) {
					holder.ivIcon.setImageResource(R.drawable.rfh_switch_on);
					holder.tvName.setText(R.string.open);
				} else {
					holder.ivIcon.setImageResource(R.drawable.rfh_switch_off);
					holder.tvName.setText(R.string.close);
				}
				break;
			case 1:
				if (staArray[2].equals("01")) {
					if (isOn) {
						holder.ivIcon.setImageResource(R.drawable.rfh_auto_on);
					} else {
						holder.ivIcon.setImageResource(R.drawable.rfh_auto_off);
					}
					holder.tvName.setText(R.string.auto);
				} else {
					if (isOn) {
						holder.ivIcon.setImageResource(R.drawable.rfh_manual_on);
					} else {
						holder.ivIcon.setImageResource(R.drawable.rfh_manual_off);
					}
					holder.tvName.setText(R.string.manual);
				}
				break;
			case 2:
				if (isOn) {
					holder.ivIcon.setImageResource(R.drawable.rfh_add_on);
				} else {
					holder.ivIcon.setImageResource(R.drawable.rfh_add_off);
				}
				holder.tvName.setText(R.string.rfh_add);
				break;
			case 3:
				if (isOn) {
					holder.ivIcon.setImageResource(R.drawable.rfh_sub_on);
				} else {
					holder.ivIcon.setImageResource(R.drawable.rfh_sub_off);
				}
				holder.tvName.setText(R.string.rfh_sub);
				break;
		}

		if (isOn)
			holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
		else
			holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The power button stays usable while off so the unit can be switched on; the
				// other buttons are blocked.
				if (isOn || position == 0) {
					if (listener != null)
						listener.onClick(position);
				}else{
					Toast.makeText(context,R.string.please_open_the_fresh_air_system_first,Toast.LENGTH_SHORT).show();
				}
			}


		});
	}

	@Override
	public int getItemCount() {
		return 4;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the adapter; each message re-splits curSta and redraws.
	 */
	private Handler freshLayoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			staArray = curSta.replaceAll("(.{2})", "$1 ").split(" ");
			notifyDataSetChanged();
		}
	};

	public void updateSta(String sta){
		// Drops any pending what=1 refresh so it cannot redraw after this newer status is applied.
		freshLayoutHandler.removeMessages(1);
		curSta = sta;
		staArray = sta.replaceAll("(.{2})", "$1 ").split(" ");
		notifyDataSetChanged();
    }

	public void setOnButtonClickListener(IOnButtonClickListener listener){
		this.listener = listener;
	}

	public interface IOnButtonClickListener{
		void onClick(int position);
	}

}
