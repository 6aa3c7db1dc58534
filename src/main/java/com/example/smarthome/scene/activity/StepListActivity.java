/*
 * Lets the user review and edit the ordered steps of one scene, which arrive in the intent's
 * "data" bundle and are returned the same way. Steps are appended from the bottom menu, or
 * inserted at insert_xh from a second menu while insertMode is on. Device and music steps come
 * back from other screens through onActivityResult, message steps come from a text dialog, and
 * exit steps are built directly. Each new step's command is the cmd template with [type] and
 * [note] filled in, and every path ends in addStep or an in-place change followed by a refresh of
 * the shared adapter. Only the OK button sets a result; back just finishes.
 */
package com.example.smarthome.scene.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.music.activity.ChoseMusicBoxActivity;
import com.example.smarthome.scene.adapter.StepListAdapter;
import com.example.smarthome.scene.entity.Step;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StepListActivity extends BaseActivity {
	private ImageView btn_back;
	private ImageView btn_ok;
	private ListView lv_step_list;
	private TextView tips;
	
	private LinearLayout ll_device;
	private LinearLayout ll_msg;
	private LinearLayout ll_music;
	private LinearLayout ll_exit;
	/**
	 * Container of the append menu; it is the view slid up and down by the insert-mode animations.
	 */
	private LinearLayout ll_step_type;
	
	private LinearLayout ll_device_ins;
	private LinearLayout ll_msg_ins;
	private LinearLayout ll_music_ins;
	private LinearLayout ll_exit_ins;
	/**
	 * Container of the insert menu, which responds to taps only while insertMode is true.
	 */
	private LinearLayout ll_ins_type;
	
	/**
	 * Index in stepList where an insert-menu step goes, stored by showInsertAnimation.
	 */
	private int insert_xh;
	
	private EditDialog editDialog;
	
	/**
	 * Backdrop shown while insert mode is on; tapping it leaves insert mode.
	 */
	private ImageView iv_bg;
	
	private StepListAdapter adapter;
	
	private Context context;
	
	private List<Step> stepList;
	/**
	 * Shared with the adapter and returned on OK alongside stepList.
	 */
	private List<Step> delStepList;
	
	/**
	 * Stamped on every Step created in this activity.
	 */
	private String sce_id;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_list);
		
		context = this;
		
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);
		lv_step_list = (ListView) findViewById(R.id.lv_step_list);
		tips = (TextView) findViewById(R.id.tips);
		
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		
		ll_device = (LinearLayout) findViewById(R.id.ll_device);
		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		ll_music = (LinearLayout) findViewById(R.id.ll_music);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		ll_step_type = (LinearLayout) findViewById(R.id.ll_step_type);
		
		ll_device_ins = (LinearLayout) findViewById(R.id.ll_device_ins);
		ll_msg_ins = (LinearLayout) findViewById(R.id.ll_msg_ins);
		ll_music_ins = (LinearLayout) findViewById(R.id.ll_music_ins);
		ll_exit_ins = (LinearLayout) findViewById(R.id.ll_exit_ins);
		ll_ins_type = (LinearLayout) findViewById(R.id.ll_ins_type);
		
		WindowManager wm = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);

	    // Example: with a display height of 1920 and a getY of 0, the insert menu is placed at
	    // -960, half a screen above its laid-out position, matching the offset used by the
	    // animations.
	    int height = wm.getDefaultDisplay().getHeight();
	    Log.i("new log", "y == " + (-height/2 + ll_ins_type.getY()));
	    ll_ins_type.setY(-height/2 + ll_ins_type.getY());
		
		btn_back.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		
		iv_bg.setOnClickListener(listener);
		
		ll_device.setOnClickListener(listener);
		ll_msg.setOnClickListener(listener);
		ll_music.setOnClickListener(listener);
		ll_exit.setOnClickListener(listener);
		
		ll_device_ins.setOnClickListener(listener);
		ll_msg_ins.setOnClickListener(listener);
		ll_music_ins.setOnClickListener(listener);
		ll_exit_ins.setOnClickListener(listener);
		
		// Requires the caller to supply a "data" bundle, because b is dereferenced right away.
		Bundle b = getIntent().getBundleExtra("data");
		
		stepList = (List<Step>) b.getSerializable("steps");
		delStepList = (List<Step>) b.getSerializable("delStepList");
		sce_id = b.getString("sce_id");
		
		// Null lists are replaced so that the size checks and the adapter always have a list to
		// work on.
		if(stepList == null){
			stepList = new ArrayList<Step>();
		}
		
		if(delStepList == null){
			delStepList = new ArrayList<Step>();
		}
		
		// The empty-list hint is shown only here; addStep hides it again when the first step
		// arrives.
		if(stepList.size() == 0){
			tips.setVisibility(View.VISIBLE);
		}else{
			tips.setVisibility(View.GONE);
		}
		
		// The adapter wraps these same list objects, so in-place edits appear after
		// notifyDataSetChanged.
		adapter = new StepListAdapter(context, stepList, delStepList);
		adapter.setSleepChangeListener(new StepListAdapter.SleepChangeListener() {
			
			@Override
			public void onChange(String sleep, int position) {
				setSleep(sleep, position);
			}
		});
		lv_step_list.setAdapter(adapter);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// Returns result code 1 with the same bundle keys the activity was started with.
			case R.id.btn_ok:{
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("steps", (Serializable)stepList);
				bundle.putSerializable("delStepList", (Serializable)delStepList);
				
				intent.putExtra("data", bundle);
				setResult(1, intent);
				finish();
				break;
			}
			case R.id.iv_bg: {
				Log.i("new log", "click iv_bg");
				if(insertMode){
					hideInsertAnimation();
				}
				break;
			}
			case R.id.ll_device: {
				// Append buttons are ignored while the insert menu is open; xh equal to the list
				// size means append at the end.
				if(!insertMode)
				{
					int xh = stepList.size();
					int operation = Step.add;
					Intent i = new Intent(context, SetDeviceBehaviorActivity.class);
					i.putExtra("xh", "" + xh);
					i.putExtra("operation", operation);
					// Request code 2 marks device results, which onActivityResult routes to
					// addStep; xh travels as a string and is parsed back with Integer.valueOf.
					startActivityForResult(i, 2);
				}
				break;
			}
			case R.id.ll_msg:{
				Log.i("new log", "click iv_bg");
				if(!insertMode)
				{
					int xh = stepList.size();
					int operation = Step.add;
					initMSGDialog(xh, operation);
					editDialog.show();
				}
				break;
			}
			case R.id.ll_music:{
				if(!insertMode)
				{
					int xh = stepList.size();
					int operation = Step.add;
					Intent i = new Intent(context, ChoseMusicBoxActivity.class);
					i.putExtra("xh", "" + xh);
					i.putExtra("operation", operation);
					i.putExtra("isScene", true);
					// Request code 4 marks music results.
					startActivityForResult(i, 4);
				}
				break;
			}
			case R.id.ll_exit: {
				if(!insertMode)
				{
					int xh = stepList.size();
					int operation = Step.add;
					// An exit step needs no other screen: the template gets type EXIT and the
					// localized stop_scene text as its note.
					String cmd = StepListActivity.this.cmd.replace("[type]", "EXIT");
					cmd = cmd.replace("[note]",getString(R.string.stop_scene));
					addStep(cmd, xh, operation);
				}
				break;
			}
			case R.id.ll_device_ins: {
				if(insertMode)
				{
					// Leaving insert mode first clears insertMode, while insert_xh keeps the
					// target index because hideInsertAnimation does not reset it.
					hideInsertAnimation();
					int xh = insert_xh;
					int operation = Step.ins;
					Intent i = new Intent(context, SetDeviceBehaviorActivity.class);
					i.putExtra("xh", "" + xh);
					i.putExtra("operation", operation);
					startActivityForResult(i, 2);
				}
				break;
			}
			case R.id.ll_msg_ins:{
				Log.i("new log", "click iv_bg");
				if(insertMode)
				{
					hideInsertAnimation();
					int xh = insert_xh;
					int operation = Step.ins;
					initMSGDialog(xh,operation);
					editDialog.show();
				}
				break;
			}
			case R.id.ll_music_ins:{
				if(insertMode)
				{
					hideInsertAnimation();
					int xh = insert_xh;
					int operation = Step.ins;
					Intent i = new Intent(context, ChoseMusicBoxActivity.class);
					i.putExtra("xh", "" + xh);
					i.putExtra("operation", operation);
					i.putExtra("isScene", true);
					startActivityForResult(i, 4);
				}
				break;
			}
			case R.id.ll_exit_ins: {
				if(insertMode)
				{
					hideInsertAnimation();
					int xh = insert_xh;
					int operation = Step.ins;
					String cmd = StepListActivity.this.cmd.replace("[type]", "EXIT");
					cmd = cmd.replace("[note]",getString(R.string.stop_scene));
					addStep(cmd, xh, operation);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * 更新延时等待值
	 * @param sleep
	 * @param p
	 */
	public void setSleep(String sleep, int p){
		// p is the adapter row that reported the change.
		Step data = stepList.get(p);
		
		data.setSleep(sleep);
		// A step whose operation is 0 becomes Step.upd; a step that already carries another flag,
		// such as a new add, keeps it.
		if(data.getOperation() == 0)
		{
			data.setOperation(Step.upd);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Request codes 1 and 5 are handled the same way. A non-empty xh is 1-based, so "3" edits
		// stepList index 2; an empty xh appends a step numbered size + 1.
		if (arg0 == 1 && arg1 == 1) {
			String xh = data.getStringExtra("xh");
			String cmd = data.getStringExtra("cmd");

			// 如果编号为空，生成新编号
			if (xh != null && !xh.equals("")) {
				Step stepData = stepList.get(Integer.valueOf(xh) - 1);

				stepData.setCmd(cmd);
				if(stepData.getOperation() == 0)
				{
					stepData.setOperation(Step.upd);
				}
			} else {
				Step d = new Step(sce_id, "" + (stepList.size() + 1), cmd,
						"", "", Step.add);
				stepList.add(d);
			}
		}

		if (arg0 == 2 && arg1 == 1) {
			String xh = data.getStringExtra("xh");
			Log.i("abc", "xh == " + xh);
			String cmd = data.getStringExtra("cmd");
			
			// The operation echoes what was sent (add or ins); a result with an empty xh is
			// dropped.
			int operation = data.getIntExtra("operation", Step.add);
			if (xh != null && !xh.equals("")) {
				
				addStep(cmd, Integer.valueOf(xh), operation);
			}
		}

		if (arg0 == 3 && arg1 == 1) {
			String condition = data.getStringExtra("condition");
			Log.i("abc", "condition == " + condition);

			// Without a "position" extra, the condition goes to the first step.
			int position = data.getIntExtra("position", 0);

			Step stepData = stepList.get(position);
			stepData.setCondition(condition);
			if(stepData.getOperation() == 0)
			{
				stepData.setOperation(Step.upd);
			}
		}
		Log.i("new log", "arg0 == "+arg0 +"arg1 == "+arg1);
		if (arg0 == 4 && arg1 == 1) {
			String xh = data.getStringExtra("xh");
			int operation = data.getIntExtra("operation", Step.add);
			String cmd = data.getStringExtra("cmd");
			
			Log.i("new log", "operation == "+operation + "xh == "+xh);
			// Only add and ins results from the music screen create a step; any other operation is
			// ignored.
			if (operation == Step.add || operation == Step.ins) {
				addStep(cmd, Integer.valueOf(xh), operation);
			}
		}
		
		if (arg0 == 5 && arg1 == 1) {
			String xh = data.getStringExtra("xh");
			String cmd = data.getStringExtra("cmd");
			
			Log.i("new log", "cmd == "+cmd);
			Log.i("new log", "xh == "+xh);

			// 如果编号为空，生成新编号
			if (xh != null && !xh.equals("")) {
				Step stepData = stepList.get(Integer.valueOf(xh) - 1);

				stepData.setCmd(cmd);
				if(stepData.getOperation() == 0)
				{
					stepData.setOperation(Step.upd);
				}
			} else {
				Step d = new Step(sce_id, "" + (stepList.size() + 1), cmd,
						"", "", Step.add);
				stepList.add(d);
			}
		}
		// The list is refreshed after every result, including request codes not matched above.
		if(adapter == null){
			adapter = new StepListAdapter(context, stepList, delStepList);
			lv_step_list.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * JSON template for locally built steps: only [type] and [note] are substituted, and every
	 * other field stays an empty string.
	 */
	private String cmd =  "{" +"\"mac\":" +"\"\","+"\"port\":" +"\"\","+"\"sta\":" +"\"\","+"\"type\":" +"\"[type]\","+"\"dev_mc\":" +"\"\","+"\"note\":"+"\"[note]\", \"pic\":" + "\"\""+"}";
	
	/**
	 * 向列表中添加一个step
	 * @param cmd
	 */
	public void addStep(String cmd, int xh, int operation){
		
		Log.i("new log", "cmd == "+cmd );
		if(stepList == null)
		{
			stepList = new ArrayList<Step>();				
		}
		if (tips.getVisibility() == View.VISIBLE)
		{
			tips.setVisibility(View.GONE);
		}
		// When appending, xh equals the list size. The first step is numbered "0"; otherwise the
		// number follows the previous step's, e.g. a last step "3" gives "4".
		if(operation == Step.add)
		{
			if(stepList.size() == 0)
			{
				stepList.add(xh, new Step(sce_id, "0", cmd, "", "",operation));
			}
			else
			{
				stepList.add(xh, new Step(sce_id, "" + (Integer.valueOf(stepList.get(xh - 1).getXh()) + 1), cmd, "", "",operation));
			}
			
		}
		else
		{
			// The new step takes index xh and copies the number of the step already there, which
			// moves to xh + 1. Inserting at index 1 where step "2" stands yields two steps
			// numbered "2"; later numbers are not changed here.
			Log.i("MySceneLog", "XH == "+stepList.get(xh).getXh());
			stepList.add(xh, new Step(sce_id, stepList.get(xh).getXh(), cmd, "", "", operation));
		}
		
		Log.i("new log", "add step !!! stepList.size() == "+stepList.size());
		if(adapter == null){
			adapter = new StepListAdapter(context, stepList, delStepList);
			lv_step_list.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		// Only appends scroll to the new last row; inserts leave the scroll position as it is.
		if(operation == Step.add)
		{
			lv_step_list.setSelection(stepList.size() - 1);
		}
	}

	
	/**
	 * Decides which of the two menus responds to clicks; it is set only by showInsertAnimation and
	 * cleared only by hideInsertAnimation.
	 */
	private boolean insertMode = false;
	/*
	 * 插入菜单的显示
	 */
	public void showInsertAnimation(int xh){
		iv_bg.setVisibility(View.VISIBLE);
		insertMode = true;
		this.insert_xh = xh;
		
		WindowManager wm = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);

	    int height = wm.getDefaultDisplay().getHeight();
	    
		// Slides the append menu up by half the screen height over 500 ms, and setFillAfter keeps
		// it there. The insert menu appears only when the slide ends.
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, 0.0f, -height/2);
		ta.setDuration(500);
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ll_ins_type.setVisibility(View.VISIBLE);
			}
		});
		ll_step_type.startAnimation(ta);
		
	}

	
	public void hideInsertAnimation(){
		// The backdrop and insert menu vanish at once, while the append menu slides back from
		// -height/2 to 0 over 500 ms.
		iv_bg.setVisibility(View.GONE);
		ll_ins_type.setVisibility(View.GONE);
		this.insertMode = false;
		
		WindowManager wm = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);

	    int height = wm.getDefaultDisplay().getHeight();
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, -height/2, 0.0f);
		ta.setDuration(500);
		ta.setFillAfter(true);
		ll_step_type.startAnimation(ta);
	}
	
	@SuppressLint("NewApi")
	private void initMSGDialog(final int xh, final int operation) {
		final EditText et = new EditText(context);
		et.setBackgroundResource(R.drawable.input_frame);

		et.setPadding(10, 0, 10, 0);
		et.setTextSize(16);
		EditDialog.Builder pigSportBuilder = new EditDialog.Builder(context);
		pigSportBuilder
				.setTitle(R.string.push_msg)
				.setEditText(et)
				.setMaxInput(10)
				.setNegativeButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						editDialog.dismiss();
					}
				})
				.setPositiveButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String value = et.getText().toString();
						// Empty input only shows a toast and leaves the dialog open so the user
						// can retry.
						if (value == null || value.equals("")) {
							toast(R.string.you_have_not_entered_any_content);
						} else {
							String cmd = StepListActivity.this.cmd.replace("[type]","MSG");
							// The typed text becomes the note of a MSG step. It is escaped first
							// because the note sits inside a quoted JSON string in the template.
							cmd = cmd.replace("[note]", SocketOperations.escapeJson(value));
							addStep(cmd, xh, operation);
							editDialog.dismiss();
						}
					}
				});
		editDialog = pigSportBuilder.create();
	}
}
