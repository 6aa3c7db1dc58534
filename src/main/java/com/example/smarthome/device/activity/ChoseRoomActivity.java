/*
 * Shows the gateway's rooms so the user can pick one, and lets the user add a room. Tapping a row
 * returns the room id and name to the caller as result code 1. In camera mode it first moves the
 * matching camera to that room, both locally and on the server. Adding a room sends the name to
 * the server, and on success asks the socket layer for the room list again. The UPDATE_ROOM_LIST
 * broadcast then refills the local copy and closes the loading dialog.
 */
package com.example.smarthome.device.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.camera.entity.Camera;
import com.example.smarthome.device.entity.Room;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 选择房间acitivty 包括增加房间
 */
public class ChoseRoomActivity extends BaseActivity{

	private ImageView btn_back;
	private ImageView btn_add;
	private ListView lv_room_list;
	
	private RoomAdapter adapter;
	private List<Room> roomLists;
	
	/**
	 * Id of the room that gets the selection dot; it starts from the "room_id" extra and is
	 * replaced when a row is tapped.
	 */
	private String curId;
	/**
	 * Stays null until the selected row is drawn by the adapter or a row is tapped.
	 */
	private String curName;
	
	private EditDialog editDialog;
	
	/**
	 * Shown when an add request starts; closed by the list broadcast or by a network error.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Fires when the room list is refreshed. It copies the list again, redraws it and closes the
	 * loading dialog opened by the add-room confirm button.
	 */
	private BroadcastReceiver roomReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			roomLists.clear();
			roomLists.addAll(MyApplication.getInstance().getRoomList());
			adapter.notifyDataSetChanged();
			if(pDialog.isShowing())
			{
				pDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_room);
		
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_add = (ImageView) findViewById(R.id.btn_add);
		lv_room_list = (ListView) findViewById(R.id.lv_room_list);
		
		curId = getIntent().getStringExtra("room_id");
		// A missing or empty "room_id" falls back to the fixed id "13", so that room is marked if
		// it is in the list.
		if(curId == null || curId.equals("")) 
		{
			curId = "13";
		}
		// The dialog's buttons use pDialog only when clicked, so building the dialog before
		// pDialog exists is fine.
		initNameDialog();
		
		btn_back.setOnClickListener(listener);
		btn_add.setOnClickListener(listener);
		
		// The adapter holds a main-thread copy of the application's room list, which the socket
		// thread refills; the refresh copies it again.
		roomLists = new ArrayList<>(MyApplication.getInstance().getRoomList());
		adapter = new RoomAdapter(roomLists);
		lv_room_list.setAdapter(adapter);
		
		lv_room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Overwrites the selection from the tapped row, so the result below always carries
				// that row's id and name.
				curId = roomLists.get(position).getRoom_id();
				curName = roomLists.get(position).getMc();
				// 布防 (mode): the picked room becomes the camera's room, here and on the server.
				if(getIntent().getBooleanExtra("mode", false)) {
					for(Camera c : MyApplication.getInstance().getCameraList()) {
						// Every camera whose id equals the "cam_id" extra gets the new room id;
						// the URL fills its placeholders from that camera, with the camera name
						// URL-encoded.
						if(c.getId().equals(getIntent().getStringExtra("cam_id"))) {
							c.setRoom_id(curId);
							String url = HttpInterfaces.api_upd_cam.replace("[id]", c.getId()).replace("[gw_mac]", MyApplication.getInstance().getGw_mac())
									.replace("[cam_id]", c.getCam_id()).replace("[cam_name]", Uri.encode(c.getCam_name()))
									.replace("[cam_pwd]", c.getCam_pwd()).replace("[room_id]", curId);
							// The request is not awaited; the activity returns its result and
							// finishes right after it is queued.
							OkHttpUtils.get().url(url).build().execute(new StringCallback() {
								@Override
								public void onResponse(String arg0, int arg1) {
								}

								@Override
								public void onError(Call arg0, Exception arg1, int arg2) {
								}
							});
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("room_id", curId);
				intent.putExtra("room_mc", curName);
				// The back button finishes without calling setResult, so only a row tap returns a
				// room.
				setResult(1, intent);
				finish();
			}
		});
		
		pDialog = new ProgressDialog(this);
		pDialog.setTitle(R.string.loading);
		pDialog.setMessage(getString(R.string.loading_tips));
		pDialog.setCanceledOnTouchOutside(false);
	
		
		IntentFilter filter = new IntentFilter(ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST);
		// Registered last, after pDialog is built, because onReceive dismisses pDialog.
		BroadcastUtils.registerReceiver(roomReceiver, filter);
	}
	
	/**
	 * Builds the add-room dialog once; its confirm button reads the EditText that was created
	 * here.
	 */
	@SuppressLint("NewApi")
	private void initNameDialog() {
		final EditText et = new EditText(this);
		et.setBackgroundResource(R.drawable.input_frame);
		et.setPadding(10, 0, 10, 0);
		et.setTextSize(16);
		et.setHint(R.string.input_room_name);
		EditDialog.Builder editDialogBuilder = new EditDialog.Builder(this);
		// 7 is passed to the builder as the input limit for the room name.
		editDialogBuilder.setTitle(R.string.edit_name)
		.setEditText(et).setMaxInput(7)
		.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editDialog.dismiss();
			}
		}).setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = et.getText().toString() ;
				// Empty input only shows a toast; no request is sent and the loading dialog is not
				// opened.
				if(text == null || text.equals("")) {
					toast(R.string.you_have_not_entered_any_content);
				} else {
					pDialog.show();
					String url = HttpInterfaces.api_ins_room.replace("[gw_mac]", MyApplication.getInstance().getGw_mac()).replace("[mc]", Uri.encode(text));
					OkHttpUtils.get().url(url).build().execute(new StringCallback() {
						
						@Override
						public void onResponse(String arg0, int arg1) {
							// The loading dialog stays open until the refreshed list arrives
							// through roomReceiver.
							SocketOperations.getRoomList("0");
						}
						
						@Override
						public void onError(Call arg0, Exception arg1, int arg2) {
							if(pDialog.isShowing())
							{
								pDialog.dismiss();
							}
							toast(R.string.net_error_operator_fault);
						}
					});
					// The name dialog closes as soon as the request is queued; the loading dialog
					// stays up.
					editDialog.dismiss();
				}
			}
		});
		editDialog = editDialogBuilder.create();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration at the end of onCreate.
		BroadcastUtils.unregisterReceiver(roomReceiver);
	}

	private class RoomAdapter extends BaseAdapter{

		/**
		 * Same list object as the activity's roomLists, so clearing and refilling it in
		 * roomReceiver changes what this adapter shows.
		 */
		private List<Room> roomLists;
		
		
		public RoomAdapter(List<Room> roomLists){
			this.roomLists = roomLists;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(ChoseRoomActivity.this).inflate(R.layout.item_with_dot, null);
				viewHolder = new ViewHolder(convertView);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tv_room_name.setText(roomLists.get(position).getMc());
			// Drawing the selected row also stores its name in curName, so a room chosen by id
			// alone gets its name.
			if(roomLists.get(position).getRoom_id().equals(curId)) {
				curName = roomLists.get(position).getMc();
				viewHolder.iv_select_dot.setVisibility(ImageView.VISIBLE);
			} else {
				viewHolder.iv_select_dot.setVisibility(ImageView.GONE);
			}
			// The last row shows line1 instead of line, so it gets a different bottom divider.
			if(position == roomLists.size() - 1) {
				viewHolder.line1.setVisibility(ImageView.VISIBLE);
				viewHolder.line.setVisibility(ImageView.GONE);
			} else {
				viewHolder.line.setVisibility(ImageView.VISIBLE);
				viewHolder.line1.setVisibility(ImageView.GONE);
			}
			return convertView;
		}
		
		private class ViewHolder{
			
			TextView tv_room_name;
			ImageView iv_select_dot;
			ImageView line;
			ImageView line1;
			
			public ViewHolder(View v){
				tv_room_name = (TextView) v.findViewById(R.id.tv_item_name);
				iv_select_dot = (ImageView) v.findViewById(R.id.iv_select_dot);
				line = (ImageView) v.findViewById(R.id.line);
				line1 = (ImageView) v.findViewById(R.id.line1);
				// Storing the holder in the view's tag lets a recycled row reuse it in getView.
				v.setTag(this);
			}
			
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return roomLists.get(position);
		}

		@Override
		public int getCount() {
			return roomLists.size();
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_back:
				Log.i("new log", "press back");
				finish();
				break;
			case R.id.btn_add:
				editDialog.show();
				break;
			default:
				break;
			}
		}
	};
	
}
