/*
 * Lists a camera's recording files for the month up to now. onCreate fixes the date range once,
 * registers the receiver, then asks the SDK through getRecordFiles. The answer comes back as a
 * broadcast that fills fileList, sorts it and refreshes the adapter, and showResult then swaps the
 * spinner for the empty text when nothing came back. A network-error acknowledgement resends the
 * same request with the same dates, while a wrong password stops loading. PlayBackAdapter reads
 * fileList directly, so every change to the list is made in the receiver and followed by
 * notifyDataSetChanged.
 */
package com.example.smarthome.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.example.smarthome.R;
import com.jwkj.data.Contact;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 摄像头录像列表：向设备查询最近一个月的录像文件并列出。
 * Asked through the P2P SDK; the answer is RET_GET_PLAYBACK_FILES ("recordList" String[]) or
 * ACK_RET_GET_PLAYBACK_FILES (result 9999 wrong password, 9998 network error: asked again).
 */
public class PlayBackListActivity extends BaseActivity {

    private static final String TAG = "PlayBackListActivity";

    private Contact contact;
    private ImageView btn_back;
    private TextView tv_title;
    private TextView tv_empty;
    private ProgressBar pb_loading;
    private ListView lv_playback_list;

    /**
     * Shared with PlayBackAdapter, which reads the rows from this list.
     */
    private List<String> fileList = new ArrayList<>();
    private PlayBackAdapter adapter;
    private boolean isRegFilter = false;
    /**
     * Set once in onCreate and reused by every resend, so a retry asks for the same window.
     */
    private Date startDate;
    private Date endDate;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "action == " + intent.getAction());
            if (intent.getAction().equals("com.example.smarthome.RET_GET_PLAYBACK_FILES")) {
                String[] files = intent.getStringArrayExtra("recordList");
                // Each answer replaces the list instead of adding to it, so a repeated reply does
                // not duplicate rows.
                fileList.clear();
                // A missing array leaves the list empty, so showResult shows the empty text.
                if (files != null) {
                    Collections.addAll(fileList, files);
                }
                // Newest first: the file names start with their date and time.
                Collections.sort(fileList, Collections.<String>reverseOrder());
                adapter.notifyDataSetChanged();
                showResult();
            } else if (intent.getAction().equals("com.example.smarthome.ACK_RET_GET_PLAYBACK_FILES")) {
                // Any other result, including -1 for a missing extra, is ignored, and the spinner
                // keeps running until a file list arrives.
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    pb_loading.setVisibility(View.GONE);
                    toast(R.string.password_error);
                    // Shows the empty text if no list has arrived yet, after the spinner is
                    // hidden.
                    showResult();
                } else if (result == 9998) {
                    Log.e(TAG, "net error resend: get record files");
                    // Sends the request again with the same dates; each further network-error
                    // answer triggers another resend, with no limit on retries.
                    getRecordFiles();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_list);
        contact = (Contact) getIntent().getSerializableExtra("contact");

        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        lv_playback_list = (ListView) findViewById(R.id.lv_playback_list);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A screen without a device cannot ask for anything, so it closes before the adapter and
        // receiver are set up.
        if (contact == null) {
            toast(R.string.cam_not_found);
            finish();
            return;
        }
        tv_title.setText(contact.contactName + " " + getString(R.string.cam_playback));
        adapter = new PlayBackAdapter();
        lv_playback_list.setAdapter(adapter);

        // Registered before the request so that the reply is not missed.
        regFilter();
        // One calendar month back from now, at the same time of day; when the day does not exist
        // in the earlier month, Calendar uses that month's last day, so day 31 going back into a
        // 30-day month gives day 30.
        Calendar calendar = Calendar.getInstance();
        endDate = calendar.getTime();
        calendar.add(Calendar.MONTH, -1);
        startDate = calendar.getTime();
        getRecordFiles();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.smarthome.RET_GET_PLAYBACK_FILES");
        filter.addAction("com.example.smarthome.ACK_RET_GET_PLAYBACK_FILES");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    private void getRecordFiles() {
        // Every request, including a resend, shows the spinner and hides the empty text until an
        // answer arrives.
        pb_loading.setVisibility(View.VISIBLE);
        tv_empty.setVisibility(View.GONE);
        P2PHandler.getInstance().getRecordFiles(contact.contactId, contact.contactPassword, startDate, endDate);
    }

    private void showResult() {
        pb_loading.setVisibility(View.GONE);
        // The empty text appears only when no files came back; otherwise the list shows.
        tv_empty.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onCreate finished early without registering the receiver.
        if (isRegFilter) {
            unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }

    private class PlayBackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The ListView hands back a recycled row when it has one; only new rows are inflated
            // and given a holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(PlayBackListActivity.this).inflate(R.layout.item_list_playback, parent, false);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_file_name.setText(fileList.get(position));
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_file_name;

        public ViewHolder(View v) {
            tv_file_name = (TextView) v.findViewById(R.id.tv_file_name);
            // Stored on the row so a recycled row finds its holder through getTag.
            v.setTag(this);
        }
    }
}
