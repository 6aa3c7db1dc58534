/*
 * Shows an editable list of scene triggers that arrives as a JSON array string in the "tg_dev"
 * extra, and returns the edited list in the same JSON shape. The string is parsed into Trigger
 * objects held in triggerList, and TriggerListAdapter renders that same list object. The back
 * button and the hardware back key both re-serialize triggerList through getTriggerResult and
 * makecon, then finish with result code 1. Adding a trigger opens SetTriggerActivity with request
 * code 4, and the string it returns replaces the whole list. Swipe-to-delete rows remove entries
 * from the shared list in place.
 */
package com.example.smarthome.scene.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.SquareLayout;
import com.example.smarthome.app.widget.draglistview.DragDelItem;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.scene.entity.Trigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TriggerListActivity extends BaseActivity{
	private ImageView btn_back, btn_add;
	private ListView lv_trigger_list;
	/**
	 * Passed through unchanged to SetTriggerActivity, and normalized to "[]" when it is null,
	 * empty or the literal text "null".
	 */
	private String exist_tg;
	
	private String tg_dev;
	private List<Device> allDeviceList;
	private List<Trigger> triggerList;
	/**
	 * Template filled by makecon; for example mac "A1", port "2" and sta "01" produce
	 * {"mac":"A1","port":"2","sta":"01"}.
	 */
	private String tg_dev_mode = "{\"mac\":\"[mac]\",\"port\":\"[port]\",\"sta\":\"[sta]\"}";
	private TriggerListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trigger_list);
		
		// Used only by the adapter, to look up a name and icon for each trigger by matching mac
		// and port.
		this.allDeviceList = MyApplication.getInstance().getAllDeviceList();
		
		btn_back = (ImageView)this.findViewById(R.id.btn_back);
		btn_add = (ImageView)this.findViewById(R.id.btn_add);
		lv_trigger_list = (ListView)this.findViewById(R.id.lv_trigger_list);
		
		Intent intent = this.getIntent();
		tg_dev = intent.getStringExtra("tg_dev");
		exist_tg = intent.getStringExtra("exist_tg");
		Log.i("MySceneLog", "list exist_tg == " + exist_tg);
		if(exist_tg == null || exist_tg.equals("") || exist_tg.equals("null")){
			exist_tg = "[]";
		}
		Log.i("MySceneLog", "tg_dev == " + tg_dev);
		this.triggerList = new ArrayList<Trigger>();
		
		// A null or empty tg_dev leaves triggerList empty, so the screen starts with no rows.
		if(tg_dev == null || tg_dev.equals("")) {
			
		} else {
				// toString is called on each of the three values, so every parsed element must
				// carry mac, port and sta.
				List<Map<String, Object>> list = JsonUtils.jsonStringToList(tg_dev, new String[]{"mac", "port", "sta"}, null);
				for(int i = 0; i < list.size(); i++) {
					Map<String, Object> m = list.get(i);
					triggerList.add(new Trigger(m.get("mac").toString(), m.get("port").toString(), m.get("sta").toString()));
				}
		}
		
		btn_back.setOnClickListener(listener);
		btn_add.setOnClickListener(listener);
		// The adapter keeps a reference to triggerList itself, so clear, add and remove on it show
		// up after notifyDataSetChanged.
		adapter = new TriggerListAdapter(this, triggerList);
		lv_trigger_list.setAdapter(adapter);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.btn_back : {
					Intent intent = new Intent();
					intent.putExtra("tg_dev", getTriggerResult(triggerList));
					setResult(1, intent);
					finish();		
				} break;
				case R.id.btn_add: {
					Intent intent = new Intent(TriggerListActivity.this, SetTriggerActivity.class);
					// Sends the current list so the next screen works from it; request code 4 is
					// the one onActivityResult accepts.
					intent.putExtra("tg_dev", getTriggerResult(triggerList));
					intent.putExtra("exist_tg", exist_tg);
					startActivityForResult(intent, 4);
				} break;
			}
		}
	};
	
	/**
	 * Joins each makecon result with commas inside brackets: an empty list gives "[]", and two
	 * triggers give "[{...},{...}]".
	 */
	public String getTriggerResult(List<Trigger> triggerList) {
		String result = "[";
		
		for(int i = 0; i < triggerList.size(); i++) {
			result += this.makecon(triggerList.get(i));
			if( i != triggerList.size() - 1) {
				result += ",";
			}
		}
		
		return result + "]";
	}
	
	/**
	 * Each call starts from the unchanged template, because String.replace returns a new string.
	 */
	public String makecon(Trigger t) {
		String str = tg_dev_mode;
		
		str = str.replace("[mac]", t.getMac());
		str = str.replace("[port]", t.getPort());
		str = str.replace("[sta]", t.getSta());
		
		return str;
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 4 with result 1 is handled, and data is read without a null check, so such
		// a result must carry an Intent.
		if(requestCode == 4 && resultCode == 1) {
			this.tg_dev = data.getStringExtra("tg_dev");
			
			// Cleared before parsing because the returned string is the complete new list; a null
			// or empty string leaves the list empty.
			triggerList.clear();
			
			if(tg_dev == null || tg_dev.equals("")) {
				
			} else {
				 List<Map<String, Object>> list = JsonUtils.jsonStringToList(tg_dev, new String[]{"mac", "port", "sta"}, null);
				 
				 for(int i = 0; i < list.size(); i++) {
					 Map<String, Object> m = list.get(i);
					 Trigger t = new Trigger(m.get("mac").toString(), m.get("port").toString(), m.get("sta").toString());
					 triggerList.add(t);
				 }
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			// Mirrors btn_back, so leaving by either route returns the same serialized list with
			// code 1.
			case KeyEvent.KEYCODE_BACK: {
				Intent intent = new Intent();
				intent.putExtra("tg_dev", getTriggerResult(triggerList));
				setResult(1, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class TriggerListAdapter extends BaseAdapter {
		private List<Trigger> list;
		private Context context;
		
		public TriggerListAdapter(Context context, List<Trigger> list) {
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
			// Row position doubles as the id, so ids shift when a row is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int positionTemp = position;
			final ViewHolder viewHolder;
			// New rows wrap the item view and the delete menu in a DragDelItem, and the ViewHolder
			// constructor stores itself as that view's tag, which the recycled branch reads back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_trigger, null);
				View menuView = View.inflate(context.getApplicationContext(), R.layout.layout_item_delete, null);
				DragDelItem dragDelItem = new DragDelItem(convertView, menuView);
				convertView = dragDelItem;
			    viewHolder = new ViewHolder(convertView);
			} else {
			    viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final DragDelItem converViewTemp = (DragDelItem) convertView;
			
			Trigger t = list.get(position);
			
			// Hides the divider under the last row only.
			if(position == list.size() - 1) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			
			// Reset because a recycled row may still show the previous trigger's device; if no
			// device matches mac and port, the row stays blank.
			viewHolder.tv_name.setText("");
			viewHolder.tv_sta.setText("");
			viewHolder.iv_icon.setImageDrawable(null);
			// The first device matching both mac and port wins; break stops the search.
			for(int i = 0; i < allDeviceList.size(); i++) {
				Device device = allDeviceList.get(i);
				if(device.getDev_mac().equals(t.getMac()) && device.getDev_port().equals(t.getPort())) {
					Log.i("MySceneLog", device.toString());
					DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon, 1, context);
					
					viewHolder.tv_name.setText(device.getDev_mc());
					// LOCK always shows open_lock whatever sta is; AF_/AQ_ and ZT_RTGY types map
					// "00", "01" and anything else to their own strings, and other types use the
					// generic set. For example, type "AQ_1" with sta "00" shows close_work.
					if(device.getType().equals("LOCK")) {
						viewHolder.tv_sta.setText(R.string.open_lock);
					} else if(device.getType().contains("AF_") || device.getType().contains("AQ_")) {
						if(t.getSta().equals("00")) {
							viewHolder.tv_sta.setText(R.string.close_work);
						} else if(t.getSta().equals("01")) {
							viewHolder.tv_sta.setText(R.string.open_work);
						} else {
							viewHolder.tv_sta.setText(R.string.all_work);
						}
					} else if(device.getType().contains("ZT_RTGY")) {
						if(t.getSta().equals("00")) {
							viewHolder.tv_sta.setText(R.string.no_one_in_trigger);
						} else if(t.getSta().equals("01")) {
							viewHolder.tv_sta.setText(R.string.someone_in_trigger);
						} else {
							viewHolder.tv_sta.setText(R.string.all_trigger);
						}
					} else if(t.getSta().equals("00")) {
						viewHolder.tv_sta.setText(R.string.close_trigger);
					} else if(t.getSta().equals("01")) {
						viewHolder.tv_sta.setText(R.string.open_trigger);
					} else {
						viewHolder.tv_sta.setText(R.string.all_trigger_on_off);
					} 
					break;
				}
			}
			
			
			// Set again on every bind, so it captures the position this row currently shows;
			// closing the menu first leaves the recycled row closed before the list shrinks.
			viewHolder.sl_item_delete.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        // 收回侧滑菜单
			        converViewTemp.smoothCloseMenu();
			        
			        triggerList.remove(positionTemp);
			        adapter.notifyDataSetChanged();
			    }
			});
			
			return convertView;
		}
		
	}
	/**
	 * Caches the row's child views, which are looked up once through the DragDelItem that wraps
	 * both the item layout and the delete menu.
	 */
	private class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_name;
		private TextView tv_sta;
		private ImageView line;
		private SquareLayout sl_item_delete;

		public ViewHolder(View v) {
			this.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			this.tv_name = (TextView) v.findViewById(R.id.tv_name);
			this.tv_sta = (TextView) v.findViewById(R.id.tv_status);
			this.sl_item_delete = (SquareLayout) v.findViewById(R.id.sl_item_delete);
			this.line = (ImageView)v.findViewById(R.id.line);
			v.setTag(this);
		}
	}
}
