/*
 * Walks the user through learning infrared codes for an air conditioner, one combination of mode,
 * fan speed, swing and temperature at a time, and uploads each learned code over HTTP. onResume
 * loads the codes already stored for this device into keyList, and onPostExecute marks which modes
 * are fully covered. A mode tap cascades through selectMode, selectAirVol, selectSwing and
 * selectTemp, each picking the first unlearned option at the next level. Start learning sends a
 * socket command and records the combination key in learningSta. A broadcast carrying the captured
 * code then triggers an insert or update request; on success, moveToNext re-runs the cascade to
 * reach the next gap.
 */
package com.example.smarthome.device.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.adapter.HWKTLearnAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HWKTLearnActivity extends BaseActivity {
	/**
	 * Socket command template: [dev_mac] gets the device MAC and [dev_type] gets a code chosen
	 * from lid at start time, not the dev_type field.
	 */
	private final String LEARN_MODEL = "011af10102[dev_mac]032301040002[dev_type]";
	private ImageView btn_back,btn_ok;
	private TextView name,tv_learning_sta,tv_learning,tv_start_learn,btn_cancle_learn;
	private RelativeLayout btn_start_learn,rl_cancle_learn_tips;
	private String dev_mac,dev_type,dev_port,dev_id,dev_mc,lid;
	private Context context;
	/**
	 * True from the start-learn tap until a code arrives, fails or is cancelled; the receiver
	 * ignores learn broadcasts while it is false.
	 */
	private boolean waitting=false;
	private HWKTLearnAdapter modeAdapter;
	private GridView gv_mode;
	private final String[] modes={"开关","制冷","制热","除湿","自动"};
	private HWKTLearnAdapter airVolAdapter;
	private GridView gv_air_vol;
	private final String[] airVols={"自动","小","中","大"};
	private HWKTLearnAdapter swingAdapter;
	private GridView gv_swing;
	private final String[] swings={"自动","上","中","下"};
	private HWKTLearnAdapter tempAdapter;
	private GridView gv_temp;
	private final String[] temperatures={"19","20","21","22","23","24","25","26","27","28","29","30"};
	/**
	 * Codes for the current selection, all null after the switch entry is picked. selectMode is
	 * the two-digit mode code, selectAirVol is "01".."04", selectSwing is a four-digit swing code
	 * and selectTemp is the decimal temperature.
	 */
	private String selectMode = "",selectAirVol = "",selectSwing = "",selectTemp = "";
	/**
	 * Key captured when learning starts, so later taps that change the selection do not alter
	 * which key the arriving code is stored under.
	 */
	private String learningSta= "";
	/**
	 * Stored key strings for this device, in the layout getLearningSta builds; every check* method
	 * slices them at fixed offsets.
	 */
	private List<String> keyList;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				// Asks for confirmation before SocketOperations.setYXBZ(lid); the SET_HW_YXBZ
				// broadcast later confirms it with a toast, and cancelling does nothing.
				new StaDialog.Builder(context)
		          .setTitle(R.string.to_examine_tips)
		          .setPositiveButton(R.string.ensure,new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		            	 SocketOperations.setYXBZ(lid);
		             }})
		          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		             }})
		          .create().show();
				break;
			case R.id.btn_start_learn:
				Log.i("new log","start learn");
				waitting = true;
				tv_start_learn.setBackgroundResource(R.drawable.btn_kt_learn_def);
				rl_cancle_learn_tips.setVisibility(View.VISIBLE);
				tv_learning.setText(R.string.learning);
				// Snapshot of the combination being learned, used by the receiver to choose
				// between insert and update and to name the key.
				learningSta = getLearningSta();
				
				String msg = LEARN_MODEL.replace("[dev_mac]", dev_mac);
				// lid must parse as an integer here, or this throws NumberFormatException; above
				// 10000 selects one type code, otherwise the other.
				if(Integer.valueOf(lid)>10000){
					msg = msg.replace("[dev_type]", "8300");
				}else{
					msg = msg.replace("[dev_type]", "8100");
				}
				SocketOperations.setDevSta(msg);
				break;
			// Only resets the UI and the waitting flag; no cancel message is sent to the device,
			// so a code arriving later is ignored.
			case R.id.btn_cancle_learn:
				rl_cancle_learn_tips.setVisibility(View.GONE);
				tv_learning.setText(R.string.waitting_learn);
				tv_start_learn.setBackgroundResource(R.drawable.btn_kt_learn_sel);
				waitting = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hw_kt_learn);
		context=this;

		keyList = new ArrayList<String>();

		Intent intent = getIntent();
		dev_mac = intent.getStringExtra("dev_mac");
		dev_port = intent.getStringExtra("dev_port");
		dev_id = intent.getStringExtra("dev_id");
		dev_mc = intent.getStringExtra("dev_mc");
		// Fixed type string substituted into every HTTP URL's [type] placeholder.
		dev_type = "HW_KT";
		lid = intent.getStringExtra("lid");

		keyList = new ArrayList<String>();
		findViewById();
		setListener();
		initLayout();
		// Registered here and unregistered in onDestroy, so learn results reach the activity only
		// while it exists.
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.HW_LEARN_CODE);
		intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.SET_HW_YXBZ);
		BroadcastUtils.registerReceiver(myBroadcastReceiver, intentToReceiveFilter);
	}

	private void setListener() {
		rl_cancle_learn_tips.setOnClickListener(listener);
		btn_cancle_learn.setOnClickListener(listener);
		btn_back.setOnClickListener(listener);
		btn_start_learn.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		gv_mode.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				selectMode(position);
			}
		});
		gv_air_vol.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selectMode is null only after the switch entry is chosen, so this blocks picking
				// sub-options for it.
				if(selectMode==null){
					toast(R.string.chose_mode_frist);
				}else{
					selectAirVol(position,airVolAdapter.isComplete(position),false);
				}
			}
		});
		gv_swing.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(selectMode==null){
					toast(R.string.chose_mode_frist);
				}else{
					selectSwing(position,swingAdapter.isComplete(position),false);
				}
			}
		});
		gv_temp.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(selectMode==null){
					toast(R.string.chose_mode_frist);
				}else{
					selectTemp(position,false);
				}
			}
		});
	}
	private void initLayout() {
		name.setText(dev_mc);
		if(Integer.valueOf(lid)<=10000){
			
		}
		// One adapter per grid; the label arrays fix the grid sizes at 5 modes, 4 fan speeds, 4
		// swings and 12 temperatures (19 to 30).
		modeAdapter = new HWKTLearnAdapter(modes,context,true);
		airVolAdapter = new HWKTLearnAdapter(airVols,context,false);
		swingAdapter = new HWKTLearnAdapter(swings,context,false);
		tempAdapter = new HWKTLearnAdapter(temperatures,context,false);

		gv_mode.setAdapter(modeAdapter);
		gv_air_vol.setAdapter(airVolAdapter);
		gv_swing.setAdapter(swingAdapter);
		gv_temp.setAdapter(tempAdapter);
	}
	
	@SuppressLint("CutPasteId")
	private void findViewById(){
		btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_ok = (ImageView)findViewById(R.id.btn_ok);
		name = (TextView) findViewById(R.id.name);
		tv_learning = (TextView)findViewById(R.id.tv_learning);
		tv_start_learn = (TextView)findViewById(R.id.tv_start_learn);
		btn_start_learn = (RelativeLayout)findViewById(R.id.btn_start_learn);
		tv_learning_sta = (TextView)findViewById(R.id.tv_learning_sta);
		rl_cancle_learn_tips = (RelativeLayout)findViewById(R.id.rl_cancle_learn_tips);
		btn_cancle_learn = (TextView)findViewById(R.id.btn_cancle_learn);
		gv_mode = (GridView)findViewById(R.id.gv_mode);
		gv_air_vol = (GridView)findViewById(R.id.gv_air_vol);
		gv_swing = (GridView)findViewById(R.id.gv_swing);
		gv_temp = (GridView)findViewById(R.id.gv_temp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored keys on every resume. A lid of "00000000" means the lookup uses
		// dev_id in its place.
		String url = HttpInterfaces.api_sel_user_code.replace("[type]", dev_type);
		if(lid.equals("00000000")){
			url = url.replace("[lid]", dev_id);
		}else{
			url = url.replace("[lid]", lid);
		}
		new LoadDataTask().execute(url);
	}

	/**
	 * Grid position maps to mode code: 1 gives "02", 2 gives "05", 3 gives "03", 4 gives "01".
	 * Position 0 clears the whole selection instead.
	 */
	private void selectMode(int position){
		int select = -1;
		List<Integer> completeList = new ArrayList<Integer>();
		String mode = "";
		switch (position) {
		case 0:
			// Switch entry: with no sub-options, all adapters are reset with -1 and the status
			// reads only the switch label.
			selectMode = null;
			selectAirVol=null;
			selectSwing=null;
			selectTemp=null;
			modeAdapter.updataSelect(position);
			airVolAdapter.updataSelect(null,-1);
			swingAdapter.updataSelect(null,-1);
			tempAdapter.updataSelect(null,-1);
			tv_learning_sta.setText(makeStaTest());
			return;
		case 1:
			mode = "02";
			break;
		case 2:
			mode = "05";
			break;
		case 3:
			mode = "03";
			break;
		case 4:
			mode = "01";
			break;
		default:
			break;
		}
		// Must be set before the loop, because selectAirVol and the checks below it read the
		// selectMode field.
		selectMode = mode;
		modeAdapter.updataSelect(position);
		// Fan speed index i maps to code "0"+(i+1), so index 2 gives "03". The first speed with
		// fewer than 48 learned keys is auto-selected, cascading down to swing and temperature.
		for(int i=0;i<airVols.length;i++){
			String airVol = "0"+(i+1);
			if(checkAirVol(mode, airVol)==false){
				if(select==-1){
					selectAirVol(i,false,true);
					select=i;
				}
			}else{
				completeList.add(i);
			}
		}
		// Every fan speed is complete, so index 0 is chosen and all its swings and temperatures
		// are marked done.
		if(select==-1){
			Log.i("learn","全部风量学完");
			select=0;
			selectAirVol(0,true,true);
		}
		// Passes the completed indexes and the chosen one to the adapter after the cascade has set
		// the lower levels.
		airVolAdapter.updataSelect(completeList,select);
	}

	/**
	 * allComplete true marks every swing and temperature done and selects index 0 of each. auto
	 * true means a caller will refresh the adapter itself, so the single-position update is
	 * skipped.
	 */
	private void selectAirVol(int position,boolean allComplete,boolean auto){
		if(auto==false){
			airVolAdapter.updataSelect(position);
		}
		String airVol = "0"+(position+1);
		// Field set before selectSwing runs, because selectSwing's temperature checks read
		// selectAirVol rather than a parameter.
		selectAirVol = airVol;
		List<Integer> completeList = new ArrayList<Integer>();
		if(allComplete==true){
			selectSwing(0,true,true);
			for(int i=0;i<swings.length;i++){
				completeList.add(i);
			}
			swingAdapter.updataSelect(completeList,0);
		}else{
			int select=-1;
			String swing="";
			// Same swing index-to-code mapping as selectSwing. A swing is complete when checkSwing
			// counts all 12 temperatures for this mode and speed.
			for(int i=0;i<swings.length;i++){
				switch (i) {
				case 0:
					swing = "0001";
					break;
				case 1:
					swing = "0100";
					break;
				case 2:
					swing = "0200";
					break;
				case 3:
					swing = "0300";
					break;
				default:
					break;
				} 
				if(checkSwing(selectMode, airVol, swing)==false){
					if(select==-1){
						select = i;
						selectSwing(i,false,true);
					}
				}else{
					completeList.add(i);
				}
			}
			// All four swings complete: fall back to index 0 and mark its temperatures done.
			if(select==-1){
				Log.i("learn","全部风向学完");
				select=0;
				selectSwing(0,true,true);
			}
			Log.i("learn","completeList.size() == "+completeList.size());
			swingAdapter.updataSelect(completeList,select);
		}
	}

	/**
	 * Sets selectSwing, then chooses the first temperature with no stored key. When allComplete is
	 * true it marks all 12 temperatures done and selects 19.
	 */
	private void selectSwing(int position,boolean allComplete,boolean auto){
		if(auto==false){
			swingAdapter.updataSelect(position);
		}
		String swing="";
		switch (position) {
		case 0:
			swing = "0001";
			break;
		case 1:
			swing = "0100";
			break;
		case 2:
			swing = "0200";
			break;
		case 3:
			swing = "0300";
			break;
		default:
			break;
		}
		selectSwing = swing;
		List<Integer> completeList = new ArrayList<Integer>();
		// Propagated from a fully learned speed or swing level, so every temperature below it
		// counts as learned.
		if(allComplete == true){
			selectTemp(0,true);
			for(int i=0;i<temperatures.length;i++){
				completeList.add(i);
			}
			tempAdapter.updataSelect(completeList,0);
		}else{
			int select=-1;
			for(int i=0;i<temperatures.length;i++){
				// Keys hold the temperature as hex. For example, i=7 gives 26, which becomes "1a",
				// matching characters 0-2 of the key.
				String temp = Integer.toHexString(i+19);
				if(checkTemp(selectMode,selectAirVol,selectSwing,temp)==false){
					if(select==-1){
						select=i;
						selectTemp(i,true);
					}
				}else{
					completeList.add(i);
				}
			}
			// No gap found: select 19 and show every temperature as learned.
			if(select==-1){
				Log.i("learn","全部温度学完");
				select=0;
				selectTemp(0,true);
			}
			tempAdapter.updataSelect(completeList,select);
		}
	}

	/**
	 * Stores the temperature as decimal text (position 7 gives "26") and refreshes the status line
	 * from the current selection.
	 */
	private void selectTemp(int position,boolean auto){
		if(auto==false){
			tempAdapter.updataSelect(position);
		}
		selectTemp = ""+(position+19);
		tv_learning_sta.setText(makeStaTest());
	}

	/**
	 * Characters 12-14 of a key hold the mode code. A mode counts as complete only when its key
	 * count equals 4*4*12 = 192.
	 */
	private boolean checkMode(String mode){
		int count = 0;
		for(int i=0;i<keyList.size();i++){
			String key = keyList.get(i);
			try {
				if(key.substring(12, 14).equals(mode)){
					count++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("learn test","key =="+key);
			}
		}
		if(count == airVols.length*swings.length*temperatures.length){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Counts keys matching both mode (characters 12-14) and fan speed (characters 2-4); complete
	 * means 4 swings * 12 temperatures = 48 keys.
	 */
	private boolean checkAirVol(String mode,String airVol){
		int count=0;
		for(int i=0;i<keyList.size();i++){
			String key = keyList.get(i);
			try {
				if(key.substring(12, 14).equals(mode)){
					if( key.substring(2, 4).equals(airVol)){
						count++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The check is equality, so the count must match 48 exactly.
		if(count == swings.length*temperatures.length){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Adds the swing at characters 4-8 to the match; complete means all 12 temperatures are
	 * present for that mode, speed and swing.
	 */
	private boolean checkSwing(String mode,String airVol,String swing){
		int count=0;
		for(int i=0;i<keyList.size();i++){
			String key = keyList.get(i);
			try {
				if(key.substring(12, 14).equals(mode)){
					if(key.substring(2, 4).equals(airVol)){
						if(key.substring(4, 8).equals(swing)){
							count++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(count == temperatures.length){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True as soon as one key matches all four fields. Keys shorter than 14 characters throw
	 * inside the try and are skipped.
	 */
	private boolean checkTemp(String mode,String airVol,String swing,String temp){
		boolean isExist =false;
		for(int i=0;i<keyList.size();i++){
			String key = keyList.get(i);
			try {
				if(key.substring(12, 14).equals(mode)){
					if (key.substring(2, 4).equals(airVol)){
						if(key.substring(4, 8).equals(swing)){
							if(key.substring(0, 2).equals(temp)){
								isExist = true;
								return isExist;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isExist;
	}

	/**
	 * Builds the status text. When selectMode is non-null, selectAirVol, selectSwing and
	 * selectTemp must already be set by the cascade, or equals() throws.
	 */
	private  String makeStaTest(){
		String str ="";
		if(selectMode == null){
			str="开关;";
		}else{
			if(selectMode.equals("01")){
				str=str+getString(R.string.sta_zd)+";";
			}else if(selectMode.equals("02")){
				str=str+getString(R.string.sta_zl)+";";
			}else if(selectMode.equals("03")){
				str=str+getString(R.string.sta_cs)+";";
			}else if(selectMode.equals("05")){
				str=str+getString(R.string.sta_zr)+";";
			}

			// Unknown codes add nothing, so the text still gets the temperature part.
			if(selectAirVol.equals("01")){
				str=str+" "+getString(R.string.air_vol_zd);
			}else if(selectAirVol.equals("02")){
				str=str+" "+getString(R.string.air_vol_1);
			}else if(selectAirVol.equals("03")){
				str=str+" "+getString(R.string.air_vol_2);
			}else if(selectAirVol.equals("04")){
				str=str+" "+getString(R.string.air_vol_3);
			}

			if(selectSwing.equals("0001")){
				str=str+" "+getString(R.string.swing_zd);
			}else if(selectSwing.equals("0100")){
				str=str+" "+getString(R.string.swing_up);
			}else if(selectSwing.equals("0200")){
				str=str+ " "+getString(R.string.swing_mid);
			}else if(selectSwing.equals("0300")){
				str=str+" "+getString(R.string.swing_bot);
			}
			str=str+" "+getString(R.string.temperature)+":"+selectTemp+";";
		}
		return str;
	}

	/**
	 * Key layout: hex temperature (0-2), fan speed (2-4), swing (4-8), "0101" (8-12), mode
	 * (12-14). For example, 26, "02", "0100" and cooling "02" give "1a020100010102". A null mode
	 * gives the constant used for the switch entry.
	 */
	public String getLearningSta(){
		String sta ;
		if(selectMode==null){
			sta = "00000000000000";
		}else{
			// Integer.valueOf needs selectTemp to be set, which the cascade guarantees whenever
			// selectMode is non-null.
			sta = Integer.toHexString(Integer.valueOf(selectTemp))+selectAirVol+selectSwing+"0101"+selectMode;
			Log.i("HWTest","LearningSta == "+sta);
		}
		return sta;
	}

	/**
	 * Fetches the stored key list for this device behind a non-cancelable progress dialog and
	 * rebuilds the mode grid's completion marks.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer,Object> {
		private ProgressDialog pDialog;
		public LoadDataTask() {
			pDialog =new ProgressDialog(context);
			pDialog.setTitle(R.string.loading);
			pDialog.setMessage(getString(R.string.loading_tips));
			pDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				// The keys are collected into a new list on the worker thread and handed to
				// onPostExecute, which swaps it into keyList on the UI thread. An IOException
				// returns null and keyList keeps its previous contents.
				String jsonString=OkHttpUtils.get().url(params[0]).build().execute().body().string();
				List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString, new String[] { "key", "key_name" }, "result");
				List<String> keys = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					keys.add(map.get("key").toString());
				}
				return keys;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// On a failed load the start button stays disabled, because the insert/update decision
			// would have no key list to check.
			if(result==null){
				toast("加载失败");
				btn_start_learn.setEnabled(false);
				pDialog.dismiss();
				return;
			}
			keyList = (List<String>) result;
			btn_start_learn.setEnabled(true);
			List<Integer> completeList = new ArrayList<Integer>();
			// Position 0 also resets the selection fields to null, so after a reload nothing is
			// selected until the user taps a mode.
			for(int i=0;i<modes.length;i++){
				String mode="";
				switch (i) {
				case 0:
					selectMode = null;
					selectAirVol=null;
					selectSwing=null;
					selectTemp=null;
					// The switch entry is complete when its key (what getLearningSta returns for a
					// null mode) is stored.
					if(keyList.contains("00000000000000")){
						completeList.add(0);
					}
					break;
				case 1:
					mode = "02";
					break;
				case 2:
					mode = "05";
					break;
				case 3:
					mode = "03";
					break;
				case 4:
					mode = "01";
					break;
				default:
					break;
				}
				// For position 0, mode stays "", which never equals a two-character slice, so only
				// the contains check above can mark it.
				if(checkMode(mode)){
					completeList.add(i);
				}
			}
			// -1 marks completion without selecting any mode.
			modeAdapter.updataSelect(completeList,-1);
			pDialog.dismiss();
		}
		
	}

	/**
	 * After a successful upload, re-runs the cascade for the mode the adapter reports, so the new
	 * key shifts the selection to the next unlearned combination.
	 */
	public void moveToNext(){
		selectMode(modeAdapter.getLearning());
	}

	/**
	 * Handles learn results and the submit confirmation. UI changes happen directly here; the HTTP
	 * upload runs on a new thread.
	 */
	private	android.content.BroadcastReceiver myBroadcastReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstantUtils.ACTION_NAME.HW_LEARN_CODE)) {
				String receivedString = intent.getStringExtra("msg");
				String retcode = JsonUtils.jsonStringToString(receivedString, "retcode");
				Log.i("LearnTest","msg == "+receivedString);
				Log.i("LearnTest","retcode == "+retcode);
				// A non-zero retcode takes the failure path in the else branch, which resets the
				// learning UI.
				if (retcode.equals("0")) {
					if(waitting){
						String data = JsonUtils.jsonStringToString(receivedString, "data");
						String m = JsonUtils.jsonStringToString(data, "m");
						final String s = JsonUtils.jsonStringToString(data, "s");

						// "0000" in s gets the same failure toast and UI reset as a bad retcode.
						if(s.equals("0000")){
							toast(getString(R.string.falied_to_get_code)+receivedString);
							waitting = false;
							rl_cancle_learn_tips.setVisibility(View.GONE);
							tv_start_learn.setBackgroundResource(R.drawable.btn_kt_learn_sel);
							tv_learning.setText(R.string.waitting_learn);
						}else{
							Log.i("abc","s == "+s);
							Log.i("abc","dev_mac == "+dev_mac +" m == "+m);
							// Codes from other devices are ignored; waitting stays true and the
							// learning UI stays shown.
							if(m.equals(dev_mac)){
								new Thread(new Runnable() {
									@Override
									public void run() {
										String url = "";
										// An existing key is updated and a new one inserted; both
										// URLs take the same lid, key and code substitutions.
										if(keyList.contains(learningSta)){
											url = HttpInterfaces.api_upd_kt_user_code.replace("[type]", dev_type);
										}else{
											url = HttpInterfaces.api_ins_kt_user_code.replace("[type]", dev_type);
										}
										// Same lid fallback as onResume: "00000000" means dev_id
										// is used.
										url = url.replace("[lid]", lid.equals("00000000") ? dev_id : lid);
										url = url.replace("[key]", learningSta);
										url = url.replace("[code]", s);
										Log.i("new log","url == "+url);
										String result = null;
										try {
											result = OkHttpUtils.get().url(url).build().execute().body().string();
										} catch (IOException e) {
											e.printStackTrace();
										}
										result = JsonUtils.jsonStringToString(result, "result");
										// Only a "success" result adds the key locally and
										// advances; keyList is changed on the UI thread, where the
										// check methods read it.
										if(result!=null &&result.equals("success")){
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(!keyList.contains(learningSta)){
														keyList.add(learningSta);
													}
													moveToNext();
												}
											});
										}else{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													toast(R.string.learn_falied);
												}
											});
										}
										// Runs whether the upload succeeded, failed or got no
										// reply.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												waitting = false;
												rl_cancle_learn_tips.setVisibility(View.GONE);
												tv_learning.setText(R.string.waitting_learn);
												tv_start_learn.setBackgroundResource(R.drawable.btn_kt_learn_sel);
											}
										});
									}
								}).start();

							}
						}
					}else{
						Log.i("abc"," not waitting !!!");
					}
				} else {
					toast(getString(R.string.falied_to_get_code)+receivedString);
					waitting = false;
					rl_cancle_learn_tips.setVisibility(View.GONE);
					tv_learning.setText(R.string.waitting_learn);
					tv_start_learn.setBackgroundResource(R.drawable.btn_kt_learn_sel);
				}
			}else if(action.equals(ConstantUtils.ACTION_NAME.SET_HW_YXBZ)){
				toast("提交审核成功");
			}
		}
	};	

	/**
	 * Pairs with the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastReceiver!=null){
			BroadcastUtils.unregisterReceiver(myBroadcastReceiver);
		}
	}

}
