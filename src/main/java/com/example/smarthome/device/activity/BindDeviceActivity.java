/*
 * Lists the gateway's bindings, each with a nested list of bound devices, and lets the user hide
 * or show a device, delete a binding, or open ChoseBindDeviceActivity to add or edit one. Each
 * onResume starts LoadListTask, which fetches the bindings and then one device list per binding in
 * the background. It then hands both to BindAdapter on the UI thread. BindAdapter finds each row's
 * devices in mxLists by id and shows them through MXAdapter. Delete and hide/show send requests on
 * plain threads and set isChange, which makes onBackPressed push the bindings to the gateway and
 * server before finishing.
 */
package com.example.smarthome.device.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.entity.Bind;
import com.example.smarthome.device.entity.BindMX;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备绑定
 */
public class BindDeviceActivity extends BaseActivity {
    private ImageView btn_back;
    private ImageView btn_add;
    private ListView lv_bind_list;

    // 是否绑定发生改变flag
    private boolean isChange = false;
    /**
     * Rebuilt as a new list by each LoadListTask run. BindAdapter keeps a reference to this same
     * list object, so a delete in the adapter removes the entry here as well.
     */
    private List<Bind> bindLists;
    private BindAdapter bindAdapter;
    /**
     * MAC of the current gateway, read once in onCreate. It fills [gw_mac] in the list, sync and
     * delete URLs.
     */
    private String gw_mac;
    /**
     * One map per binding: "id" holds the binding id and "list" holds its sorted List<BindMX>. It
     * is replaced as a whole in onPostExecute, so getView never sees a half-built list.
     */
    private List<Map<String, Object>> mxLists;
    /**
     * Progress dialog for the back-press sync only; LoadListTask owns a separate one.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        lv_bind_list = (ListView) findViewById(R.id.lv_bind_list);
        gw_mac = MyApplication.getInstance().getGw_mac();

        btn_back.setOnClickListener(listener);
        btn_add.setOnClickListener(listener);
    }

    // 加载绑定列表
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from ChoseBindDeviceActivity rebuilds the list from
        // the server.
        String url = HttpInterfaces.api_sel_bind_list.replace("[gw_mac]", gw_mac);
        new LoadListTask().execute(url);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.btn_back:
                    BindDeviceActivity.this.onBackPressed();
                    break;
                case R.id.btn_add:
                    Intent intent = new Intent(BindDeviceActivity.this,
                            ChoseBindDeviceActivity.class);
                    // 以添加列表样式跳转
                    intent.putExtra("mode", 0);
                    startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // 只有当绑定发生了改变才会同步到网关和服务器
        if (isChange) {
            pDialog = new ProgressDialog(context);
            pDialog.setTitle(R.string.uploading);
            pDialog.setMessage(getString(R.string.uploading_tips));
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
            // 新建线程进行同步
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String sendToWgUrl = HttpInterfaces.api_send_data_to_gw.replace("[gw_mac]",
                                gw_mac).replace("[type]", "bind");
                        String sendToSvr = HttpInterfaces.api_send_dev_list_to_svr.replace(
                                "[gw_mac]", gw_mac);
                        // 发送到网关
                        OkHttpUtils.get().url(sendToWgUrl).build().execute();
                        // 发送到服务器
                        OkHttpUtils.get().url(sendToSvr).build().execute();
                        // Dialog and finish calls are posted to the UI thread because this code
                        // runs on the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                                // 返回
                                BindDeviceActivity.this.finish();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                                toast(R.string.net_error_operator_fault);
                            }
                        });
                    }
                }
            }).start();
            // Returning here keeps super.onBackPressed from closing the activity before the sync
            // ends. finish() is called from the success callback instead.
            return;

        } else {
            BindDeviceActivity.this.finish();
        }
        // Reached only when isChange is false, right after finish().
        super.onBackPressed();
    }

    /**
     * Loads the bindings and then each binding's device list, all as blocking calls inside
     * doInBackground. That is one request for the list plus one per binding; for example, 3
     * bindings cost 4 requests.
     */
    private class LoadListTask extends AsyncTask<String, Integer, Object> {

        private ProgressDialog pDialog;
        private List<Map<String, Object>> loadedMxLists;

        /**
         * The dialog is built and shown in the constructor, so the task must be created on the UI
         * thread, as onResume does. It is dismissed in onPostExecute.
         */
        public LoadListTask() {
            pDialog = new ProgressDialog(BindDeviceActivity.this);
            pDialog.setTitle(R.string.loading);
            pDialog.setMessage(getString(R.string.loading_bind));
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            String jsonString = null;
            try {
                // If the request throws, jsonString stays null and parsing continues with that
                // null value.
                jsonString = OkHttpUtils.get().url(params[0]).build().execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString,
                    ConstantUtils.ENTITY_KEYWORD.BIND_LIST_KEYWORD, "result");
            bindLists = new ArrayList<Bind>();
            for (int i = 0; i < list.size(); i++) {
                bindLists.add(new Bind(list.get(i)));
            }

            loadedMxLists = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < bindLists.size(); i++) {
                // Each map pairs a binding id with its devices, so getView can match rows to
                // device lists by id.
                Map<String, Object> map = new HashMap<String, Object>();
                Bind bind = bindLists.get(i);
                map.put("id", bind.getBind_id());
                String url = HttpInterfaces.api_sel_bind_mx.replace("[mxid]", bind.getBind_id());
                String mxJson = null;
                try {
                    mxJson = OkHttpUtils.get().url(url).build().execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<Map<String, Object>> mxJsonList = JsonUtils.jsonStringToList(mxJson,
                        ConstantUtils.ENTITY_KEYWORD.BIND_MX_LIST_KEYWORD,
                        "result");
                // Collections.sort below needs BindMX to be Comparable; the order is whatever its
                // compareTo defines.
                List<BindMX> mxs = new ArrayList<BindMX>();
                for (int j = 0; j < mxJsonList.size(); j++) {
                    mxs.add(new BindMX(mxJsonList.get(j)));
                }
                // 对绑定的设备列表进行排序
                Collections.sort(mxs);
                map.put("list", mxs);
                loadedMxLists.add(map);
            }

            // The list returned here is never null, so onPostExecute takes its branch whenever
            // this method completes.
            return bindLists;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                // mxLists is set before the adapter is created, so getView already has the device
                // lists when the ListView first asks for rows.
                mxLists = loadedMxLists;
                bindAdapter = new BindAdapter(bindLists);
                lv_bind_list.setAdapter(bindAdapter);

                pDialog.dismiss();
            }
        }
    }

    /**
     * Adapter for the outer list: one row per binding, and each row holds its own nested ListView
     * of devices.
     */
    private class BindAdapter extends BaseAdapter {
        private List<Bind> datas;
        /**
         * A field rather than a local, so its value carries over between getView calls when no
         * mxLists entry matches the row.
         */
        private List<BindMX> mxDatas;

        public BindAdapter(List<Bind> datas) {
            super();
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BindHolder bindHolder;
            // A new view gets a BindHolder that tags itself onto the view; a recycled view hands
            // its holder back through getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(BindDeviceActivity.this).inflate(
                        R.layout.item_list_bind, null);
                bindHolder = new BindHolder(convertView);
            } else {
                bindHolder = (BindHolder) convertView.getTag();
            }

            String mxid = "";
            bindHolder.tv_bind_name.setText(datas.get(position).getMc());
            // Scans every mxLists entry and compares ids as strings. If two entries share an id,
            // the later one wins.
            for (int i = 0; i < mxLists.size(); i++) {
                if (datas.get(position).getBind_id().equals(mxLists.get(i).get("id").toString())) {
                    Log.i("abc", "id == " + mxLists.get(i).get("id").toString());
                    mxDatas = (List<BindMX>) mxLists.get(i).get("list");
                    mxid = mxLists.get(i).get("id").toString();
                }
            }
            if (mxDatas == null) {
                Log.i("abc", "mxDatas == null");
            }
            // 绑定的设备列表联动，同样适配器适配
            MXAdapter adapter = new MXAdapter(mxDatas);
            bindHolder.lv_device_list.setAdapter(adapter);

            // 保存设备列表的id,便于进行进行跳转编辑
            final String mxidTemp = mxid;
            bindHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BindDeviceActivity.this, ChoseBindDeviceActivity.class);
                    // 跳转为编辑模式
                    intent.putExtra("mode", 1);
                    intent.putExtra("id", mxidTemp);
                    startActivity(intent);
                }
            });

            // Captured as final for the listener. After a delete, notifyDataSetChanged rebinds the
            // visible rows, so each row gets a listener with its new position.
            final int positionTemp = position;
            bindHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 这里同样提示用户是否确认删除
                    new StaDialog.Builder(BindDeviceActivity.this)
                            .setTitle(
                                    getString(R.string.is_delete)
                                            + datas.get(positionTemp).getMc())
                            .setPositiveButton(R.string.ensure,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The flag is set before the request starts, so a
                                            // later back press syncs even if the delete request
                                            // fails.
                                            isChange = true;
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    try {
                                                        // The binding id fills [id] and the gateway MAC
                                                        // fills [gw_mac].
                                                        String url = HttpInterfaces.api_del_bind
                                                                .replace("[id]", mxidTemp);
                                                        url = url.replace("[gw_mac]", gw_mac);
                                                        OkHttpUtils.get().url(url).build()
                                                                .execute();

                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }).start();
                                            // The row is removed locally at once, without waiting
                                            // for the server. mxLists keeps its entry, but lookups
                                            // go by binding id, so that entry is simply never
                                            // matched again.
                                            datas.remove(positionTemp);
                                            notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                }
            });
            return convertView;
        }
    }

    /**
     * Holder for one binding row; it tags itself onto the view so BindAdapter.getView can reuse it
     * through getTag.
     */
    private class BindHolder {
        private TextView tv_bind_name;
        private TextView tv_edit;
        private TextView tv_delete;
        private ListView lv_device_list;

        public BindHolder(View v) {
            tv_bind_name = (TextView) v.findViewById(R.id.tv_bind_name);
            tv_edit = (TextView) v.findViewById(R.id.tv_edit);
            tv_delete = (TextView) v.findViewById(R.id.tv_delete);
            lv_device_list = (ListView) v.findViewById(R.id.lv_device_list);
            v.setTag(this);
        }
    }

    /**
     * Adapter for the devices of one binding row. It holds the same BindMX objects as mxLists, so
     * a disp toggle here also changes the stored state.
     */
    private class MXAdapter extends BaseAdapter {
        private List<BindMX> datas;

        public MXAdapter(List<BindMX> datas) {
            super();
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(BindDeviceActivity.this).inflate(
                        R.layout.item_list_bind_mx, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final BindMX mx = datas.get(position);
            final int positionTemp = position;
            final ViewHolder viewHolderTemp = viewHolder;

            // Both branches set visibility because recycled views keep the state of their previous
            // row. For example, with 3 devices, position 2 hides the line and positions 0 and 1
            // show it.
            if (position == datas.size() - 1) {
                // 最后一项不显示分割线
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            DeviceControlUtils.setSceneDeviceIcon(mx.getPic(), mx.getPic(), viewHolder.iv_icon, 1,
                    context);

            viewHolder.tv_name.setText(mx.getDev_mc());
            viewHolder.tv_connect.setText(mx.getRoom_mc());

            // disp为-1表示已隐藏
            if (mx.getDisp().equals("-1")) {
                viewHolder.iv_switch.setBackgroundResource(R.drawable.hide_buttom_bg_on);
                viewHolder.iv_switch.setText(R.string.has_hide);
                viewHolder.iv_icon.setAlpha(0.5f);
                viewHolder.tv_name.setAlpha(0.5f);
                viewHolder.tv_connect.setAlpha(0.5f);
            } else {
                // Any disp other than "-1" counts as visible. The label, background and full alpha
                // are reset because a recycled view may come from a hidden row.
                viewHolder.iv_switch.setBackgroundResource(R.drawable.hide_buttom_bg_off);
                viewHolder.iv_switch.setText(R.string.hide);
                viewHolder.iv_icon.setAlpha(1f);
                viewHolder.tv_name.setAlpha(1f);
                viewHolder.tv_connect.setAlpha(1f);
            }
            viewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 对于显示属性的设置
                    Log.i("abc", "mx.getDisp() == " + mx.getDisp());
                    // The BindMX and the row's style change before the request is sent, so the UI
                    // flips even if the request fails. isChange makes the next back press sync the
                    // change.
                    isChange = true;
                    // The URL takes the device's mxid and xh, then [disp]: a hidden device ("-1")
                    // is sent "8", and any other value is sent "-1".
                    String url = HttpInterfaces.api_upd_bind_mx_disp.replace("[mxid]",
                            datas.get(positionTemp).getMxid());
                    url = url.replace("[xh]", datas.get(positionTemp).getXh());
                    if (mx.getDisp().equals("-1")) {
                        mx.setDisp("8");
                        url = url.replace("[disp]", "8");
                        viewHolderTemp.iv_switch.setBackgroundResource(R.drawable.hide_buttom_bg_off);
                        viewHolderTemp.iv_switch.setText(R.string.hide);
                        viewHolderTemp.iv_icon.setAlpha(1f);
                        viewHolderTemp.tv_name.setAlpha(1f);
                        viewHolderTemp.tv_connect.setAlpha(1f);
                    } else {
                        mx.setDisp("-1");
                        url = url.replace("[disp]", "-1");
                        viewHolderTemp.iv_switch.setBackgroundResource(R.drawable.hide_buttom_bg_on);
                        viewHolderTemp.iv_switch.setText(R.string.has_hide);
                        viewHolderTemp.iv_icon.setAlpha(0.5f);
                        viewHolderTemp.tv_name.setAlpha(0.5f);
                        viewHolderTemp.tv_connect.setAlpha(0.5f);
                    }

                    // Final copy for the worker thread; the request runs off the main thread and
                    // any IOException is only printed.
                    final String urlTemp = url;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OkHttpUtils.get().url(urlTemp).build().execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
            return convertView;
        }
    }

    /**
     * Holder for one device row; it tags itself onto the view so MXAdapter.getView can reuse it
     * through getTag.
     */
    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_connect;
        TextView iv_switch;
        ImageView line;

        public ViewHolder(View v) {
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_connect = (TextView) v.findViewById(R.id.tv_connect);
            iv_switch = (TextView) v.findViewById(R.id.iv_switch);
            line = (ImageView) v.findViewById(R.id.line);
            v.setTag(this);
        }
    }
}
