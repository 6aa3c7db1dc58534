/*
 * Loads the brand list for one IR device type from the server, shows each brand with its model,
 * and returns the chosen row to the caller. Rows without a code library id are dropped while
 * loading. text() turns missing values into empty strings, so a row without a model shows as
 * intelligent matching and is passed on as null. For an air conditioner the choice first goes
 * through a test screen started with REQUEST_TEST, and onActivityResult copies that screen's
 * answer into this one's result; other types return at once.
 */
package com.example.smarthome.device.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 选择红外设备的品牌型号
 * Extras: "dev_mac", "dev_port", "type" (the device's IR type, e.g. HW_KT).
 * Result 1 with "brand", "model" (null when the row has no model: intelligent matching) and
 * "lid" (the code library id, stored as the device's hw_code).
 * An air conditioner (HW_KT) is first tried on HWKTControlActivity in MODE_TEST; its OK button
 * hands the same three extras back here and they are passed on to the caller.
 */
public class ChoseBrandActivity extends BaseActivity {

	/**
	 * Matched in onActivityResult to recognise the answer from the air-conditioner test screen.
	 */
	private static final int REQUEST_TEST = 1;

	private ImageView btn_back;
	private TextView tv_title;
	private TextView tv_empty;
	private ListView lv_brand_list;

	private BrandAdapter adapter;
	private List<Map<String, Object>> brandList;

	/**
	 * The device's mac and port are only passed on to the test screen; this screen does not use
	 * them otherwise.
	 */
	private String dev_mac;
	private String dev_port;
	private String type;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_brand);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_brand_list = (ListView) findViewById(R.id.lv_brand_list);

		Intent intent = getIntent();
		dev_mac = intent.getStringExtra("dev_mac");
		dev_port = intent.getStringExtra("dev_port");
		type = intent.getStringExtra("type");
		// A missing or empty type is treated as an air conditioner, which both picks the server
		// URL and sends each choice through the test screen.
		if (type == null || type.equals("")) {
			type = "HW_KT";
		}

		tv_title.setText(R.string.chose_brand);
		brandList = new ArrayList<>();
		adapter = new BrandAdapter();
		lv_brand_list.setAdapter(adapter);
		// The empty view shows whenever brandList is empty, which includes while loading and after
		// a failed load.
		lv_brand_list.setEmptyView(tv_empty);
		lv_brand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same brandList the adapter draws, so the row tapped is
				// the row read.
				Map<String, Object> row = brandList.get(position);
				String brand = text(row, "brand");
				String model = text(row, "model");
				String lid = text(row, "lid");
				// An empty model becomes null, the value the result uses for intelligent matching;
				// lid is never empty here because the loader drops such rows.
				if (model.equals("")) {
					model = null;
				}
				if (type.equals("HW_KT")) {
					// 空调：先用该品牌的码库测试，测试界面确定后返回
					Intent test = new Intent(ChoseBrandActivity.this, HWKTControlActivity.class);
					test.putExtra("mode", HWKTControlActivity.MODE_TEST);
					test.putExtra("dev_mac", dev_mac);
					test.putExtra("dev_port", dev_port);
					test.putExtra("lid", lid);
					test.putExtra("brand", brand);
					test.putExtra("model", model);
					startActivityForResult(test, REQUEST_TEST);
				} else {
					Intent data = new Intent();
					data.putExtra("brand", brand);
					data.putExtra("model", model);
					data.putExtra("lid", lid);
					// Result code 1, not RESULT_OK, so callers must check for 1; the test path
					// returns the same code.
					setResult(1, data);
					finish();
				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pDialog = new ProgressDialog(this);
		pDialog.setTitle(R.string.loading);
		pDialog.setMessage(getString(R.string.loading_tips));
		// Only touches outside are blocked; the back key can still close the dialog while loading.
		pDialog.setCanceledOnTouchOutside(false);
		loadBrandList();
	}

	private void loadBrandList() {
		pDialog.show();
		// The type fills the "[type]" placeholder in the server address, for example HW_KT.
		String url = HttpInterfaces.api_sel_hw_brand.replace("[type]", type);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// The list keeps what it held before, which is empty on the first load, so the
				// empty view shows.
				pDialog.dismiss();
				toast(R.string.load_brand_failed);
			}

			@Override
			public void onResponse(String response, int id) {
				Log.i("BrandLog", "result == " + response);
				// Cleared first so the list holds only this response's rows.
				brandList.clear();
				// Each entry under "result" is read for the brand, model and lid keys; a null list
				// is treated as no rows.
				List<Map<String, Object>> list = JsonUtils.jsonStringToList(response,
						new String[] {"brand", "model", "lid"}, "result");
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						// 没有码库号的品牌无法使用，略过
						if (!text(list.get(i), "lid").equals("")) {
							brandList.add(list.get(i));
						}
					}
				}
				// Runs even when every row was filtered out, so the empty view appears.
				adapter.notifyDataSetChanged();
				pDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 测试界面确定：品牌、型号、码库号原样交给调用方
		if (requestCode == REQUEST_TEST && resultCode == 1 && data != null) {
			Intent result = new Intent();
			result.putExtra("brand", data.getStringExtra("brand"));
			result.putExtra("model", data.getStringExtra("model"));
			result.putExtra("lid", data.getStringExtra("lid"));
			setResult(1, result);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is closed here, because a dialog still showing when its activity is destroyed
		// leaks its window.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Turns a missing key or a null value into an empty string, so callers can compare with ""
	 * without null checks.
	 */
	private static String text(Map<String, Object> map, String key) {
		Object o = map.get(key);
		return o == null ? "" : o.toString();
	}

	private class BrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return brandList.size();
		}

		@Override
		public Object getItem(int position) {
			return brandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChoseBrandActivity.this).inflate(R.layout.item_list_brand, null);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> row = brandList.get(position);
			viewHolder.tv_brand.setText(text(row, "brand"));
			String model = text(row, "model");
			// A row without a model is shown as intelligent matching, matching the null model it
			// returns when picked.
			viewHolder.tv_model.setText(model.equals("") ? getString(R.string.intelligent_matching) : model);
			return convertView;
		}

		private class ViewHolder {
			TextView tv_brand;
			TextView tv_model;

			public ViewHolder(View v) {
				tv_brand = (TextView) v.findViewById(R.id.tv_brand);
				tv_model = (TextView) v.findViewById(R.id.tv_model);
				// Stored on the row so a recycled row finds its holder through getTag.
				v.setTag(this);
			}
		}
	}
}
