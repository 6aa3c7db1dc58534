/*
 * Shows a dialog for picking which lock events (password, fingerprint and break) trigger a scene,
 * and edits a comma-separated sta string for them. initLayout parses the constructor's sta into
 * three flags and two id lists, then fills each edit box with its ids joined by "、". Row clicks
 * toggle the flags. OK runs updataList to rebuild the id lists from the edit boxes, then isExist
 * checks the choice against other triggers of the same device. Only when no overlap is found does
 * the string rebuilt by getSta go to the listener, and the dialog closes.
 */
package com.example.smarthome.scene.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.widget.DivisionEditText;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.scene.entity.Trigger;

import java.util.ArrayList;
import java.util.List;

public class SetLockTriggerDialog extends Dialog {
	private TextView btn_ok;
	private LinearLayout ll_password, ll_fingerprint, ll_break;
	private DivisionEditText et_fingerprint, et_password;
	private ImageView iv_password_box, iv_break_box, iv_fingerprint_box;
	private Context context;
	/**
	 * Each flag selects one option, and getSta emits tokens only for flags that are set.
	 */
	private boolean isPassword = false, isFingerprint = false, isBreak = false;
	private List<String> passwordIds, fingerprintIds;
	private List<Trigger> existList;
	private Device device;
	/**
	 * pre_sta keeps the constructor value because initLayout consumes sta by cutting tokens off
	 * its front, and isExist compares against the untouched value.
	 */
	private String sta, pre_sta;
	/**
	 * Passed back unchanged to onSet so the caller knows which entry was edited.
	 */
	private int position;
	
	private LockTriggerListener lockTriggerListener;
	
	public SetLockTriggerDialog(Context context, String sta, int position, List<Trigger> existList,
			Device device) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.sta = sta;
		this.pre_sta = sta;
		this.position = position;
		this.existList = existList;
		this.device = device;
		passwordIds = new ArrayList<String>();
		fingerprintIds = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_lock_trigger);
		setCanceledOnTouchOutside(true);
		
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		iv_password_box = (ImageView) findViewById(R.id.iv_password_box);
		et_password = (DivisionEditText) findViewById(R.id.et_password);
		ll_fingerprint = (LinearLayout) findViewById(R.id.ll_fingerprint);
		iv_fingerprint_box = (ImageView) findViewById(R.id.iv_fingerprint_box);
		et_fingerprint = (DivisionEditText) findViewById(R.id.et_fingerprint);
		ll_break = (LinearLayout) findViewById(R.id.ll_break);
		iv_break_box = (ImageView) findViewById(R.id.iv_break_box);
				
		ll_password.setOnClickListener(listener);
		ll_fingerprint.setOnClickListener(listener);
		ll_break.setOnClickListener(listener);
		et_fingerprint.setOnClickListener(listener);
		et_password.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		et_fingerprint.setOnFocusChangeListener(focusChangeListener);
		et_password.setOnFocusChangeListener(focusChangeListener);
		
		initLayout();
	}
	
	private void initLayout() {
		// A null or empty sta leaves all flags false and nothing preselected.
		if (sta != null&& !sta.equals("")) {
			// Each pass handles the text before the first comma, and the leftover last token is
			// handled at 101; for example "050302123,050308" gives password id "123" and then sets
			// isBreak.
			while (sta.contains(",")) {
				String str = sta.substring(0, sta.indexOf(","));
				// The checks use contains and are exclusive in the order fingerprint, password,
				// break, so a token matching more than one code counts only for the first.
				if (str.contains("050301")) {
					isFingerprint = true;
					et_fingerprint.setEnabled(true);
					// Any token longer than six characters carries up to three id characters.
					if (str.length() > 6)
						fingerprintIds.add(str.substring(6, Math.min(9, str.length())));
				} else if (str.contains("050302")) {
					isPassword = true;
					et_password.setEnabled(true);
					if (str.length() > 6)
						passwordIds.add(str.substring(6, Math.min(9, str.length())));
				} else if (str.contains("050308")) {
					isBreak = true;
				}
				// Drops the handled token, so after parsing the sta field holds only the last
				// token.
				sta = sta.substring(sta.indexOf(",") + 1, sta.length());
			}
			if (sta.length() != 0) {
				if (sta.contains("050301")) {
					isFingerprint = true;
					et_fingerprint.setEnabled(true);
					if (sta.length() > 6)
						fingerprintIds.add(sta.substring(6, Math.min(9, sta.length())));
				} else if (sta.contains("050302")) {
					isPassword = true;
					et_password.setEnabled(true);
					if (sta.length() > 6)
						passwordIds.add(sta.substring(6, Math.min(9, sta.length())));
				} else if (sta.contains("050308")) {
					isBreak = true;
				}
			}
		}
		if (isBreak) {
			iv_break_box.setBackgroundResource(R.drawable.chose_box_sel);
		}
		if (isFingerprint) {
			iv_fingerprint_box.setBackgroundResource(R.drawable.chose_box_sel);
			// Ids are joined with a trailing "、", e.g. ["1","2"] gives "1、2、", which updataList
			// splits back without producing an extra empty id.
			if (fingerprintIds.size() > 0) {
				String text = "";
				for (int i = 0; i < fingerprintIds.size(); i++) {
					text += fingerprintIds.get(i) + "、";
				}
				et_fingerprint.setText(text);
			}
		}
		if (isPassword) {
			iv_password_box.setBackgroundResource(R.drawable.chose_box_sel);
			if (passwordIds.size() > 0) {
				String text = "";
				for (int i = 0; i < passwordIds.size(); i++) {
					text += passwordIds.get(i) + "、";
				}
				et_password.setText(text);
			}
		}
	}
	
	/**
	 * Builds tokens in the fixed order password, fingerprint, break, whatever the original order,
	 * with one token per id and the bare code when a selected option has no ids; ids ["12","34"]
	 * plus break give "05030212,05030234,050308", and nothing selected gives "".
	 */
	public String getSta() {
		String sta = "";
		if (isPassword) {
			if (passwordIds.size() > 0) {
				for (int i = 0; i < passwordIds.size(); i++) {
					if (sta.equals("")) {
						sta += "050302" + passwordIds.get(i);
					} else {
						sta += "," + "050302" + passwordIds.get(i);
					}
				}
			} else {
				if (sta.equals("")) {
					sta += "050302";
				} else {
					sta += ",050302";
				}
			}
		}
		if (isFingerprint) {
			if (fingerprintIds.size() > 0) {
				for (int i = 0; i < fingerprintIds.size(); i++) {
					if (sta.equals("")) {
						sta += "050301" + fingerprintIds.get(i);
					} else {
						sta += "," + "050301" + fingerprintIds.get(i);
					}
				}
			} else {
				if (sta.equals("")) {
					sta += "050301";
				} else {
					sta += ",050301";
				}
			}
		}
		if (isBreak) {
			if (sta.equals("")) {
				sta += "050308";
			} else {
				sta += ",050308";
			}
		}
		Log.i("new log", "sta == " + sta);
		return sta;
	}
	
	/**
	 * Returns true at the first overlap with a trigger on the same mac and port; any trigger whose
	 * sta equals pre_sta, including the one being edited, is skipped.
	 */
	public boolean isExist() {
		for (int i = 0; i < existList.size(); i++) {
			Trigger t = existList.get(i);
			if (t.getMac().equals(device.getDev_mac()) && t.getPort().equals(device.getDev_port()) &&
					!t.getSta().equals(pre_sta)) {
				String existSta = t.getSta();
				// Break overlaps any existing sta that contains its code at all.
				if (isBreak && existSta.contains("050308")) {
					return true;
				}
				if (isPassword) {
					// A bare "050302" token anywhere in an existing sta means "any password", which
					// overlaps any password selection.
					if (("," + existSta.trim() + ",").contains(",050302,")
							|| existSta.trim().contains("580101,")) {
						return true;
					} else {
						// Otherwise each selected id is tested by substring, so key "05030212"
						// also matches an existing "050302123".
						for (int j = 0; j < passwordIds.size(); j++) {
							String key = "050302" + passwordIds.get(j);
							if (existSta.contains(key)) {
								return true;
							}
						}
					}
				}
				// Same rules as the password branch, using the fingerprint code.
				if (isFingerprint) {
					if (("," + existSta.trim() + ",").contains(",050301,")
							|| existSta.trim().contains("580101,")) {
						return true;
					} else {
						for (int j = 0; j < fingerprintIds.size(); j++) {
							String key = "050301" + fingerprintIds.get(j);
							if (existSta.contains(key)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Turning an option off also clears its text and id list and disables its box, while turning
	 * it on only enables the box; tapping a box selects its option without clearing anything.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_password:
				if (isPassword) {
					isPassword = false;
					iv_password_box.setBackgroundResource(R.drawable.chose_box_def);
					et_password.setText("");
					et_password.setEnabled(false);
					passwordIds.clear();
				} else {
					isPassword = true;
					et_password.setEnabled(true);
					iv_password_box.setBackgroundResource(R.drawable.chose_box_sel);
				}
				break;
			case R.id.et_password:
				if (!isPassword) {
					isPassword = true;
					iv_password_box.setBackgroundResource(R.drawable.chose_box_sel);
				}
				// Taking focus triggers focusChangeListener, which darkens the text.
				et_password.requestFocus();
				break;
			case R.id.ll_fingerprint:
				if (isFingerprint) {
					isFingerprint = false;
					et_fingerprint.setEnabled(false);
					iv_fingerprint_box.setBackgroundResource(R.drawable.chose_box_def);
					et_fingerprint.setText("");
					fingerprintIds.clear();
				} else {
					isFingerprint = true;
					et_fingerprint.setEnabled(true);
					iv_fingerprint_box.setBackgroundResource(R.drawable.chose_box_sel);
				}
				break;
			case R.id.et_fingerprint:
				if (!isFingerprint) {
					isFingerprint = true;
					iv_fingerprint_box.setBackgroundResource(R.drawable.chose_box_sel);
				}
				et_fingerprint.requestFocus();
				break;
			case R.id.ll_break:
				if (isBreak) {
					isBreak = false;
					iv_break_box.setBackgroundResource(R.drawable.chose_box_def);
				} else {
					isBreak = true;
					iv_break_box.setBackgroundResource(R.drawable.chose_box_sel);
				}
				break;
			case R.id.btn_ok:
				// Must run before getSta and isExist, which read the id lists; otherwise the lists
				// hold only the ids parsed at startup.
				updataList();
				Log.i("new log", "sta == " + getSta());
				if (isExist()) {
					// On overlap only an alert is shown and this dialog stays open for another
					// choice.
					new AlertDialog.Builder(context).setMessage("设置的触发源状态已经存在，请重新选择").setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create().show();
				} else {
					if (lockTriggerListener != null) {
						// getSta is called again here and rebuilds the same string, since the
						// lists have not changed since updataList.
						lockTriggerListener.onSet(getSta(), position);
					}
					dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Focused boxes show dark text (#333333) and unfocused ones show gray (#999999).
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				((EditText)v).setTextColor(Color.parseColor("#333333"));
			} else {
				((EditText)v).setTextColor(Color.parseColor("#999999"));
			}
		}
	};
	
	/**
	 * Only the whole text is trimmed, so pieces keep inner spaces, and "1、、2" yields "1", "", "2";
	 * an empty id then becomes a bare code token in getSta. An unselected option leaves its list
	 * empty.
	 */
	public void updataList() {
		fingerprintIds.clear();
		if (isFingerprint) {
			String text = et_fingerprint.getText().toString().trim();
			while (text.contains("、")) {
				String str = text.substring(0, text.indexOf("、"));
				fingerprintIds.add(str);
				text = text.substring(text.indexOf("、") + 1, text.length());
			}
			if (text.length() != 0) {
				fingerprintIds.add(text);
			}
		}
		passwordIds.clear();
		if (isPassword) {
			String text = et_password.getText().toString().trim();
			while (text.contains("、")) {
				String str = text.substring(0, text.indexOf("、"));
				passwordIds.add(str);
				text = text.substring(text.indexOf("、") + 1, text.length());
			}
			if (text.length() != 0) {
				passwordIds.add(text);
			}
		}
	}
	
	public void setLockTriggerListener(LockTriggerListener lockTriggerListener) {
		this.lockTriggerListener = lockTriggerListener;
	}
	
	/**
	 * Receives the built sta and the position given to the constructor.
	 */
	public interface LockTriggerListener {
		public void onSet(String sta, int position);
	}
}
