/*
 * Lets the user pick up to six devices and a trigger state for each, for use in a scene. Incoming
 * JSON extras fill selectList (current picks) and existList (triggers already in use), and
 * initData builds a room-grouped device list whose adapter shares selectList. Tapping a device
 * opens a state dialog (a lock dialog for LOCK devices, a multi-state dialog otherwise) that
 * reports back through updataList, which checks the chosen state against existList with
 * isExistTrigger. OK serializes both lists back to JSON through getTriggerResult and makecon and
 * returns them with result code 1.
 */
package com.example.smarthome.scene.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.scene.adapter.SetTriggerAdapter;
import com.example.smarthome.scene.entity.Trigger;
import com.example.smarthome.scene.layout.MultStaDialog;
import com.example.smarthome.scene.layout.SetLockTriggerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择场景触发设备及其状态
 */
public class SetTriggerActivity extends BaseActivity{

	private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

	private ListView lv_device_list;
	private ImageView btn_ok;
	private ImageView btn_back;
	private SetTriggerAdapter mAdapter;
	private List<Room> roomGroupList;	//房间列表
	private Map<String , List <Device> > childDatas;	//设备列表
	/**
	 * Shared with the adapter and indexed by position: the index of an entry is what the dialogs
	 * hand back to updataList.
	 */
	private List<Trigger> selectList;	//已经被选中的设备集合
	private List<Trigger> existList;	//已存在的触发
	/**
	 * Template whose three placeholders makecon replaces with a trigger's fields.
	 */
	private String tg_dev_mode = "{\"mac\":\"[mac]\",\"port\":\"[port]\",\"sta\":\"[sta]\"}";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_device);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);
		selectList = new ArrayList<>();
		existList = new ArrayList<>();
		btn_ok.setOnClickListener(listener);
		btn_back.setOnClickListener(listener);
		Intent intent = getIntent();
		String tg_dev = intent.getStringExtra("tg_dev");
		String exist_tg = intent.getStringExtra("exist_tg");
		Log.i("abc", "tg_dev == " + tg_dev);
		Log.i("MySceneLog", "set exist_tg == " + exist_tg);
		// Each parsed entry needs non-null mac, port and sta values, because toString is called on
		// all three.
		if(tg_dev != null && !tg_dev.equals("")){
			List<Map<String , Object>> list = JsonUtils.jsonStringToList(tg_dev, new String[]{"mac","port","sta"}, null);
			for (int i = 0; i <list.size() ; i++) {
				Map<String,Object> m = list.get(i);
				selectList.add(new Trigger(m.get("mac").toString() , m.get("port").toString() , m.get("sta").toString()));
			}
		}
		if(exist_tg != null && !exist_tg.equals("")){
			List<Map<String , Object>> list = JsonUtils.jsonStringToList(exist_tg, new String[]{"mac","port","sta"}, null);
			for (int i = 0; i <list.size() ; i++) {
				Map<String,Object> m = list.get(i);
				existList.add(new Trigger(m.get("mac").toString() , m.get("port").toString() , m.get("sta").toString()));
			}
		}
		// Must run before setAdapter, since initData is what creates mAdapter.
		initData();
		lv_device_list.setAdapter(mAdapter);
		mAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {

			@Override
			public void onClick(Device device) {
				String sta = isSelect(device);
				// isSelect returns null only for a device not yet in selectList, so the
				// six-trigger limit blocks only adding new devices; devices already picked can
				// still be edited.
				if(sta == null && selectList.size() == 6){
					toast(R.string.six_trigger_most);
					return;
				}
				for (int i = 0; i < selectList.size() ; i++) {
					Trigger d = selectList.get(i);
					// Devices and triggers are matched by mac plus port; index i goes to the
					// dialog so its result updates this same entry.
					if(device.getDev_mac().equals(d.getMac()) && device.getDev_port().equals(d.getPort())){
						//已经存在notify数据，去设置状态,设置完成刷新列表
						if(!device.getType().equals("LOCK")){
							MultStaDialog dialog = new MultStaDialog(context, selectList.get(i).getSta() , i , device.getType());
							dialog.setMultStaOKListener(new MultStaDialog.MultStaOKListener() {
								
								@Override
								public void onOk(String sta , int positin) {
									//就取已存在列表对比已经存在触发，给出修改提示
									updataList( sta , positin );									
								}
							});
							dialog.show();
						}else{
							// Lock devices get a dialog that also receives existList and the
							// device itself.
							SetLockTriggerDialog dialog = new SetLockTriggerDialog(SetTriggerActivity.this , selectList.get(i).getSta() , i , existList , device);
							dialog.setLockTriggerListener(new SetLockTriggerDialog.LockTriggerListener() {
								
								@Override
								public void onSet(String sta, int position) {
									updataList( sta , position );	
								}
							});
							dialog.show();
						}
						return;
					}
				}
				//不存在，就添加新的notify数据
				//传入设备信息
				Trigger t = new Trigger(device.getDev_mac(), device.getDev_port(), "");
				Log.i("MySceneLog", t.toString());
				selectList.add(t);
				if(!device.getType().equals("LOCK")){
					MultStaDialog dialog = new MultStaDialog(context,selectList.get(selectList.size() - 1).getSta() , selectList.size() - 1 , device.getType());
					dialog.setMultStaOKListener(new MultStaDialog.MultStaOKListener() {
						
						@Override
						public void onOk(String sta ,int position) {
							updataList( sta , position );	
						}
					});
					dialog.show();
				}else{
					SetLockTriggerDialog dialog = new SetLockTriggerDialog(SetTriggerActivity.this , selectList.get(selectList.size() - 1).getSta() , selectList.size() - 1 , existList , device);
					dialog.setLockTriggerListener(new SetLockTriggerDialog.LockTriggerListener() {
						
						@Override
						public void onSet(String sta, int position) {
							updataList( sta , position );	
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onLongClick(Device device) {
			}
		});
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Both lists go back as JSON arrays; back closes without setting a result.
			case R.id.btn_ok:
				Intent intent = new Intent();
				intent.putExtra("tg_dev", getTriggerResult(selectList));
				intent.putExtra("exist_tg", getTriggerResult(existList));
				setResult(1, intent);
				finish();
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private void initData() {
		childDatas = new HashMap<>();
		List<Device> allDeviceList = MyApplication.getInstance().getAllDeviceList();
		roomGroupList = new ArrayList<>();
		List<Room> roomList = MyApplication.getInstance().getRoomList();
		for (int i = 0; i < allDeviceList.size(); i++) {
			Device d = allDeviceList.get(i);
			// Device types in this list are never offered as triggers.
			if(d.getType().contains("HW_") || d.getType().equals("RF") || d.getType().equals("HW") || d.getType().equals("MUSIC") || d.getType().equals("ROBOT") || d.getType().equals("CGW")|| d.getType().contains("CJQ_") || d.getType().equals("ZT_NH") || d.getType().equals("USER_FAU1")){
				continue;
			}
				
				// Groups the remaining devices by room id, creating the list on the first device
				// of each room.
				if(!childDatas.containsKey(d.getRoom_id())){
					List<Device> list = new ArrayList<Device>();
					list.add(d);
					childDatas.put(d.getRoom_id(), list);
				}else{
					childDatas.get(d.getRoom_id()).add(d);
				}
		}
		for (int i = 0; i < roomList.size(); i++) {
			Room r = roomList.get(i);
			// Only rooms holding at least one kept device become groups, in roomList order, each
			// with its devices sorted.
			if(childDatas.containsKey(r.getRoom_id())){
				roomGroupList.add(r);
				Collections.sort(childDatas.get(r.getRoom_id()));	//排序
			}
		}
		Collections.sort(roomList);
		// The adapter gets the same selectList instance, so later edits show after
		// notifyDataSetChanged.
		mAdapter = new SetTriggerAdapter(context,roomGroupList , childDatas , selectList);
	}
	/**
	 * 检测trigger是否存在已有联动中
	 */
	public boolean isExistTrigger( int position , String sta) {
		Log.i("MySceneLog", "existList == " + existList.size());
		Trigger t = selectList.get(position);
		for (int i = 0;  i< existList.size(); i++) {
			Trigger existT = existList.get(i);
			// Only triggers on the same mac and port can conflict.
			if(existT.getMac().equals(t.getMac()) && existT.getPort().equals(t.getPort())){
				Log.i("MySceneLog", "existT sta == " + existT.getSta() + "t.sta == " + sta);
				//同一种trigger，有触发行为的重复,可输出可输入的重复
				if( existT.getSta().equals(sta) || ( sta.equals("all")? (existT.getSta() != null && !existT.getSta().equals("")): existT.getSta().equals("all"))){	//sta已经存在
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 得到最后trigger结果的拼接json格式
	 */
	public String getTriggerResult( List<Trigger> selectList) {
		// Joins makecon outputs with commas between them; an empty list gives "[]".
		String result = "[";
		for (int i = 0; i < selectList.size(); i++) {
			result += makecon(selectList.get(i));	//构造触发的拼接
			if(i != selectList.size() - 1 ){
				result += ",";
			}
		}
		result += "]";
		Log.i("MySceneLog", result);
		return result;
	}
	/**
	 * 构造标准的触发数据
	 */
	public String makecon(Trigger t) {
		String str = tg_dev_mode;
		// Each placeholder in the template is replaced with the field value as-is.
		str = str.replace("[mac]", t.getMac());
		str = str.replace("[port]", t.getPort());
		str = str.replace("[sta]", t.getSta());
		return str;
	}
	/**
	 * 判断触发是否已经设置用状态
	 */
	public String isSelect(Device device) {
		// Returns the state of the first trigger matching the device, null if there is none, or ""
		// for one just appended and not yet set.
		String sta = null;
		for (int i = 0; i < selectList.size() ; i++) {
			Trigger d = selectList.get(i);
			if(device.getDev_mac().equals(d.getMac()) && device.getDev_port().equals(d.getPort())){
				sta = d.getSta();
				break;
			}
		}
		return sta;
	}

	/**
	 * 更新列表，如果存在或者取消选择，改变
	 */
	public void updataList(String sta , int position){
		Log.i("MySceneLog", "sta == " + sta + "position == " + position);
		// A null, "null" or empty state from a dialog means deselect, so the entry is removed.
		if(sta!=null && !sta.equals("null") && !sta.equals("")){
			// Re-choosing the current state changes nothing.
			if(!sta.equals(selectList.get(position).getSta())){
				if(isExistTrigger(position , sta)){
					// The alert does not block, so the removal check below runs right after it is
					// shown.
					new AlertDialog.Builder(SetTriggerActivity.this)
					.setMessage(R.string.trigger_already_exist)
					.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create().show();
					// A conflicting state on a fresh entry (empty state) drops that entry; an
					// entry that already had a state keeps its old one.
					if(selectList.get(position).getSta().equals("")){	//新添加的trigger已存在，直接移除
						selectList.remove(position);
					}
				}else{
					selectList.get(position).setSta(sta);
				}
			}
		}else{
			selectList.remove(position);
		}
		// Refreshes the list so selection marks follow selectList.
		mAdapter.notifyDataSetChanged();
	}
}
