/*
 * A Dialog subclass whose nested Builder assembles a StaDialog from the dialog_mul_sta layout. The
 * layout offers two choice rows, rl_open and rl_close, plus an optional tv_cancle text. The sta
 * given to the Builder marks which row's box is shown selected: "01" marks the open row and "00"
 * the close row. Setters only store labels and listeners. create inflates the layout, fills titles
 * and boxes, and attaches click handlers that report the matching DialogInterface button constant
 * and then dismiss.
 */
package com.example.smarthome.scene.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.widget.StaDialog;

public class SingleStaDialog extends Dialog {

	public SingleStaDialog(Context context, int theme) {
		super(context, R.style.MyDialog);
	}
	public SingleStaDialog(Context context) {
		super(context);
	}
	
	/**
	 * Every field stays null until its setter runs, and create tests each for null to decide
	 * whether to set text or attach a handler.
	 */
	public static class Builder {
		private Context context;
		private String sta,negativeButtonText;
		private String positiveButtonText,neutralButtonText;
		private View contentView;
		private DialogInterface.OnClickListener
				positiveButtonClickListener,negativeButtonClickListener,neutralButtonClickListener;
		private String message;
		private String title;
		
		/**
		 * sta must be non-null whenever a positive or negative label is set, because create calls
		 * sta.equals in those branches.
		 */
		public Builder(Context context,String sta) {
			this.context = context;
			this.sta = sta;
		}
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		/**
		 * context.getText returns a CharSequence, so the cast to String succeeds only for unstyled
		 * string resources.
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		/**
		 * The listener-only overloads leave the label null, so create keeps the layout's own row
		 * text and does not set its box.
		 */
		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context
					.getText(negativeButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}
		public Builder setNeutralButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = negativeButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}
		public Builder setNeutralButton(
				DialogInterface.OnClickListener listener) {
			this.neutralButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(
				DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}
		/**
		 * The cast means any View that is not an EditText throws ClassCastException here.
		 */
		public Builder setEditText(View v) {
			this.contentView = (EditText) v;
			return this;
		}
		
		/**
		 * Each call builds a new StaDialog with the MyDialog style; the handlers below close over
		 * that final instance.
		 */
		public StaDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final StaDialog dialog = new StaDialog(context, R.style.MyDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题，必须放到
																	// setContentView之前
			dialog.setCanceledOnTouchOutside(true);// 点击对话框外部退出
			View layout = inflater.inflate(R.layout.dialog_mul_sta, null);

			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.tv_dialog_title))
					.setText(title);

			// set the confirm button
			if (positiveButtonText != null) {
				((TextView) ((ViewGroup)((ViewGroup) layout.findViewById(R.id.rl_open)).getChildAt(0)).getChildAt(1)).setText(positiveButtonText);
				// Each row's first child holds the box image at index 0 and the label at index 1;
				// with sta "01" this box is selected, and any other value leaves it unselected.
				if(sta.equals("01")){
					((ImageView)((ViewGroup)((ViewGroup) layout.findViewById(R.id.rl_open)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.chose_box_sel);
				}else{
					((ImageView)((ViewGroup)((ViewGroup) layout.findViewById(R.id.rl_open)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.chose_box_def);					
				}
			}
			// A click anywhere on the row reports BUTTON_POSITIVE to the listener before the
			// dialog is dismissed.
			if (positiveButtonClickListener != null) {
				((RelativeLayout) layout.findViewById(R.id.rl_open))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
								dialog.dismiss();
							}
						});
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((TextView) ((ViewGroup)((ViewGroup) layout.findViewById(R.id.rl_close)).getChildAt(0)).getChildAt(1)).setText(negativeButtonText);
				
				// The close row is selected only for "00", so a sta that is neither "01" nor "00"
				// shows both boxes unselected.
				if(sta.equals("00")){
					((ImageView)((ViewGroup)((ViewGroup) layout.findViewById(R.id.rl_close)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.chose_box_sel);
				}else{
					((ImageView)((ViewGroup)((ViewGroup) layout.findViewById(R.id.rl_close)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.chose_box_def);					
				}
			}
			// A click anywhere on the close row reports BUTTON_NEGATIVE, then dismisses.
			if (negativeButtonClickListener != null) {
				((RelativeLayout) layout.findViewById(R.id.rl_close))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
								dialog.dismiss();
							}
						});
			}
			// The neutral listener is bound to tv_cancle, and without it that text is hidden.
			if (neutralButtonClickListener != null) {
				((TextView) layout.findViewById(R.id.tv_cancle))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								neutralButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEUTRAL);
								dialog.dismiss();
							}
						});
			} else {
				((TextView) layout.findViewById(R.id.tv_cancle)).setVisibility(View.GONE);
			}
			// set the content view
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.et_input)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.et_input))
						.addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
