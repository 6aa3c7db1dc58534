/*
 * Lets the user choose which security devices are armed in each of four modes, and uploads the
 * changes. The mode tabs set curMode, and the list adapter draws each device with the value it has
 * stored for that mode, read from one of A1 to A4. Tapping a switch does not change the device: it
 * puts the device into changeList, and a pending device is drawn inverted until the change is
 * saved or dropped. When there are pending changes, pressing back or switching tabs opens a save
 * prompt. Saving runs UploadDataTask, which writes the new values into the shared device list,
 * sends one request per changed device, then sends one request for the gateway, and empties
 * changeList.
 */
package com.example.smarthome.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 设置布防模式
public class SetSecurityModeActivity extends BaseActivity {
    private ImageView btn_back, btn_ok;
    private LinearLayout ll_diy_mode, ll_go_out_mode, ll_in_home_mode, ll_disarm_mode;

    private ListView lv_security_list;
    /**
     * This is the list returned by MyApplication, and it is handed to RFAdapter as is. getView and
     * UploadDataTask both edit its entries directly.
     */
    private List<Device> httpRFList;

    private List<Device> changeList; //用于记录修改过的程控数据
    private int curMode;             //记录当前属于哪种程控模式：1 DIY;2 外出;3 在家;4 撤防;
    /** The mode whose switches changeList holds. */
    private int changeMode;

    private Context context;
    private RFAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_security_mode);
        // context must be set before init(), because init() reads a color through it.
        context = this;
        httpRFList = MyApplication.getInstance().getSecurityList();

        ll_diy_mode = (LinearLayout) findViewById(R.id.ll_diy_mode);
        ll_go_out_mode = (LinearLayout) findViewById(R.id.ll_go_out_mode);
        ll_in_home_mode = (LinearLayout) findViewById(R.id.ll_in_home_mode);
        ll_disarm_mode = (LinearLayout) findViewById(R.id.ll_disarm_mode);
        lv_security_list = (ListView) findViewById(R.id.lv_security_list);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);

        // init() runs before the adapter is built, so curMode is 1 and changeList exists when the
        // list first draws its rows.
        init();
        adapter = new RFAdapter(httpRFList);
        lv_security_list.setAdapter(adapter);

        ll_diy_mode.setOnClickListener(listener);
        ll_go_out_mode.setOnClickListener(listener);
        ll_in_home_mode.setOnClickListener(listener);
        ll_disarm_mode.setOnClickListener(listener);
        btn_back.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
    }

    /**
     * Puts the screen in its starting state: the DIY tab is highlighted, changeList is empty and
     * curMode is 1. Child 0 of each tab is its icon and child 1 its label.
     */
    private void init() {
        ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_on);
        ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
        ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
        ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

        ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
        ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
        ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
        ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);

        changeList = new ArrayList<>();
        curMode = 1;
    }

    /**
     * One click handler serves the back button, the save button and the four mode tabs. The tab
     * cases differ only in the mode number and in which tab is drawn as selected.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // With pending edits, the prompt closes the screen after either saving or
                    // dropping them. With no pending edits, the screen closes at once.
                    if (changeList.size() > 0) {
                        ShowDialog(true, curMode);
                    } else {
                        finish();
                    }
                    break;
                case R.id.ll_diy_mode:
                    // curMode is passed before it is reassigned below, so the prompt saves or
                    // drops the edits made in the tab being left, not in the new one.
                    if (changeList.size() > 0) {
                        ShowDialog(false, curMode);
                    }
                    curMode = 1;
                    // Redraws every row so each shows the value stored for the newly chosen mode.
                    adapter.notifyDataSetChanged();
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_on);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    break;
                case R.id.ll_go_out_mode:
                    if (changeList.size() > 0) {
                        ShowDialog(false, curMode);
                    }
                    curMode = 2;
                    adapter.notifyDataSetChanged();
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_on);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    break;
                case R.id.ll_in_home_mode:
                    if (changeList.size() > 0) {
                        ShowDialog(false, curMode);
                    }
                    adapter.notifyDataSetChanged();
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_on);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    curMode = 3;
                    break;
                case R.id.ll_disarm_mode:
                    if (changeList.size() > 0) {
                        ShowDialog(false, curMode);
                    }
                    curMode = 4;
                    adapter.notifyDataSetChanged();
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_on);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
                    break;
                case R.id.btn_ok:
                    // Saves the current tab's edits with isFinish false, so the screen stays open
                    // afterwards.
                    new UploadDataTask(false, curMode).execute();
                    break;
            }
        }
    };

    /**
     * Asks whether to save the edits held in changeList for mode. Save uploads them under that
     * mode. Cancel closes the screen first when isFinish is set, then clears changeList and
     * redraws, so the rows go back to their stored values. setCancelable(false) means the user
     * must pick one of the two buttons.
     */
    public void ShowDialog(final boolean isFinish, final int mode) {
        StaDialog dialog = new StaDialog.Builder(this)
                .setTitle(R.string.is_save)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new UploadDataTask(isFinish, mode).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            finish();
                        }
                        changeList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the index in changeList of the entry with the same dev_id as rf, or -1 when there is
     * none. Because the match is by id and not by object, any Device with that id counts.
     */
    public int inChangeList(Device rf) {
        int pos = -1;
        for (int i = 0; i < changeList.size(); i++) {
            if (changeList.get(i).getDev_id().equals(rf.getDev_id())) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**
     * Draws one row per security device for curMode, applies the pending state from changeList,
     * and recycles rows through ViewHolder.
     */
    private class RFAdapter extends BaseAdapter {
        private List<Device> list;

        public RFAdapter(List<Device> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated once and its ViewHolder is stored as the view's tag, and
            // recycled rows read the holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SetSecurityModeActivity.this).inflate(R.layout.item_list_security, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final int positionTemp = position;
            final Device security = list.get(position);
            String sta = "";
            // Picks the stored value for the current mode from A1 to A4. For a type containing
            // "AQ", "01" is written into that mode's field on the device itself, so the device
            // shows as on. Its switch is hidden below, so it cannot be toggled here.
            switch (curMode) {
                case 1:
                    if (security.getType().contains("AQ")) {
                        sta = "01";
                        security.setA1(sta);
                    } else {
                        sta = security.getA1();
                    }
                    break;
                case 2:
                    if (security.getType().contains("AQ")) {
                        sta = "01";
                        security.setA2(sta);
                    } else {
                        sta = security.getA2();
                    }
                    break;
                case 3:
                    if (security.getType().contains("AQ")) {
                        sta = "01";
                        security.setA3(sta);
                    } else {
                        sta = security.getA3();
                    }
                    break;
                case 4:
                    if (security.getType().contains("AQ")) {
                        sta = "01";
                        security.setA4(sta);
                    } else {
                        sta = security.getA4();
                    }
                    break;
            }
            // The divider is hidden only under the last row. Both branches set it because a
            // recycled row may have been the last one before.
            if (position == list.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_name.setText(security.getDev_mc());
            viewHolder.tv_connect.setVisibility(View.GONE);
            // "00" shows the off icon and closed switch. Any other value shows the on state. A
            // device in changeList for this mode shows the inverse.
            if (sta.equals("00") != (changeMode == curMode && inChangeList(security) != -1)) {
                DeviceControlUtils.setSecurityIcon(security.getDev_mc(), security.getPic(), viewHolder.iv_icon, 0, context);
                viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_close);
            } else {
                // This branch is reached, for example, with a stored "01" that is not pending
                // (false != false), or with a stored "00" that is pending in this mode (true !=
                // true). Both cases show on.
                DeviceControlUtils.setSecurityIcon(security.getDev_mc(), security.getPic(), viewHolder.iv_icon, 1, context);
                viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_open);
            }
            if (security.getType().contains("AQ")) {
                viewHolder.iv_switch.setVisibility(View.GONE);
            } else {
                viewHolder.iv_switch.setVisibility(View.VISIBLE);
                final ViewHolder holder = viewHolder;
                // Tapping toggles the device's membership in changeList and redraws only this row.
                // While pending, the stored value is shown inverted: a stored "00" that was just
                // added shows on, and one that was just removed shows off. Any other stored value
                // gives the reverse.
                viewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The device is read through the adapter's list, so the entry added to
                        // changeList is the same object that httpRFList holds.
                        Device rf = list.get(positionTemp);
                        int i = inChangeList(rf);
                        if (i == -1) {
                            changeList.add(rf);
                            // changeMode is set only when an entry is added. getView checks both
                            // changeMode and membership, so a stale changeMode on its own inverts
                            // no row.
                            changeMode = curMode;
                        } else {
                            changeList.remove(i);
                        }
                        String sta = "";
                        switch (curMode) {
                            case 1:
                                sta = list.get(positionTemp).getA1();
                                break;
                            case 2:
                                sta = list.get(positionTemp).getA2();
                                break;
                            case 3:
                                sta = list.get(positionTemp).getA3();
                                break;
                            case 4:
                                sta = list.get(positionTemp).getA4();
                                break;
                        }
                        if (sta.equals("00")) {
                            if (i == -1) {
                                DeviceControlUtils.setSecurityIcon(rf.getType(), rf.getPic(), holder.iv_icon, 1, context);
                                holder.iv_switch.setBackgroundResource(R.drawable.switch_open);
                            } else {
                                DeviceControlUtils.setSecurityIcon(rf.getType(), rf.getPic(), holder.iv_icon, 0, context);
                                holder.iv_switch.setBackgroundResource(R.drawable.switch_close);
                            }
                        } else {
                            if (i == -1) {
                                DeviceControlUtils.setSecurityIcon(rf.getType(), rf.getPic(), holder.iv_icon, 0, context);
                                holder.iv_switch.setBackgroundResource(R.drawable.switch_close);
                            } else {
                                DeviceControlUtils.setSecurityIcon(rf.getType(), rf.getPic(), holder.iv_icon, 1, context);
                                holder.iv_switch.setBackgroundResource(R.drawable.switch_open);
                            }
                        }
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Uploads changeList off the UI thread. mode picks which of A1 to A4 receives the new value.
     * isFinish closes the screen afterwards, but only when no device request failed. failed is set
     * in doInBackground and read in onPostExecute.
     */
    private class UploadDataTask extends AsyncTask<Void, Integer, Void> {
        private boolean isFinish;
        private ProgressDialog pDialog;
        private int mode;
        private boolean failed;

        public UploadDataTask(boolean isFinish, int mode) {
            this.isFinish = isFinish;
            this.mode = mode;

            // The progress dialog is shown from the constructor, which runs on the UI thread where
            // the task is created. It stays up until onPostExecute.
            pDialog = new ProgressDialog(SetSecurityModeActivity.this);
            pDialog.setTitle(R.string.uploading);
            pDialog.setMessage(getString(R.string.uploading_tips));
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < changeList.size(); i++) {
                Device rf = changeList.get(i);
                // Each device gets its own URL from the api_upd_rf template. [id] is filled now,
                // and the four value placeholders are filled once the new value has been applied.
                String url = HttpInterfaces.api_upd_rf.replace("[id]", rf.getDev_id());
                // This search finds the same object that sits in changeList. The field for mode is
                // set from rf's getChangeA getter for that mode. Then all four fields fill the
                // URL, so each request carries the device's full set of mode values.
                for (int j = 0; j < httpRFList.size(); j++) {
                    if (httpRFList.get(j).getDev_id().equals(rf.getDev_id())) {
                        Log.i("abc", "befer" + httpRFList.get(j).toString());
                        switch (mode) {
                            case 1:
                                httpRFList.get(j).setA1(rf.getChangeA1());
                                break;
                            case 2:
                                httpRFList.get(j).setA2(rf.getChangeA2());
                                break;
                            case 3:
                                httpRFList.get(j).setA3(rf.getChangeA3());
                                break;
                            case 4:
                                httpRFList.get(j).setA4(rf.getChangeA4());
                                break;
                        }
                        Log.i("abc", httpRFList.get(j).toString());
                        url = url.replace("[a1]", httpRFList.get(j).getA1());
                        url = url.replace("[a2]", httpRFList.get(j).getA2());
                        url = url.replace("[a3]", httpRFList.get(j).getA3());
                        url = url.replace("[a4]", httpRFList.get(j).getA4());
                    }
                }
                Log.i("abc", "url == " + url);
                String result = null;
                // A failed request is marked, result stays null and the loop goes on to the next
                // device.
                try {
                    // The call is synchronous, which is why it runs in doInBackground. Its
                    // response is only logged.
                    result = OkHttpUtils.get().url(url).build().execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
                Log.i("abc", "result == " + result);
            }
            // changeList is emptied whether or not any request failed, so no row counts as pending
            // afterwards.
            changeList.clear();
            // One last request for the gateway, built from MyApplication's gateway MAC. If it
            // fails, the error is only printed and failed is not set.
            String url = HttpInterfaces.api_send_dev_list_to_svr.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
            try {
                OkHttpUtils.get().url(url).build().execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed and the screen is closed on the UI thread once the upload
            // has finished. A failed device update is shown instead, and the screen stays.
            pDialog.dismiss();
            if (failed) {
                toast(R.string.net_error_operator_fault);
            } else if (isFinish) {
                finish();
            }
        }
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById. The constructor stores
     * the holder as the view's tag, and getView reads it back from there.
     */
    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_connect;
        ImageView iv_switch;
        ImageView line;

        public ViewHolder(View v) {
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_connect = (TextView) v.findViewById(R.id.tv_connect);
            iv_switch = (ImageView) v.findViewById(R.id.iv_switch);
            line = (ImageView) v.findViewById(R.id.line);
            v.setTag(this);
        }
    }
}
