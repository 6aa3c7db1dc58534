/*
 * Drives a single screen that adds, edits or deletes gateway devices, chosen by the "mode" and
 * "type" intent extras. The first step always resolves the field code. It comes straight from the
 * intent, from a server lookup by gateway MAC and device MAC, or from a gateway broadcast. For
 * wireless adds the lookup waits until a device report arrives. LoadDeviceTask then fetches the
 * device records for that code, keeps those of the current gateway and hosts a fragment sized to
 * their count. UpdateDeviceTask, the delete dialog and MyBroadcastReceiver all read and write the
 * same activity fields (code, editDevices, isWaitting, curPort). They rely on the load step having
 * run first.
 */
package com.example.smarthome.device.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.EditDevice;
import com.example.smarthome.device.fragment.EditingDeviceFragmentBase;
import com.example.smarthome.device.fragment.EditingDeviceFragmentFour;
import com.example.smarthome.device.fragment.EditingDeviceFragmentOne;
import com.example.smarthome.device.fragment.EditingDeviceFragmentThree;
import com.example.smarthome.device.fragment.EditingDeviceFragmentTwo;
import com.example.smarthome.device.utils.SecurityPicEnum;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every network and socket result comes back to this activity through AsyncTask callbacks or local
 * broadcasts. Its fields therefore act as shared state between the click handlers, the tasks and
 * the receiver.
 */
public class EditDeviceActivity extends BaseActivity
{
    /**
     * Values for the "mode" intent extra, which defaults to MODE_ADD when absent.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_QRCODE = 2;
    /**
     * Values for the "type" intent extra, which defaults to TYPE_ZB. RF and HW reuse the same
     * numbers as the first argument of SocketOperations.setGwEnableAdd.
     */
    public static final int TYPE_HW = 2;
    public static final int TYPE_RF = 1;
    public static final int TYPE_ZB = 0;
    /**
     * Null until a load succeeds. Every button handler checks it for null and emptiness, so taps
     * before loading do nothing. Element 0 is treated as the primary device for brand,
     * security-type and HW checks.
     */
    private ArrayList<EditDevice> editDevices;
    /**
     * Filled only during an HW delete, from the application's full device list, to find devices
     * that share the repeater's MAC.
     */
    private List<Device> deviceList;
    // 0 添加 1 编辑 2 扫描二维码添加
    private int mode;
    // 添加或编辑涉及设备的类型 0是ZB设备，1是无线设备，2是红外设备
    private int type;
    /**
     * Registered in initData and unregistered in onDestroy; it stays live for the whole activity
     * lifetime.
     */
    private MyBroadcastReceiver bcReceiver;
    /**
     * Device code used to fetch records and as the id for SocketOperations.delDev and addHWDev.
     * LoadDeviceTask overwrites it from its background thread when given a URL.
     */
    private String code;
    /**
     * Non-null only in edit mode when the caller passed "id". In that case it doubles as the code
     * and the MAC lookup is skipped.
     */
    private String id;
    private String mac;
    private String zmq_mac;
    /**
     * Port handed to the editing fragment. It comes from the intent for ZB adds and edits, or from
     * the device report broadcast for RF/HW.
     */
    private String curPort;
    /**
     * Starts empty and is set only after loading in add-RF mode. The back handlers compare it with
     * the "UNKONW" enum entry to block leaving before a security type is chosen.
     */
    private String curType = "";
    /**
     * Hosts the room and brand results from onActivityResult. It stays null until a load produces
     * one to four devices.
     */
    private EditingDeviceFragmentBase fragment;
    private FragmentManager fragmentManager;
    private ImageView btn_back;
    private ImageView btn_ok;
    private ImageView btn_delete;
    private FrameLayout fl_edit_device;
    private TextView tv_title;
    private RelativeLayout rl_waiting_device;
    /**
     * True only for add-RF, where the screen waits for the gateway to report a new device. While
     * true, OK and delete are ignored and device reports are accepted.
     */
    private boolean isWaitting = false;
    /**
     * Cleared while the HW delete loop sends its socket calls and restored afterwards. The
     * delete-success broadcast only closes the screen while it is true.
     */
    private boolean deleteOver = true;

    /**
     * Message 1 is the device-wait timeout. It is posted five minutes after the gateway accepts
     * add mode, and removed when a valid report arrives or the activity is destroyed.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // The flag is re-checked at delivery time, so a late message after a report has
                // arrived shows nothing.
                if (isWaitting)
                {
                    // 等待设备超时，提示后退出
                    new AlertDialog.Builder(EditDeviceActivity.this).setMessage(getString(R.string.device_timeout))
                            .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            }).create().show();
                }
            }
        }
    };


    /**
     * The views must be bound before initData/initLayout, because initLayout attaches listeners
     * and toggles the waiting layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);
        btn_ok = (ImageView)findViewById(R.id.btn_ok);
        btn_delete = (ImageView)findViewById(R.id.btn_delete);
        btn_back = (ImageView)findViewById(R.id.btn_back);
        fl_edit_device = (FrameLayout)findViewById(R.id.fl_edit_device);
        tv_title = (TextView)findViewById(R.id.tv_title);
        rl_waiting_device = (RelativeLayout)findViewById(R.id.rl_waiting_device);
        initData();
        initLayout();
    }

    /**
     * Reads the launch extras into fields according to mode, then registers the receiver.
     * Registration happens before initLayout sends any socket command, so the gateway's replies
     * cannot be missed.
     */
    private void initData()
    {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        type = intent.getIntExtra("type", 0);
        //修改页进入 此处区分模式
        if (mode == MODE_ADD)
        {
            //判断是否为无线设备或者红外设备
            if (type == TYPE_RF || type == TYPE_HW)
            {
                zmq_mac = intent.getStringExtra("zmq");
                Log.i("DeviceLog", "zmq_mac == " + zmq_mac);
            }
            else
            {
                mac = intent.getStringExtra("mac");
                curPort = intent.getStringExtra("port");
            }
            // Only RF adds wait for a report. HW adds get their code directly from the
            // GW_ENABLE_TO_ADD reply, and ZB adds already know the device MAC.
            if (type == TYPE_HW || type == TYPE_ZB)
            {
                isWaitting = false;
            }
            else
            {
                isWaitting = true;
            }
        }
        else if (mode == MODE_EDIT)
        {
            // 编辑设备
            isWaitting = false;
            // With an id, the code is known and LoadDeviceTask runs without a URL. Without one,
            // code and mac are read, and initLayout looks the code up again by MAC for ZB devices.
            id = intent.getStringExtra("id");
            if (id != null)
            {
                code = id;
            }
            else
            {
                code = intent.getStringExtra("code");
                mac = intent.getStringExtra("mac");
            }
            curPort = intent.getStringExtra("port");
        }
        // 二维码携带
        else if (mode == MODE_QRCODE)
        {
            // A QR-code launch carries only the code. LoadDeviceTask is run without a URL and
            // fetches the records for it directly.
            code = intent.getStringExtra("code");
        }
        Log.i("abc", "mode == " + mode);
        Log.i("abc", "code == " + code);
        // 注册接收广播
        bcReceiver = new MyBroadcastReceiver();
        // Listens for device reports, the delete confirmation and the gateway's reply to the
        // enable-add request. Each one is handled in MyBroadcastReceiver.
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.DELETE_DEV_SUCCESS);
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.GW_ENABLE_TO_ADD);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);
        Log.i("abc", "mode == " + mode + "type == " + type + "isWaitting == " + isWaitting);
    }

    /**
     * Chooses the first network step for each mode/type pair. ZB adds look up the code by MAC.
     * RF/HW adds ask the gateway to enter add mode and show the waiting layout. Edits and QR
     * launches start LoadDeviceTask, with or without a lookup URL.
     */
    private void initLayout()
    {
        btn_back.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        btn_delete.setOnClickListener(listener);
        if (mode == MODE_ADD)
        {
            tv_title.setText(R.string.add_devices);
            if (type == TYPE_ZB)
            {
                // Without a current gateway MAC the lookup URL cannot be built, so the screen
                // closes immediately.
                if (MyApplication.getInstance().getGw_mac() == null)
                    finish();
                else
                {
                    // Both placeholders are filled in. For example, gateway MAC G and device MAC D
                    // turn "[gw_mac]" and "[dev_mac]" into G and D before the code lookup.
                    String url = HttpInterfaces.api_sel_dev_add_code.replace("[gw_mac]", MyApplication.getInstance()
                            .getGw_mac());
                    url = url.replace("[dev_mac]", mac);
                    Log.i("new log", "url == " + url);
                    new LoadDeviceTask().execute(url);
                }
            }
            else if (type == TYPE_RF)
            {
                rl_waiting_device.setVisibility(View.VISIBLE);
                Log.i("DeviceLog", "zmq_mac add == " + zmq_mac);
                // The reply comes back as the GW_ENABLE_TO_ADD broadcast. For RF it starts the
                // five-minute timeout.
                SocketOperations.setGwEnableAdd(1, zmq_mac);
            }
            else if (type == TYPE_HW)
            {
                // For HW the reply to this request carries the code itself in its "data" extra, so
                // no device report is needed.
                rl_waiting_device.setVisibility(View.VISIBLE);
                // 发送让网关允许添加设备的socket通知
                SocketOperations.setGwEnableAdd(2, zmq_mac);
            }
        }
        else if (mode == MODE_EDIT)
        {
            tv_title.setText(R.string.edit_device);
            rl_waiting_device.setVisibility(View.GONE);
            // Only ZB edits without an id need the MAC lookup. RF and HW edits always reuse the
            // code passed in.
            if (type == TYPE_ZB)
            {
                if (id != null)
                {
                    new LoadDeviceTask().execute();
                }
                else
                {
                    String url = HttpInterfaces.api_sel_dev_add_code.replace("[gw_mac]", MyApplication.getInstance()
                            .getGw_mac());
                    url = url.replace("[dev_mac]", mac);
                    new LoadDeviceTask().execute(url);
                }
            }
            else
            {
                new LoadDeviceTask().execute();
            }
        }
        else if (mode == MODE_QRCODE)
        {
            new LoadDeviceTask().execute();
        }
    }

    /**
     * Removing message 1 keeps a pending timeout from showing its dialog after the activity is
     * gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 注销广播接收器并移除超时消息
        if (bcReceiver != null)
        {
            BroadcastUtils.unregisterReceiver(bcReceiver);
        }
        handler.removeMessages(1);
    }

    /**
     * Request code 1 returns a room ("room_id", "room_mc"), and request code 2 returns an HW brand
     * ("brand", "model", "lid"). Both need result code 1. Either result is passed to the current
     * fragment and ignored if no fragment has been created yet.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2)
    {
        super.onActivityResult(arg0, arg1, arg2);
        Log.i("abc", "onActivityResult(int arg0, int arg1, Intent arg2)");
        if (arg0 == 1 && arg1 == 1)
        {
            // 选择房间
            if (fragment != null)
            {
                String room_id = arg2.getStringExtra("room_id");
                String room_name = arg2.getStringExtra("room_mc");
                fragment.setSettingRoom(room_id, room_name);
            }
        }
        else if (arg0 == 2 && arg1 == 1)
        {
            // 选择品牌
            Log.i("abc", "arg0 == 2 && arg1 == 1");
            // The brand branch catches any exception, including one raised when the result intent
            // is missing, so a bad picker result only logs.
            try
            {
                if (fragment != null)
                {
                    String brand = arg2.getStringExtra("brand");
                    String model = arg2.getStringExtra("model");
                    String hw_code = arg2.getStringExtra("lid");
                    fragment.setSettingHwBrand(brand, model, hw_code);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Always finishes the activity. Callers in edit mode call it and then call finish again.
     */
    private void back()
    {
        finish();
    }

    /**
     * Handles back, OK and delete. OK and delete do nothing while waiting for a device or before a
     * device list has loaded.
     */
    private View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // This branch and onKeyDown apply the same rules. RF adds cannot leave once a
                // device is loaded until a security type is chosen, and RF/HW adds switch the
                // gateway out of add mode before closing.
                case R.id.btn_back:
                    // 只有在添加无线或红外设备时通知网关停止添加
                    if (mode == MODE_ADD)
                    {
                        if (type == TYPE_RF || type == TYPE_HW)
                        {
                            // The security-type check applies only after loading, because
                            // editDevices is null while still waiting.
                            if (type == TYPE_RF && editDevices != null)
                            {
                                EditDevice device = editDevices.get(0);
                                // Compares enum lookups rather than strings. Any curType that maps
                                // to the same entry as "UNKONW" counts as "not chosen yet".
                                if (SecurityPicEnum.getDevicePicEnum(curType) ==
                                        SecurityPicEnum.getDevicePicEnum("UNKONW"))
                                {
                                    toast(R.string.chose_security_type);
                                    return;
                                }
                            }
                            SocketOperations.setGwDisableAdd();
                        }
                    }
                    if (mode == MODE_EDIT)
                    {
                        back();
                    }
                    finish();
                    break;
                // Validates the primary device and then starts UpdateDeviceTask. An HW add also
                // sends the device to the gateway over the socket first.
                case R.id.btn_ok:
                    if (!isWaitting && editDevices != null && editDevices.size() != 0)
                    {
                        //判断品牌
                        if (type == TYPE_HW && mode == MODE_ADD)
                        {
                            // An HW add cannot be saved without a brand. A null or empty brand
                            // shows a toast and sends nothing.
                            EditDevice d = editDevices.get(0);
                            if (d.getHw_brand() == null || d.getHw_brand().equals(""))
                            {
                                toast(R.string.chose_kt_brand);
                                return;
                            }
                            else
                            {
                                // Uses the code from the GW_ENABLE_TO_ADD reply. The remaining
                                // arguments come from what the user set in the fragment.
                                SocketOperations.addHWDev(
                                        zmq_mac,
                                        d.getDev_type(),
                                        d.getDev_name(),
                                        code,
                                        d.getHw_code(),
                                        d.getRoom_id(),
                                        d.getPic(),
                                        d.getHw_brand());
                            }
                        }
                        // An RF device whose type is still exactly "AF" has not been given a
                        // specific security type, so saving is refused.
                        if (type == TYPE_RF)
                        {
                            EditDevice device = editDevices.get(0);
                            if (device.getDev_type().equals("AF"))
                            {
                                toast(R.string.chose_security_type);
                                return;
                            }
                        }
                        new UpdateDeviceTask().execute();
                    }
                    break;
                // Deletion only sends socket requests. The screen closes later, when the
                // DELETE_DEV_SUCCESS broadcast arrives.
                case R.id.btn_delete:
                    // 不在等待设备上报时才能删除
                    if (!isWaitting && editDevices != null
                            && editDevices.size() != 0)
                    {
                        String tips = getString(R.string.delete_device_tips);
                        // Devices of type "HW" get a different warning, because deleting one also
                        // removes the devices that share its MAC.
                        if (editDevices.get(0).getDev_type().equals("HW"))
                        {
                            tips = getString(R.string.delete_zmq_tips);
                        }

                        new StaDialog.Builder(EditDeviceActivity.this).setTitle(tips)
                                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // 发送socket通知删除设备
                                        if (!isWaitting)
                                        {
                                            // For an HW device, every device in the application's
                                            // list whose dev_mac equals this device's MAC is
                                            // deleted by id, then the device itself is deleted by
                                            // code. For example, two sub-devices sharing MAC M
                                            // produce three delDev calls.
                                            if (editDevices.get(0).getDev_type().equals("HW"))
                                            {
                                                if (code != null)
                                                {
                                                    deleteOver = false;
                                                    //在数据库中搜索从属于该中继器的设备，解除绑定
                                                    deviceList = MyApplication.getInstance().getAllDeviceList();
                                                    for (int i = 0; i < deviceList.size(); i++)
                                                    {
                                                        if (deviceList.get(i).getDev_mac()
                                                                .equals(editDevices.get(0).getDev_mac()))
                                                        {
                                                            SocketOperations.delDev(deviceList.get(i).getDev_id());
                                                        }
                                                    }
                                                    //删除中继器
                                                    SocketOperations.delDev(code);
                                                    deleteOver = true;
                                                }
                                            }
                                            else
                                            {
                                                // Other types send a single delete for the code.
                                                // Nothing is sent if no code was ever resolved.
                                                if (code != null)
                                                {
                                                    SocketOperations.delDev(code);
                                                }
                                            }
                                        }
                                    }
                                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                }).create().show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Saves every loaded device to the server on a background thread, with a modal progress
     * dialog. On success it closes the screen; on any failure it stays open with a toast.
     */
    private class UpdateDeviceTask extends AsyncTask<Void, Integer, Void>
    {
        /**
         * Created and shown in the constructor, which runs on the UI thread when the task is
         * created. Exceptions from showing it are swallowed.
         */
        private ProgressDialog pDialog;
        /**
         * Holds the last IOException from any request in the loop. One failure among several
         * devices is enough to report the whole update as failed.
         */
        private IOException error;

        public UpdateDeviceTask()
        {
            pDialog = new ProgressDialog(EditDeviceActivity.this);
            pDialog.setTitle(R.string.uploading_tips);
            pDialog.setMessage(getString(R.string.uploading_tips));
            pDialog.setCanceledOnTouchOutside(false);
            try
            {
                pDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Three kinds of request go out for each device: the update, a request asking the
            // server to sync the gateway's device list, and a push to the gateway for security
            // types. Two devices of type "AF1" would make six requests.
            for (int i = 0; i < editDevices.size(); i++)
            {
                // 循环更新设备数据
                EditDevice d = editDevices.get(i);
                // The template depends on the screen's type, not the device's. RF and HW templates
                // also take the device type, and HW adds the brand and hw code.
                String url = "";
                // 自己的url根据type选择不同
                if (type == TYPE_ZB)
                {
                    url = HttpInterfaces.api_upd_dev_list;
                }
                else if (type == TYPE_RF)
                {
                    url = HttpInterfaces.api_upd_dev_list_RF.replace("[type]", d.getDev_type());
                }
                else if (type == TYPE_HW)
                {
                    url = HttpInterfaces.api_upd_dev_list_HW.replace("[type]", d.getDev_type());
                    url = url.replace("[hw_brand]", d.getHw_brand());
                    url = url.replace("[hw_code]", d.getHw_code());
                }
                // The shared placeholders are filled for every type. Only the name is URL-encoded,
                // so the other values go into the URL as they are.
                url = url.replace("[dev_id]", d.getDev_id());
                url = url.replace("[dev_mc]", Uri.encode(d.getDev_name()));
                url = url.replace("[pic]", d.getPic());
                url = url.replace("[room_id]", d.getRoom_id());
                Log.i("DeviceTest", "url == " + url);
                String result = null;
                try
                {
                    result = OkHttpUtils.get().url(url).build().execute().body().string();
                    Log.i("DeviceTest", "result == " + result);
                }
                catch (IOException e1)
                {
                    error = e1;
                    e1.printStackTrace();
                }
                // 每个设备更新之后，通知服务器同步网关的设备列表
                String uploadUrl = HttpInterfaces.api_send_dev_list_to_svr.replace("[gw_mac]", MyApplication
                        .getInstance()
                        .getGw_mac());
                
                // Runs even when the update request above failed; each request's error is recorded
                // independently.
                try
                {
                    Log.i("DeviceTest", "uploadUrl == " + uploadUrl);
                    result = OkHttpUtils.get().url(uploadUrl).build().execute().body().string();
                    Log.i("DeviceTest", "result == " + result);
                }
                catch (IOException e)
                {
                    error = e;
                    e.printStackTrace();
                }
                // 安防类设备还需把设备数据发送到网关
                if (d.getDev_type().contains("AF") || d.getDev_type().contains("AQ"))
                {
                    // Matches any device type containing "AF" or "AQ". The template's "[type]" is
                    // fixed to "device" here, unlike the update URLs.
                    String send_to_svr = HttpInterfaces.api_send_data_to_gw.replace("[gw_mac]", MyApplication
                            .getInstance()
                            .getGw_mac()).replace("[type]", "device");
                    Log.i("DeviceTest", "send_to_svr == " + send_to_svr);
                    try
                    {
                        result = OkHttpUtils.get().url(send_to_svr).build().execute().body().string();
                        Log.i("DeviceTest", "result == " + result);
                    }
                    catch (IOException e)
                    {
                        error = e;
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The dialog is dismissed before the error check, so it closes in both outcomes.
            if (error != null)
            {
                toast(R.string.update_failed);
                return;
            }
            if (mode == MODE_EDIT)
            {
                back();
            }
            finish();
        }
    }

    /**
     * 获取这个设备的数据
     */
    private class LoadDeviceTask extends AsyncTask<String, Integer, Object>
    {
        /**
         * With a URL argument, it first resolves code from the first "result" entry's "code"
         * field. It then fetches the device records for code. Any failure of the first step falls
         * through to the second with whatever code the field already held.
         */
        @Override
        protected Object doInBackground(String... params)
        {
            Log.i("DeviceTest", "MODE == " + mode);
            String result = null;
            if (params.length != 0)
            {
                try
                {
                    Log.i("DeviceTest", "params[0] == " + result);
                    result = OkHttpUtils.get().url(params[0]).build().execute().body().string();
                    Log.i("DeviceTest", "result == " + result);
                    //这里得到了设备自己的code
                    code = ((Map<String, Object>)JsonUtils.jsonStringToList(result, new String[] {"code"}, "result").get(0))
                            .get("code").toString();
                    // Callers pass no URL when code is already known (edit with id, QR code), so
                    // the lookup step is skipped.
                    if (code == null)
                        return null;
                }
                catch (Exception e)
                {
                    Log.i("DeviceTest", e.toString());
                    e.printStackTrace();
                }
            }
            // 再根据code取设备信息
            List<Map<String, Object>> list = null;
            // A null result tells onPostExecute to do nothing. The screen then stays on the
            // waiting layout or stays empty.
            if (code != null)
            {
                try
                {
                    String url = HttpInterfaces.api_sel_dev_list_by_code.replace("[code]", code);
                    String jsonString = OkHttpUtils.get().url(url).build().execute().body().string();
                    Log.i("abcde", "jsonString == " + jsonString);
                    // Each map holds the fields named by EDIT_DEVICE_LIST_KEYWORD and becomes one
                    // EditDevice in onPostExecute.
                    list = JsonUtils.jsonStringToList(
                            jsonString,
                            ConstantUtils.ENTITY_KEYWORD.EDIT_DEVICE_LIST_KEYWORD,
                            "result");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return list;
        }

        /**
         * Runs on the UI thread. It filters the records, sets up editDevices and curType, and
         * swaps in the fragment.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            if (result != null)
            {
                List<Map<String, Object>> list = (List<Map<String, Object>>)result;
                editDevices = new ArrayList<EditDevice>();
                for (int i = 0; i < list.size(); i++)
                {
                    // A record only counts if its gateway MAC equals the application's current
                    // gateway MAC. Records of other gateways on the same account are dropped.
                    EditDevice device = new EditDevice(list.get(i));
                    // 注意，这里一定要判断是否是当前网关的。否则在用一个管家账号登录多个设备时会出错
                    if (device.getGw_mac().equals(MyApplication.getInstance().getGw_mac()))
                    {
                        editDevices.add(device);
                    }
                }
                // If every record belongs to another gateway, or none came back, there is nothing
                // to edit and the screen closes.
                if (editDevices.size() == 0)
                {
                    EditDeviceActivity.this.finish();
                }
                else
                {
                    // curType is captured only for RF adds, so the back check can see whether the
                    // user has since picked a security type.
                    if (mode == MODE_ADD && type == TYPE_RF)
                    {
                        curType = editDevices.get(0).getDev_type();
                        // 无法背包返回，需要选定安防类型
                    }
                    rl_waiting_device.setVisibility(View.GONE);
                    fl_edit_device.setVisibility(View.VISIBLE);
                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Log.i("abcde", "editDevices.size() == " + editDevices.size());
                    // Device counts from one to four each select a fragment class with that many
                    // panels. All four receive the same list, port and type.
                    switch (editDevices.size())
                    {
                        case 1:
                            Log.i("abcde", "EditingDeviceFragmentOne");
                            fragment = EditingDeviceFragmentOne.newInstance(editDevices, curPort, type);
                            break;
                        case 2:
                            Log.i("abcde", "EditingDeviceFragmentTwo");
                            fragment = EditingDeviceFragmentTwo.newInstance(editDevices, curPort, type);
                            break;
                        case 3:
                            Log.i("abcde", "EditingDeviceFragmentThree");
                            fragment = EditingDeviceFragmentThree.newInstance(editDevices, curPort, type);
                            break;
                        case 4:
                            Log.i("abcde", "EditingDeviceFragmentFour");
                            fragment = EditingDeviceFragmentFour.newInstance(editDevices, curPort, type);
                            break;
                        default:
                            break;
                    }
                    // State loss is allowed because this callback can run after the activity has
                    // saved its state. Exceptions from the replace or the commit are only logged.
                    try
                    {
                        fragmentTransaction.replace(R.id.fl_edit_device, fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread for the three registered actions and drives the rest of the add and
     * delete flows.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // 发现设备上报
            if (action.equals(ConstantUtils.ACTION_NAME.PUSH_DEV_STA))
            {
                // Reports are ignored unless the screen is waiting. In practice only add-RF
                // reaches this branch, because ZB and HW never set the flag.
                if (isWaitting)
                {
                    String sta = intent.getStringExtra("sta");
                    String mac = intent.getStringExtra("mac");
                    String port = intent.getStringExtra("port");
                    // 收到发现设备的上报之后，提交网络请求
                    if (type != TYPE_ZB)
                    {
                        // An RF report is accepted only if the MAC is exactly six characters and
                        // sta is not "00". Acceptance cancels the timeout and ends waiting, so
                        // later reports are ignored.
                        if (type == TYPE_RF)
                        {
                            // 只处理6位mac
                            if (mac.length() != 6 || sta.equals("00"))
                            {
                                return;
                            }
                            // 去掉超时的handler消息
                            handler.removeMessages(1);
                            isWaitting = false;
                        }
                        // 将mac发给服务器，查询code
                        curPort = port;
                        // Stores the reported port for the fragment, then resolves the reported
                        // device's code by gateway and device MAC, just as a ZB add does.
                        String url = HttpInterfaces.api_sel_dev_add_code.replace("[gw_mac]", MyApplication.getInstance()
                                .getGw_mac());
                        url = url.replace("[dev_mac]", mac);
                        new LoadDeviceTask().execute(url);
                    }
                }
            }
            else if (action.equals(ConstantUtils.ACTION_NAME.GW_ENABLE_TO_ADD))
            {
                String retcode = intent.getStringExtra("retcode");
                // retcode must be a numeric string. Zero means the gateway accepted add mode;
                // anything else shows retmsg and closes on confirm.
                int ret = Integer.valueOf(retcode);
                // 网关返回错误时提示并退出
                if (ret != 0)
                {
                    String retmsg = intent.getStringExtra("retmsg");
                    new AlertDialog.Builder(EditDeviceActivity.this).setMessage(retmsg)
                            .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    EditDeviceActivity.this.finish();
                                }
                            }).create().show();
                }
                else
                {
                    if (type == TYPE_HW)
                    {
                        // 红外设备直接构造设备信息并展示编辑界面，dev_type设定为HW_KT
                        code = intent.getStringExtra("data");
                        Log.i("cyj's log ", "code ==" + code);
                        // For HW, no server record exists yet. A single local EditDevice is built
                        // with the gateway MAC from the intent, and the one-device fragment is
                        // shown directly.
                        editDevices = new ArrayList<EditDevice>();
                        EditDevice device = new EditDevice("红外设备", "HW_KT", zmq_mac, "HW_KT_HAN", "13", "", "");
                        editDevices.add(device);
                        rl_waiting_device.setVisibility(View.GONE);
                        fl_edit_device.setVisibility(View.VISIBLE);
                        fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragment = EditingDeviceFragmentOne.newInstance(editDevices, curPort, type);
                        fragmentTransaction.replace(R.id.fl_edit_device, fragment);
                        // Uses a plain commit, unlike LoadDeviceTask, because this runs inside a
                        // broadcast while the activity is live.
                        fragmentTransaction.commit();
                    }
                    else
                    {
                        // 设置等待设备的超时（5分钟）
                        handler.sendEmptyMessageDelayed(1, 300000L);
                    }
                }
            }
            else if (action.equals(ConstantUtils.ACTION_NAME.DELETE_DEV_SUCCESS))
            {
                // 删除成功后关闭界面
                if (deleteOver)
                {
                    // Confirms the delete, asks the server on a new thread to sync the gateway's
                    // device list, and closes without waiting for that request.
                    toast(R.string.delete_success);
                    // 通知服务器同步设备列表
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String uploadUrl = HttpInterfaces.api_send_dev_list_to_svr.replace(
                                    "[gw_mac]",
                                    MyApplication
                                            .getInstance()
                                            .getGw_mac());
                            try
                            {
                                OkHttpUtils.get().url(uploadUrl).build().execute();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    if (mode == MODE_EDIT)
                    {
                        back();
                    }
                    // Only ZB adds return a result. It has code 2 and carries the device MAC back
                    // to the launching screen.
                    if (mode == MODE_ADD && type == TYPE_ZB)
                    {
                        // 把mac带回给调用方
                        Intent back_intent = new Intent();
                        back_intent.putExtra("mac", mac);
                        EditDeviceActivity.this.setResult(2, back_intent);
                    }
                    finish();
                }
            }
        }
    }

    /**
     * The back key follows the same rules as the back button. Returning true while an RF security
     * type is still unset consumes the key and keeps the screen open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        if (mode == MODE_ADD)
        {
            if (type == TYPE_RF || type == TYPE_HW)
            {
                if (type == TYPE_RF && editDevices != null)
                {
                    Log.i("new log", "curType == " + curType);
                    if (SecurityPicEnum.getDevicePicEnum(curType) ==
                            SecurityPicEnum.getDevicePicEnum("UNKONW"))
                    {
                        toast(R.string.chose_security_type);
                        return true;
                    }
                }
                SocketOperations.setGwDisableAdd();
            }
        }
        if (mode == MODE_EDIT)
        {
            back();
        }
        finish();
        // finish has already been requested, and the default handling of the back key runs as
        // well.
        return super.onKeyDown(keyCode, event);
    }
}
