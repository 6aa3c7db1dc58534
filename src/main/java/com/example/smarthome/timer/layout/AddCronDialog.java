/*
 * A dialog that starts the creation of a new timer. Tapping ll_ds opens EditCronDSActivity and
 * tapping ll_xf opens EditCronXFActivity, each without extras, and then the dialog closes;
 * btn_back only closes it. Views are looked up in onCreate, so the listener is only attached once
 * the dialog is shown.
 */
package com.example.smarthome.timer.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.smarthome.R;
import com.example.smarthome.timer.activity.EditCronDSActivity;
import com.example.smarthome.timer.activity.EditCronXFActivity;

public class AddCronDialog extends Dialog {
	private RelativeLayout btn_back;
	private LinearLayout ll_ds;
	private LinearLayout ll_xf;
	
	private Context context;
	public AddCronDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tap outside the dialog closes it as well as btn_back.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_add_cron);
		btn_back = (RelativeLayout)findViewById(R.id.btn_back);
		ll_ds = (LinearLayout)findViewById(R.id.ll_ds);
		ll_xf = (LinearLayout)findViewById(R.id.ll_xf);
		btn_back.setOnClickListener(listener);
		ll_ds.setOnClickListener(listener);
		ll_xf.setOnClickListener(listener);
	}
	
	/**
	 * One listener serves all three views and chooses the action by view id; any other id does
	 * nothing.
	 */
	private View.OnClickListener listener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				AddCronDialog.this.dismiss();
				break;
			case R.id.ll_ds:
				Log.i("new log", "rl_cron_ds");
				// Unlike CronFragment.onEdit, no "id" or other extras are sent.
				Intent intentDS = new Intent(context, EditCronDSActivity.class);
				context.startActivity(intentDS);
				AddCronDialog.this.dismiss();
				break;
			case R.id.ll_xf:
				Intent intentXF = new Intent(context, EditCronXFActivity.class);
				context.startActivity(intentXF);
				AddCronDialog.this.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
