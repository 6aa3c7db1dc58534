/*
 * Lets the user pick a gateway or a zmq device from a grid, according to the "type" extra. Type 0
 * shows a built-in main-gateway entry followed by the CGW list; type 1 shows getRfzmqList and type
 * 2 shows getHwzmqList. Picking a device with type 0 opens IntelligentScanActivity; picking with
 * any other type opens EditDeviceActivity. At start, a background thread sends a signal query for
 * each entry from index 1 on. With type 0, PUSH_DEV_SIGNAL broadcasts write each reply into the
 * matching device and redraw the grid.
 */
package com.example.smarthome.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoseZMQActivity extends BaseActivity {

	private GridView gv_zmq_list;
	private ImageView btn_back;
	private TextView tv_title;

	private MyAdapter adapter;
	private List<Device> datas;

	private int type;
	private int mode;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		gv_zmq_list = (GridView) findViewById(R.id.gv_device);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		
		mode = intent.getIntExtra("mode", 0);
		code = intent.getStringExtra("code");
		if (type == 0) {
			tv_title.setText(getString(R.string.chose_gateway));
			datas = new ArrayList<Device>();
			// This entry has empty fields and signal 100, so it always shows full bars; the loops
			// below start at index 1 to skip it.
			Device device = new Device("", "", "CGW", "", "", "", "", "", "",
					getString(R.string.main_gateway), "", "", "CGW");
			device.setSignal(100);
			datas.add(device);
			datas.addAll(MyApplication.getInstance().getCgwList());
		} else if (type == 1) {
			// The application's own list is used, not a copy.
			datas = MyApplication.getInstance().getRfzmqList();
		} else if (type == 2) {
			datas = MyApplication.getInstance().getHwzmqList();
		}

		adapter = new MyAdapter(datas);
		gv_zmq_list.setAdapter(adapter);
		gv_zmq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Device device = datas.get(position);
				if (type == 0) {
					Intent intent = new Intent(ChoseZMQActivity.this,
							IntelligentScanActivity.class);
					intent.putExtra("mac", device.getDev_mac());
					startActivity(intent);
				} else {
					Intent intent = new Intent(ChoseZMQActivity.this,
							EditDeviceActivity.class);
					intent.putExtra("mode", mode);
					intent.putExtra("zmq", device.getDev_mac());
					intent.putExtra("type", type);
					// The "code" extra is passed on only in mode 2.
					if(mode == 2) {
						intent.putExtra("code", code);
					}
					startActivity(intent);
				}
				// The picker closes after starting the next screen, so Back does not return to it.
				finish();
			}
		});

		btn_back.setOnClickListener(listener);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends one command per device, 200 ms apart; for entries 1 to 4 that is four
				// commands over about 800 ms. The entry at index 0 is never queried.
				for (int i = 1; i < datas.size(); i++) {
					String cmd = GET_SIGNAL_MODEL
							.replace("[mac]", datas.get(i).getDev_mac());
					SocketOperations.setDevSta(cmd);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		// The receiver is registered only for type 0, and onDestroy checks the same condition
		// before unregistering.
		if(type == 0) {
			signalReceiver = new SignalReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_SIGNAL);
			BroadcastUtils.registerReceiver(signalReceiver, filter);
		}
	}
	
	// 查询设备信号强度的指令模板，[mac] 替换为设备 mac
	private static final String GET_SIGNAL_MODEL = "011af10102[mac]032f0104000100";
	
	

	private class ViewHolder {

		TextView tv_device;
		TextView tv_room;
		ImageView iv_device;
		ImageView iv_signal;

		public ViewHolder(View v) {
			iv_device = (ImageView) v.findViewById(R.id.iv_icon);
			tv_device = (TextView) v.findViewById(R.id.tv_name);
			tv_room = (TextView) v.findViewById(R.id.tv_room);
			iv_signal = (ImageView) v.findViewById(R.id.iv_signal);
			v.setTag(this);
		}

	}

	private class MyAdapter extends BaseAdapter {

		private List<Device> datas;

		public MyAdapter(List<Device> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChoseZMQActivity.this)
						.inflate(R.layout.item_device, null);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Device d = datas.get(position);
			DeviceControlUtils.setSceneDeviceIcon(d.getPic(), d.getType(),
					viewHolder.iv_device, 2, context);
			viewHolder.tv_device.setText(d.getDev_mc());
			// VISIBLE is set first because a recycled view may still be INVISIBLE from a device
			// whose signal was -1.
			if(type == 0) {
				viewHolder.iv_signal.setVisibility(ImageView.VISIBLE);
				int signal = d.getSignal();
				Log.i("new log", "signal == " + signal);
				// Levels are bucketed as follows: -1 hides the icon but keeps its space, below 60
				// shows signal1, 60–79 signal2, 80–99 signal3, and 100 or more signal4.
				if(signal == -1) {
					viewHolder.iv_signal.setVisibility(ImageView.INVISIBLE);
				} else if(signal < 60) {
					viewHolder.iv_signal.setImageResource(R.drawable.signal1);
				} else if(signal < 80) {
					viewHolder.iv_signal.setImageResource(R.drawable.signal2);
				} else if(signal < 100) {
					viewHolder.iv_signal.setImageResource(R.drawable.signal3);
				} else {
					viewHolder.iv_signal.setImageResource(R.drawable.signal4);
				}
			} else {
				viewHolder.iv_signal.setVisibility(ImageView.GONE);
			}
			return convertView;
		}

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(type == 0) {
			if(signalReceiver != null) {
				BroadcastUtils.unregisterReceiver(signalReceiver);
			}
		}
	}
	
	/**
	 * "m" is a device mac and "s" holds two hex bytes. For example, "4A3C" gives 74 and 60, so the
	 * stored signal is 60 and the signal2 icon is shown. A null "s" or one of another length
	 * stores 0.
	 */
	private class SignalReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String m = intent.getStringExtra("m") ;
			String s = intent.getStringExtra("s") ;
			for(int i = 1; i < datas.size(); i++) {
				Device device = datas.get(i);
				if(device.getDev_mac().equals(m)) {
					// 信号值为两个十六进制字节，取较小者
					int signal = 0;
					if(s != null && s.length()==4) {
						int s1 = Integer.parseInt(s.substring(0,2),16);
						int s2 = Integer.parseInt(s.substring(2,4),16);
						if(s1 < s2) {
							signal = s1;
						} else {
							signal = s2;
						}
					}
					device.setSignal(signal);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	/**
	 * Stays null unless type is 0.
	 */
	private SignalReceiver signalReceiver; 
}
