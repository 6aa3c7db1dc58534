/*
 * Lists records of one type for the current gateway, optionally for one device. onCreate reads
 * type and mac from the intent, builds the title and calls loadRecords, which fills the type,
 * gateway mac and device mac into api_sel_record_list and requests it asynchronously. On a
 * response with retcode 0 the callback rebuilds recordList from the result rows, sorts it and
 * notifies RecordAdapter. Each row shows the record's device name, message and time. A progress
 * bar covers the request, and tv_empty appears when recordList is empty afterwards.
 */
package com.example.smarthome.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.scene.entity.Record;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 记录列表：安防报警记录（type 2）或门锁开锁记录（type 3），可只看一个设备（mac）。
 * Fetched from the server (api_sel_record_list), newest first.
 */
public class RecordActivity extends BaseActivity {

    private static final String TAG = "RecordActivity";
    /**
     * Both values go into the [type] part of the request URL as numbers.
     */
    public static final int TYPE_ALARM = 2;
    public static final int TYPE_LOCK = 3;

    private ImageView btn_back;
    private TextView tv_title;
    private TextView tv_empty;
    private ProgressBar pb_loading;
    private ListView lv_record_list;

    private int type;
    /**
     * mac is optional; null or empty sends an empty [mac] and keeps the plain title.
     */
    private String mac;
    /**
     * Shared by reference with RecordAdapter; it is cleared and refilled, never replaced.
     */
    private List<Record> recordList = new ArrayList<>();
    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        Intent intent = getIntent();
        // A missing type falls back to alarm records.
        type = intent.getIntExtra("type", TYPE_ALARM);
        mac = intent.getStringExtra("mac");

        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        lv_record_list = (ListView) findViewById(R.id.lv_record_list);

        // Any type other than TYPE_LOCK gets the alarm title.
        String title = getString(type == TYPE_LOCK ? R.string.record_lock_title : R.string.record_alarm_title);
        // One device: its name before the title.
        if (mac != null && !mac.equals("")) {
            String name = getDeviceName(mac);
            // getDeviceName returns the mac itself on a miss, so equality means no known device.
            // With a device named Door the title becomes "Door " plus the record title.
            if (!name.equals(mac)) {
                title = name + " " + title;
            }
        }
        tv_title.setText(title);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new RecordAdapter();
        lv_record_list.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        // Progress shows and the empty hint hides while the request runs.
        pb_loading.setVisibility(View.VISIBLE);
        tv_empty.setVisibility(View.GONE);
        String gw_mac = MyApplication.getInstance().getGw_mac();
        // String.replace throws on a null replacement, so a missing gateway mac or device mac
        // becomes an empty string.
        String url = HttpInterfaces.api_sel_record_list.replace("[gw_mac]", gw_mac == null ? "" : gw_mac);
        url = url.replace("[type]", String.valueOf(type));
        url = url.replace("[mac]", mac == null ? "" : mac);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure recordList is not cleared, so earlier rows stay and the empty hint
                // follows whatever remains.
                Log.e(TAG, "api_sel_record_list failed", e);
                pb_loading.setVisibility(View.GONE);
                toast(R.string.record_load_failed);
                showEmpty();
            }

            @Override
            public void onResponse(String response, int id) {
                pb_loading.setVisibility(View.GONE);
                // Anything but retcode "0", including a missing one, takes the failure path before
                // the old list is touched.
                if (!"0".equals(JsonUtils.jsonStringToString(response, "retcode"))) {
                    toast(R.string.record_load_failed);
                    showEmpty();
                    return;
                }
                // Cleared only after a successful response, then rebuilt from the rows named by
                // RECORD_LIST_KEYWORD under "result".
                recordList.clear();
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(response,
                        ConstantUtils.ENTITY_KEYWORD.RECORD_LIST_KEYWORD, "result");
                for (Map<String, Object> map : list) {
                    try {
                        recordList.add(new Record(map));
                    } catch (Exception e) {
                        // a row missing a field is left out
                        Log.e(TAG, "bad record row " + map);
                    }
                }
                try {
                    Collections.sort(recordList);
                } catch (Exception e) {
                    // a time shorter than the date part cannot be ordered; keep the server's order
                    Log.e(TAG, "records not sorted", e);
                }
                // The adapter is told once, after the whole list is rebuilt and sorted.
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        tv_empty.setVisibility(recordList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The device's name, or the mac itself when no device has it. */
    private String getDeviceName(String dev_mac) {
        // A linear scan of the app's device list in which the first device with this mac and a
        // non-null name wins. It runs for every row drawn, not once per list.
        List<Device> devices = MyApplication.getInstance().getAllDeviceList();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            if (dev_mac.equals(device.getDev_mac()) && device.getDev_mc() != null) {
                return device.getDev_mc();
            }
        }
        return dev_mac;
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row's ViewHolder tags itself onto the view, which is what getTag returns when
            // the row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(RecordActivity.this).inflate(R.layout.item_list_record, parent, false);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Record record = recordList.get(position);
            // Looked up on each bind, so a row shows the name from the current device list
            // whenever it is redrawn.
            viewHolder.tv_name.setText(getDeviceName(record.getDev_mac()));
            viewHolder.tv_msg.setText(record.getMsg_text());
            viewHolder.tv_time.setText(record.getCt());
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_msg;
        TextView tv_time;

        public ViewHolder(View v) {
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_msg = (TextView) v.findViewById(R.id.tv_msg);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            v.setTag(this);
        }
    }
}
