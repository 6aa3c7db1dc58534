/*
 * Shows security devices as list rows with a name, a state icon and an on/off switch, and sends
 * the switch command itself. A tap flips the device's icon_sta at once, raises its waiting count,
 * sends the command through SocketOperations, and posts a delayed message to mHandler that clears
 * the count two seconds later. While the count is non-zero, getView draws from icon_sta, the
 * locally assumed state. Once the count is cleared it draws from sta again. Taps on the switch and
 * on the icon are also reported to SecurityClickListener.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;

/**
 * 安防类的listView appapter
 */
public class SecurityAdapter extends BaseAdapter {
	private Context context;
	private List<Device> securityList;
	private SecurityClickListener securityClickListener;

	public SecurityAdapter(Context context, List<Device> securityList) {
		this.context = context;
		this.securityList = securityList;
	}

	@Override
	public int getCount() {
		Log.i("SecurityLog","securityList.size() == " + securityList.size());
		return securityList.size();
	}

	/**
	 * Runs on the looper of the thread that built the adapter. arg1 is the list position at tap
	 * time and is guarded only by a bounds check, so it clears whichever device sits at that
	 * position now.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 < securityList.size()) {
				securityList.get(msg.arg1).emptyWattingCount();
				notifyDataSetChanged();
			}
		}
	};

	@Override
	public Object getItem(int position) {
		return securityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int positionTemp, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the root layout parameters from the XML are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_security, null);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Device sec;
		// A position past the end of the list returns the row as it was, unbound, instead of
		// throwing.
		try {
			sec = securityList.get(positionTemp);
		} catch (Exception e) {
			return convertView;
		}
		// The last row hides its divider.
		if (positionTemp == securityList.size() - 1) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_name.setText(sec.getDev_mc());

		viewHolder.tv_connect.setVisibility(View.GONE);
		String sta;
		// For example, after a tap sets icon_sta to "01" the count is 1, so the row shows "01"
		// even while sta is still "00".
		if(sec.getWaittingCount() == 0){ // 此时没有等待手机返回的命令
			sta = sec.getSta();
		}else{
			sta = sec.getIcon_sta();
		}
		if (sta.equals("00")) {//当它是关的时候，检查一下是否有报警
			// Icon level 2 is chosen whenever checkAlert reports an alert. Otherwise an off device
			// gets level 0, except AQ types, which get level 1 like an on device.
			if (DeviceControlUtils.checkAlert(sec.getDev_mac(), sec.getAlert_time())) {
				DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), viewHolder.iv_icon, 2, context);
			} else if (sec.getType().contains("AQ")) {
				DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), viewHolder.iv_icon, 1, context);
			} else {
				DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), viewHolder.iv_icon, 0, context);
			}
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_close);
		} else if (sta.equals("01")) {
			if (DeviceControlUtils.checkAlert(sec.getDev_mac(), sec.getAlert_time())) {
				DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), viewHolder.iv_icon, 2, context);
			} else {
				DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), viewHolder.iv_icon, 1, context);
			}
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_open);
		} else {
			// Any status other than "00" or "01" is drawn the same as on.
			if (DeviceControlUtils.checkAlert(sec.getDev_mac(), sec.getAlert_time())) {
				DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), viewHolder.iv_icon, 2, context);
			} else {
				DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), viewHolder.iv_icon, 1, context);
			}
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_open);
		}


		final ViewHolder holderTemp = viewHolder;


		// AQ types show no switch, so no command can be sent from this row for them.
		if (sec.getType().contains("AQ")) {
			viewHolder.iv_switch.setVisibility(View.GONE);
		} else {
			viewHolder.iv_switch.setVisibility(View.VISIBLE);
		}

		viewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {// 切换开关
			@Override
			public void onClick(View v) {

				if (securityClickListener != null) {
					// The listener is told before the state flips, so it still sees the old
					// icon_sta.
					securityClickListener.onClickSwitch(sec);
				}
				// Flips from the last assumed state rather than from sta, so repeated taps inside
				// the waiting window alternate from each other.
				if (sec.getIcon_sta().equals("00")) {
					sec.setIcon_sta("01");
					if (DeviceControlUtils.checkAlert(sec.getDev_mac(), sec.getAlert_time())) {
						DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), holderTemp.iv_icon, 2, context);
					} else {
						DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), holderTemp.iv_icon, 1, context);
					}
					holderTemp.iv_switch.setBackgroundResource(R.drawable.switch_open);
				} else {
					sec.setIcon_sta("00");
					if (DeviceControlUtils.checkAlert(sec.getDev_mac(), sec.getAlert_time())) {
						DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), holderTemp.iv_icon, 2, context);
					} else {
						DeviceControlUtils.setSecurityIcon(sec.getType(), sec.getPic(), holderTemp.iv_icon, 0, context);
					}
					holderTemp.iv_switch.setBackgroundResource(R.drawable.switch_close);
				}
				// Makes getView draw from icon_sta until the delayed message clears the count.
				sec.addWaittingCount();
				String model;
				// ZB_ types are addressed by MAC and port, others by MAC alone.
				if (sec.getType().contains("ZB_")) {
					model = DeviceControlUtils.getModel(sec.getDev_mac(), sec.getDev_port(), sec.getIcon_sta());
				} else {
					model = DeviceControlUtils.getRFModel(sec.getDev_mac(), sec.getIcon_sta());
				}
				SocketOperations.setDevSta(model);
				Message msg = new Message();
				// dev_id must parse as an integer, or NumberFormatException ends the click here.
				// The parsed id becomes the message what, so each device has its own timer.
				int id = Integer.valueOf(sec.getDev_id());
				msg.what = id;
				msg.arg1 = positionTemp;
				// Removing the earlier message restarts the two-second window on each tap of the
				// same device, so the count is cleared two seconds after the last tap.
				mHandler.removeMessages(id);
				mHandler.sendMessageDelayed(msg, 2000);
				notifyDataSetChanged();
			}
		});

		viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (securityClickListener != null) {
					securityClickListener.onClickIcon(sec);
				}
			}
		});
		return convertView;
	}

	public void setSecurityClickListener(SecurityClickListener clickListener) {
		securityClickListener = clickListener;
	}

	public interface SecurityClickListener {
		void onClickSwitch(Device sec);

		void onClickIcon(Device sec);
	}

	/**
	 * Stores itself as the row's tag, which getView reads back when a row is recycled.
	 */
	public class ViewHolder {
		public TextView tv_connect; // 离线状态“连接失败”
		public TextView tv_name; // 名称
		public ImageView iv_icon;
		public ImageView iv_switch;
		public ImageView line;// 列表：分隔线

		public ViewHolder(View v) {
			iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_connect = (TextView) v.findViewById(R.id.tv_connect);
			iv_switch = (ImageView) v.findViewById(R.id.iv_switch);
			line = (ImageView) v.findViewById(R.id.line);
			v.setTag(this);
		}
	}
}
