/*
 * Binds the user to a gateway by scanning a QR code. A tap on the scan view opens the scanner, and
 * onActivityResult then routes the result by whether it names the gateway QR page. Gateway codes
 * go through ScanGWTask, which looks the gateway up and, if it is free, opens a naming dialog.
 * That dialog's positive button renames the gateway, registers an authorization and moves on to
 * MainActivity. Other codes request a QR authorization handled by uploadCallback, and both success
 * paths store the gateway MAC in MyApplication and pass unionid and iconUrl to MainActivity before
 * finishing.
 */
package com.example.smarthome.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.MD5Utils;
import com.example.smarthome.app.utils.SharedPreferencesUtils;
import com.example.smarthome.app.widget.EditDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ScanActivity extends BaseActivity {

	private TextView iv_scan_home;
	private EditDialog editDialog;
	private ProgressDialog pDialog;
	private SharedPreferencesUtils spu_data;
	public String unionid;
	private String iconUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		spu_data = new SharedPreferencesUtils(this, "SmartHomeData");

		Intent intent = getIntent();
		// unionid comes from MyApplication, not from the intent, and is substituted into every
		// request URL built here.
		unionid = MyApplication.getInstance().getUnionid();
		// iconUrl is only forwarded to MainActivity on success.
		iconUrl = intent.getStringExtra("headimgurl");

		iv_scan_home = (TextView) findViewById(R.id.iv_scan_home);
		iv_scan_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanActivity.this,
						CaptureActivity.class);
				// Request code 0 must match the check in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans and other request codes are ignored, so data is only read once a result
		// is known to exist.
		if (requestCode != 0 || resultCode != RESULT_OK)
			return;

		String contents = data.getStringExtra("result");
		String vcode;
		String url;
		if (contents.contains("http://www.smarthome.example/qrcode/gw.php")) {

			// vcode is everything after the first '=', so "x?code=AB12" gives "AB12"; with no '='
			// indexOf returns -1 and the whole string is used.
			vcode = contents.substring(contents.indexOf("=") + 1);

			new ScanGWTask(vcode).execute();
		} else {
			vcode = contents.substring(contents.indexOf("=") + 1);
			url = HttpInterfaces.api_set_qrcode_auth.replace("[vcode]", vcode);
			Log.i("abc", "vcode == " + vcode);

			url = url.replace("[unionid]", unionid);

			Log.i("abc", "url == " + url);

			pDialog = new ProgressDialog(this);
			pDialog.setTitle(R.string.loading);
			pDialog.setMessage(getString(R.string.loading_tips));
			pDialog.setCanceledOnTouchOutside(false);
			// The GET runs asynchronously and its response is handled by uploadCallback.
			OkHttpUtils.get().url(url).build()
					.execute(uploadCallback);
		}
	}

	/**
	 * 创建网关命名对话框
	 */
	@SuppressLint("NewApi")
	private void initNameDialog(String name, final String vcode,
			final String gw_mac) {
		// The field is prefilled with the gateway's room address, so accepting it unchanged keeps
		// that as the name.
		final EditText et = new EditText(this);
		et.setBackgroundResource(R.drawable.input_frame);
		et.setPadding(10, 0, 10, 0);
		et.setTextSize(16);
		et.setText(name);
		et.setHint(R.string.input_house_name);
		EditDialog.Builder editDialogBuilder = new EditDialog.Builder(this);
		// Input is limited to 6 characters.
		editDialogBuilder
				.setTitle(R.string.house_name)
				.setEditText(et)
				.setMaxInput(6)
				.setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editDialog.dismiss();
					}
				}).setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = et.getText().toString();
						// Empty input only shows a toast and leaves the dialog open.
						if (text == null || text.equals("")) {
							toast(R.string.you_have_not_entered_any_content);
						} else {
							final String textTemp = text;
							// The blocking network calls run on a plain thread, and navigation
							// returns to the UI thread through runOnUiThread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									String url = HttpInterfaces.api_upd_gw_name
											.replace("[vcode]", vcode);
									// The name is URL-encoded so that spaces and non-ASCII
									// characters survive in the query.
									url = url.replace("[gw_name]", Uri.encode(textTemp));
									try {
										// The rename response body is read but not checked, and
										// the authorization request follows regardless.
										OkHttpUtils.get().url(url).build().execute().body().string();
										// The password is the MD5 of the gateway MAC, unionid and
										// a fixed suffix, concatenated in that order.
										String pwd = MD5Utils.getMD5(gw_mac
												+ unionid + "PWD_SALT_PLACEHOLDER");
										String insUrl = HttpInterfaces.api_ins_auth
												.replace("[gw_mac]", gw_mac);
										insUrl = insUrl.replace("[unionid]",
												unionid).replace("[pwd]", pwd);
										OkHttpUtils.get().url(insUrl).build()
												.execute();
										MyApplication.getInstance().setGw_mac(gw_mac);

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent(ScanActivity.this, MainActivity.class);
												intent.putExtra("unionid", unionid);
												intent.putExtra("headimgurl", iconUrl);
												startActivity(intent);
												finish();
											}
										});
									} catch (IOException e) {
										// On an I/O failure nothing is shown and the activity
										// stays open, with the dialog already dismissed.
										e.printStackTrace();
									}
								}
							}).start();
							// The dialog closes as soon as the thread starts, without waiting for
							// the requests.
							editDialog.dismiss();
						}
					}
				});
		editDialog = editDialogBuilder.create();
	}

	/**
	 * Looks up a gateway by vcode in the background and returns 1 if it already has
	 * authorizations, 2 if it is free, or null if there is no record or an I/O error occurs;
	 * onPostExecute acts on that value.
	 */
	private class ScanGWTask extends AsyncTask<String, Integer, Integer> {
		private String vcode;
		private String mac;
		private String room_address;
		private String auth_num;
		private ProgressDialog pDialog;

		public ScanGWTask(String vcode) {
			this.vcode = vcode;

			// The progress dialog is shown when the task is constructed, before execute is called.
			pDialog = new ProgressDialog(ScanActivity.this);
			pDialog.setTitle(R.string.loading);
			pDialog.setMessage(getString(R.string.loading_tips));
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer flag = null;
			String url = HttpInterfaces.api_sel_gw_info_by_code.replace(
					"[code]", vcode);
			String jsonString;
			try {
				jsonString = OkHttpUtils.get().url(url)
						.build().execute().body().string();
				// Only the first entry of the "result" array is used.
				List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString,
						new String[] { "mac", "room_address", "auth_num" },
						"result");
				if (list.isEmpty())
					return null;
				mac = list.get(0).get("mac").toString();
				room_address = list.get(0).get("room_address").toString();
				auth_num = list.get(0).get("auth_num").toString();

				// 1: gateway already authorized, 2: gateway still free
				if (auth_num == null) {
					flag = null;
				} else {
					// auth_num "3" gives flag 1 and "0" gives flag 2; a non-numeric value throws
					// NumberFormatException, which this catch does not handle.
					int authNum = Integer.valueOf(auth_num);
					if (authNum > 0) {
						flag = 1;
					} else {
						flag = 2;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == null) {
				toast(getString(R.string.gateway_msg_error));
				pDialog.dismiss();
			} else {
				switch (result) {
				case 1:
					toast(getString(R.string.this_gw) + room_address
							+ getString(R.string.has_been_use));
					break;
				case 2:
					// The room address becomes the default name, and mac is captured for the
					// authorization request.
					initNameDialog(room_address, vcode, mac);
					editDialog.show();
					break;
				}
				pDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles the QR authorization response: a non-empty gw_mac inside the "result" object means
	 * success, and otherwise the server's "retmsg" is shown.
	 */
	private StringCallback uploadCallback = new StringCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
		}

		@Override
		public void onResponse(String response, int id) {
				// gw_mac is nested inside "result", so the response is parsed twice.
				final String new_gw_mac = JsonUtils.jsonStringToString(JsonUtils.jsonStringToString(response, "result"), "gw_mac");
				if (new_gw_mac == null || new_gw_mac.equals("")) {
					toast(JsonUtils.jsonStringToString(response, "retmsg"));
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyApplication.getInstance().setGw_mac(new_gw_mac);
							Intent intent = new Intent(ScanActivity.this, MainActivity.class);
							intent.putExtra("unionid", unionid);
							intent.putExtra("headimgurl", iconUrl);
							startActivity(intent);
							finish();
						}
					});
				}
		}
	};
}
