/*
 * Lets the user choose the devices in one binding group, loads the group's saved members and the
 * already-bound devices over HTTP, and writes the edited selection back. onCreate reads the
 * intent, builds two DeviceBindFragment tabs that are both handed the same mxList and bindedList,
 * then starts LoadListTask, which refills those lists in place on a background thread and
 * refreshes both fragments. Taps in either fragment come back through onClick(Device) and toggle
 * entries in mxList. The confirm button needs at least two selections before UploadMXTask
 * reconciles the server rows against mx_size, notifies the gateway and server, and closes the
 * screen.
 */
package com.example.smarthome.device.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.device.entity.BindDevice;
import com.example.smarthome.device.entity.BindMX;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.fragment.DeviceBindFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 绑定设备
 *
 */
@SuppressLint("NewApi")
public class ChoseBindDeviceActivity extends BaseActivity implements DeviceBindFragment.BindItemClickListener {

	private ImageView btn_ok, btn_back;

	private TabLayout tab_title;
	private ViewPager view_pager;

	private DeviceBindFragment roomFragment, typeFragment;
	private List<Fragment> fragmentList;
	private List<String> titleList;

	private ListFragmentPagerAdapter adapter;

	public static final int MODE_ADD = 0, MODE_EDIT = 1;

	/**
	 * Read from the intent extra "mode", defaulting to MODE_ADD; in MODE_ADD the upload first asks
	 * the server for a new group id.
	 */
	private int mode;// 0 - add,1 - edit.
	/**
	 * Group id used in every URL; becomes "-1" when the intent has none, and is overwritten with
	 * the server-issued id when adding.
	 */
	private String mxid;
	private String gw_mac;
	/**
	 * Current selection; the same instance is passed to both fragments and is only cleared and
	 * refilled, never reassigned.
	 */
	private ArrayList<BindMX> mxList;
	private List<Fragment> list = null;
	private ArrayList<BindDevice> bindedList;
	/**
	 * Number of members the server returned on load; the upload compares mxList against it to
	 * decide which sequence numbers to update, insert or delete.
	 */
	private int mx_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_bind_device);
		initData();
		initLayout();
		// 加载列表框
		if(mxid == null){
			mxid = "-1";
		}
		String url = HttpInterfaces.api_sel_bind_mx.replace("[mxid]", mxid);
		new LoadListTask().execute(url);

	}

	private void initData() {
		Intent intent = getIntent();
		mxid = intent.getStringExtra("id");
		mode = intent.getIntExtra("mode", MODE_ADD);
		gw_mac = MyApplication.getInstance().getGw_mac();
		mxList = new ArrayList<BindMX>();
		bindedList = new ArrayList<BindDevice>();

	}

	private void initLayout() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
		tab_title = (TabLayout) findViewById(R.id.tab_title);
		view_pager = (ViewPager) findViewById(R.id.view_pager);

		btn_back.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);

		// Both fragments get the same two lists, so a change made through one tab is visible in
		// the other.
		roomFragment = DeviceBindFragment.newInstance(0, bindedList, mxList);
		typeFragment = DeviceBindFragment.newInstance(1, bindedList, mxList);

		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(roomFragment);
		fragmentList.add(typeFragment);

		titleList = new ArrayList<String>();
		titleList.add(getString(R.string.room));
		titleList.add(getString(R.string.type));

		tab_title.setTabMode(TabLayout.MODE_FIXED);
		tab_title.addTab(tab_title.newTab().setText(titleList.get(0)));
		adapter = new ListFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList, titleList);

		view_pager.setAdapter(adapter);
		tab_title.setupWithViewPager(view_pager);
		// Registering this activity routes device taps from both tabs to onClick(Device).
		roomFragment.setOnBindClickListener(this);
		typeFragment.setOnBindClickListener(this);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				// With fewer than two devices selected only a notice is shown and nothing is
				// uploaded.
				if(mxList.size() < 2){
					//弹出提示
					new AlertDialog.Builder(ChoseBindDeviceActivity.this)
						.setMessage("请选择2个以上设备")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
				}else{
					new UploadMXTask().execute();
				}
				break;
			}

		}
	};

	@Override
	public void onClick(Device d) {
		// Both fragments are refreshed because both display the shared mxList.
		clickDevice(d);
		roomFragment.notifyDataSetChanged();
		typeFragment.notifyDataSetChanged();
	}

	/**
	 * Toggles a device: an entry matching on mac, port and type is removed, otherwise a new BindMX
	 * with a fixed "8" and empty fields is appended. Example: with [A, B] selected, tapping A
	 * leaves [B]; removal shifts later entries down, which changes the sequence numbers they get
	 * on upload.
	 */
	public void clickDevice(Device d){
		for (int i = 0; i < mxList.size(); i++) {
			if(mxList.get(i).getMac().equals(d.getDev_mac()) && 
					mxList.get(i).getPort().equals(d.getDev_port()) && 
					mxList.get(i).getType().equals(d.getType())){
				mxList.remove(i);
				return ;
			}
		}
		BindMX mx = new BindMX("", d.getDev_mac(), d.getDev_port(), d.getType(), "8", "", d.getDev_mc(),d.getPic(), "");
		mxList.add(mx);
	}
	
	public void updataView(){
		roomFragment.updateList();
		typeFragment.updateList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The progress dialog is created and shown in the constructor, so the task must be constructed
	 * on the UI thread.
	 */
	class LoadListTask extends AsyncTask<String, Integer, Void> {

		private ProgressDialog pDialog;

		public LoadListTask() {
			pDialog = new ProgressDialog(ChoseBindDeviceActivity.this);
			pDialog.setTitle(R.string.loading);
			pDialog.setMessage(getString(R.string.loading_bind));
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			String jsonString = null;
			try {
				// Two GETs run one after the other: the group's members, then the devices already
				// bound for this gateway.
				jsonString = OkHttpUtils.get().url(params[0]).build().execute().body().string();
			} catch (IOException e) {
				e.printStackTrace();
			}
			List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString,
					ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD,"result");
			Log.i("abc", "mx_size == " + mx_size);
			// Cleared before refilling so a repeated load does not duplicate entries.
			mxList.clear();
			for(int i = 0 ; i < list.size();i++ ){
				mxList.add(new BindMX(list.get(i)));
			}
			// Captured before any user edits, so it reflects how many rows the server holds.
			mx_size = mxList.size();
			String url = HttpInterfaces.api_sel_binded_list.replace("[bind_id]", mxid);
			url = url.replace("[gw_mac]", gw_mac);
			String bindedJsonString = null;
			try {
				bindedJsonString = OkHttpUtils.get().url(url).build().execute().body().string();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bindedList.clear();
			List<Map<String, Object>> bindedMapList = JsonUtils.jsonStringToList(bindedJsonString,
					new String[]{"mac","port","type"}, "result");
			for (int i = 0; i < bindedMapList.size(); i++) {
				Map<String, Object> map = bindedMapList.get(i);
				// Each result item must carry mac, port and type, since toString is called on each
				// value.
				BindDevice bindDevice = new BindDevice(map.get("mac").toString(), map.get("port").toString(), map.get("type").toString());
				bindedList.add(bindDevice);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the fragments are refreshed here rather than
			// in doInBackground.
			roomFragment.updateList();
			typeFragment.updateList();
			Log.i("BindLog", "取消加载框");
			pDialog.dismiss();
		}
		
	}
	
	private class UploadMXTask extends AsyncTask<Void, Intent, Void>{
		private ProgressDialog pDialog;
		
		public UploadMXTask() {
			super();
			pDialog = new ProgressDialog(ChoseBindDeviceActivity.this);
			pDialog.setTitle(R.string.loading);
			pDialog.setMessage(getString(R.string.uploading_bind));
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Adding needs a fresh id and a group row before any member rows can be written.
			if(mode == MODE_ADD){//如果是新增绑定，那么首先获得bind的可用id号
				if(mxList.size() == 0){
					return null;//如果新增一个一个设备也没选，直接忽略这个绑定
				}
				String getIdUrl = HttpInterfaces.api_get_bind_max_id.replace("[gw_mac]", gw_mac);
				Log.i("bindLog", "getIdUrl == " + getIdUrl);
				String idResult = null;
				try {
					idResult = OkHttpUtils.get().url(getIdUrl).build().execute().body().string();
					Log.i("bindLog", "idResult == " + idResult);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mxid = JsonUtils.jsonStringToString(idResult, "result");
				// Without a usable id every later URL would be wrong, so the whole upload is
				// abandoned.
				if(mxid == null || mxid.equals("")){
					return null;//如果无法获取id则直接忽略
				}
				String insBindUrl = HttpInterfaces.api_ins_bind.replace("[id]", mxid);
				insBindUrl = insBindUrl.replace("[gw_mac]", gw_mac);
				Log.i("bindLog", "insBindUrl == " + insBindUrl);
				String insResult = null;
				try {
					insResult = OkHttpUtils.get().url(insBindUrl).build().execute().body().string();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("bindLog", "insResult == " + insResult);
			}
			
			// Deletes trailing rows from the highest sequence number down. Example: mx_size 5 and
			// 3 selected deletes xh 5 then 4.
			if(mxList.size() < mx_size){//删除mx数据库中多余的数据
				for (int i = mx_size; i > mxList.size(); i--) {
					String url = HttpInterfaces.api_del_bind_mx.replace("[mxid]", mxid);
					url = url.replace("[xh]", "" + i);
					String result = null;
					try {
						result = OkHttpUtils.get().url(url).build().execute().body().string();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.i("bindLog", "delResult == " + result);
				}
			}
			for (int i = 0; i < mxList.size(); i++) {//更新mx数据库信息
				BindMX mx = mxList.get(i);
				String url,result;
				// Sequence numbers are 1-based: positions already on the server are updated, extra
				// ones inserted. Example: mx_size 2 and 4 selected updates 1 and 2, inserts 3 and
				// 4.
				if(i < mx_size){//数据库中所有bingmx都要更新至当前mxlist中的状态
					url = MXUrl(HttpInterfaces.api_upd_bind_mx,mx, "" + (i+1));
				}else{//如果当前的mxlist大于数据库中的mx总数，那么多出的部分的mx插入至数据库中
					url = MXUrl(HttpInterfaces.api_ins_bind_mx,mx, "" + (i+1));
				}
				Log.i("bindLog", "url == " + url);
				result = null;
				try {
					result = OkHttpUtils.get().url(url).build().execute().body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i("bindLog", "udpResult == " + result);
			}
			//如果当前有绑定，但是0个mx，直接删除此绑定和此mxid的所有子项
			if(mxList.size() == 0){
				String url = HttpInterfaces.api_del_bind.replace("[id]", mxid);
				url = url.replace("[gw_mac]", gw_mac);
				Log.i("bindLog", "url == " + url);
				try {
					OkHttpUtils.get().url(url).build().execute().body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 处理完成时，通知网关和服务器重新加载绑定设备
			String url = HttpInterfaces.api_send_data_to_gw;
			String sendToWgUrl = url.replace("[gw_mac]", gw_mac).replace("[type]", "bind");
			String sendToSvr = HttpInterfaces.api_send_dev_list_to_svr.replace("[gw_mac]", gw_mac);
			try {
				String result = OkHttpUtils.get().url(sendToWgUrl).build().execute().body().string();
				Log.i("bindLog", "result == " + result);
				result = OkHttpUtils.get().url(sendToSvr).build().execute().body().string();
				Log.i("bindLog", "result == " + result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// The screen closes once the task ends, whether or not the requests succeeded.
			finish();
		}



		// 获得mx的url
		private String MXUrl(String api, BindMX mx, String xh) {
			String url = api.replace("[mxid]", mxid).replace("[xh]", xh);
			url = url.replace("[mac]", mx.getMac());
			url = url.replace("[port]", mx.getPort());
			url = url.replace("[type]", mx.getType());
			url = url.replace("[disp]", mx.getDisp());
			url = url.replace("[dev_mc]", Uri.encode(mx.getDev_mc()));
			url = url.replace("[pic]", mx.getPic());
			return url;
		}

	}

}
