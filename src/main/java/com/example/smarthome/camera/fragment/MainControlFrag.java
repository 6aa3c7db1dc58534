/*
 * Settings screen for one camera contact, passed in the fragment arguments under "contact". When
 * the view is created, it picks the target address for P2P calls, registers a broadcast receiver,
 * and asks the device for its settings. The device's replies come back as broadcasts and drive an
 * image-reverse switch whose pending direction is kept in isOpenReverse. Row clicks do one of four
 * things: open other activities, broadcast requests for other control panels, rename the camera
 * through a dialog, or delete it after confirmation. Rename and delete both update local lists and
 * call the backend HTTP API while a progress dialog shows.
 */
package com.example.smarthome.camera.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.camera.activity.ModifyNpcPasswordActivity;
import com.example.smarthome.camera.entity.Camera;
import com.example.smarthome.device.activity.ChoseRoomActivity;
import com.jwkj.data.Contact;
import com.jwkj.global.FList;
import com.jwkj.global.NpcCommon;
import com.jwkj.utils.Utils;
import com.p2p.core.P2PHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class MainControlFrag extends Fragment implements View.OnClickListener {

    private Context mContext;
    private Contact mContact;
    /**
     * Starts as contactId. It is replaced by the text after the last '.' of the contact's IP
     * address when one is set. Every P2PHandler call in this class goes to this value.
     */
    private String idOrIp;
    private RelativeLayout name_control, delete_control, net_control,
            alarm_control, record_control, security_control,
            defenceArea_control;
    private EditDialog editDialog;
    private List<Camera> cameras;

    private ImageView iv_reverse;
    private RelativeLayout layout_reverse;
    /**
     * Holds the value the next tap will send: true sends 1, false sends 0. Device replies keep it
     * opposite to the state the switch currently shows.
     */
    boolean isOpenReverse = true;
    private ProgressBar progressbar_image_reverse;
    private ProgressDialog pDialog;//加载进度条

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The arguments must hold a Serializable "contact", because the next line reads its fields
        // directly.
        mContact = (Contact) getArguments().getSerializable("contact");
        idOrIp = mContact.contactId;
        if (mContact.ipadressAddress != null) {
            String mark = mContact.ipadressAddress.getHostAddress();
            String ip = mark.substring(mark.lastIndexOf(".") + 1, mark.length());
            if (!ip.equals("") && ip != null) {
                idOrIp = ip;
            }
        }

        View view = inflater.inflate(R.layout.fragment_control_main, container, false);

        initComponent(view);
        cameras = MyApplication.getInstance().getCameraList();

        iv_reverse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the switch and shows the spinner. Only a later reply broadcast brings the
                // switch back, through showImageview_image_reverse.
                showProgress_image_reverse();
                if (isOpenReverse) {
                    P2PHandler.getInstance().setImageReverse(idOrIp,
                            mContact.contactPassword, 1);
                } else {
                    P2PHandler.getInstance().setImageReverse(idOrIp,
                            mContact.contactPassword, 0);
                }
            }
        });

        // The receiver is registered before the settings request is sent, so the reply broadcasts
        // have a listener when they arrive.
        regFilter();
        // The spinner stays until a RET_GET_IMAGE_REVERSE broadcast reports type 0 or 1.
        showProgress_image_reverse();

        P2PHandler.getInstance().getNpcSettings(idOrIp,
                mContact.contactPassword);

        // Created once here and shown by the rename and delete HTTP requests. Every response path
        // of those requests dismisses it, and touching outside it does not close it.
        pDialog = new ProgressDialog(mContext);
        pDialog.setTitle(R.string.loading);
        pDialog.setMessage(getResources().getString(R.string.loading_gw));
        pDialog.setCanceledOnTouchOutside(false);
        return view;
    }

    /**
     * 初始化相关控件
     *
     * @param view
     */
    public void initComponent(View view) {
        // Reads mContact at the end, so it must run after mContact is assigned in onCreateView.
        name_control = (RelativeLayout) view.findViewById(R.id.name_control);
        security_control = (RelativeLayout) view.findViewById(R.id.security_control);
        net_control = (RelativeLayout) view.findViewById(R.id.net_control);
        alarm_control = (RelativeLayout) view.findViewById(R.id.alarm_control);
        record_control = (RelativeLayout) view.findViewById(R.id.record_control);
        defenceArea_control = (RelativeLayout) view.findViewById(R.id.defenceArea_control);
        delete_control = (RelativeLayout) view.findViewById(R.id.delete_control);

        iv_reverse = (ImageView) view.findViewById(R.id.iv_reverse);
        layout_reverse = (RelativeLayout) view.findViewById(R.id.layout_reverse);
        progressbar_image_reverse = (ProgressBar) view.findViewById(R.id.progressBar_image_reverse);

        name_control.setOnClickListener(this);
        defenceArea_control.setOnClickListener(this);
        net_control.setOnClickListener(this);
        alarm_control.setOnClickListener(this);
        record_control.setOnClickListener(this);
        security_control.setOnClickListener(this);
        delete_control.setOnClickListener(this);

        //联系人类型为3时隐藏控制区域
        if (mContact.contactType == 3) {
            view.findViewById(R.id.control_main_frame).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_control:
                // The dialog is rebuilt on every click, so its text box starts with the contact's
                // current name.
                initNameDialog();
                editDialog.show();
                break;

            case R.id.security_control:
                Intent modify_password = new Intent(mContext, ModifyNpcPasswordActivity.class);
                modify_password.putExtra("contact", mContact);
                mContext.startActivity(modify_password);
                break;

            case R.id.defenceArea_control:
                // Every camera whose device id equals the contact's id starts its own
                // ChoseRoomActivity. It passes the camera's record id, a mode flag of true and its
                // room id.
                for (int i = 0; i < cameras.size(); i++) {
                    Camera camera = cameras.get(i);
                    if (camera.getCam_id().equals(mContact.contactId)) {
                        Intent chose_room = new Intent(mContext, ChoseRoomActivity.class);
                        chose_room.putExtra("cam_id", camera.getId());
                        chose_room.putExtra("mode", true);//是否是布防的标记
                        String room_id = camera.getRoom_id();
                        // A missing room id, the literal text "null" or an empty string falls back
                        // to "13". For example, a room_id of "null" is sent as "13".
                        if (room_id == null || room_id.equals("null") || room_id.equals("")) {
                            room_id = "13";
                        }
                        chose_room.putExtra("room_id", room_id);
                        mContext.startActivity(chose_room);
                    }
                }
                break;

            case R.id.net_control:
                // The net, alarm and record rows only broadcast an action with isEnforce set to
                // true. Whatever registers for that action does the work.
                Intent go_net_control = new Intent();
                go_net_control.setAction("com.example.smarthome.REPLACE_NET_CONTROL");
                go_net_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_net_control);
                break;

            case R.id.alarm_control:
                Intent go_alarm_control = new Intent();
                go_alarm_control.setAction("com.example.smarthome.REPLACE_ALARM_CONTROL");
                go_alarm_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_alarm_control);
                break;

            case R.id.record_control:
                Intent go_record_control = new Intent();
                go_record_control.setAction("com.example.smarthome.REPLACE_RECORD_CONTROL");
                go_record_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_record_control);
                break;

            case R.id.delete_control:
                new StaDialog.Builder(mContext)
                        .setTitle(getString(R.string.delete_camera))
                        .setPositiveButton(getString(R.string.ensure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Matches local contacts to this one by comparing id with
                                        // ==. Each match is deleted from FList, and the folder
                                        // /sdcard/yoosee/<mThreeNum>/<contactId> is removed.
                                        List<Contact> lists = FList.getInstance().list();
                                        for (int i = 0; i < lists.size(); i++) {

                                            if (mContact.id == lists.get(i).id) {
                                                if (FList.getInstance() == null) {
                                                    Log.i("cam", "FList.getInstance() == null");
                                                    return;
                                                }

                                                if (mContact == null) {
                                                    Log.i("cam", "mContact == null");
                                                    return;
                                                }

                                                FList.getInstance().delete(mContact, i, null);

                                                File file = new File("/sdcard/yoosee/"
                                                        + NpcCommon.mThreeNum
                                                        + "/"
                                                        + mContact.contactId);
                                                Utils.deleteFile(file);
                                            }

                                        }

                                        // Sends one delete request per camera whose device id
                                        // matches the contact. The loop index is copied into a
                                        // final local, so the asynchronous callback can remove
                                        // that entry later.
                                        for (int i = 0; i < cameras.size(); i++) {
                                            final int position;
                                            position = i;
                                            Camera camera = cameras.get(i);
                                            if (camera.getCam_id().equals(mContact.contactId)) {
                                                pDialog.show();
                                                // The URL is formed by filling the [id] placeholder
                                                // with the camera's record id and [gw_mac] with the
                                                // application's gateway value.
                                                String url = HttpInterfaces.api_del_cam.replace("[id]", camera.getId());
                                                url = url.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
                                                OkHttpUtils
                                                        .get()
                                                        .url(url)
                                                        .build()
                                                        .execute(
                                                                new StringCallback() {
                                                                    @Override
                                                                    public void onError(Call call, Exception e, int id) {
                                                                        // On failure the dialog closes, and the camera stays
                                                                        // in the list.
                                                                        pDialog.dismiss();
                                                                    }

                                                                    @Override
                                                                    public void onResponse(String response, int id) {
                                                                        // Only a "retcode" of "0" counts as success. Success
                                                                        // removes the camera locally, shows a toast and
                                                                        // closes the host activity; any other code only
                                                                        // closes the dialog.
                                                                        if (JsonUtils.jsonStringToString(response, "retcode").equals("0")) {
                                                                            pDialog.dismiss();
                                                                            com.jwkj.utils.T.showShort(mContext, R.string.delete_success);
                                                                            cameras.remove(position);
                                                                            getActivity().finish();
                                                                        } else {
                                                                            pDialog.dismiss();
                                                                        }
                                                                    }
                                                                }

                                                        );
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();

                break;

        }
    }

    /**
     * 摄像机名称修改对话框
     */
    @SuppressLint("NewApi")
    private void initNameDialog() {
        // The text box is pre-filled with the contact's current name.
        EditText et = new EditText(mContext);
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16.0f);
        et.setText(mContact.contactName);

        EditDialog.Builder editDialogBuilder = new EditDialog.Builder(mContext);
        editDialogBuilder
                .setTitle(R.string.edit_name)
                .setEditText(et)
                .setMaxInput(5)
                .setNegativeButton(
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                editDialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // An empty entry shows a toast, and editDialog.dismiss is not
                                // called. Only a non-empty name is saved.
                                String text = et.getText().toString();
                                if (text != null && !text.equals("")) {
                                    // The save runs in this order: the contact object and FList
                                    // are updated, a "com.example.smarthome.refresh.contants"
                                    // broadcast carries the changed contact, then each matching
                                    // camera is renamed in the application's camera list and sent
                                    // to the backend.
                                    mContact.contactName = text;
                                    FList.getInstance().update(mContact);
                                    Intent refreshContans = new Intent();
                                    refreshContans.setAction("com.example.smarthome.refresh.contants");
                                    refreshContans
                                            .putExtra("contact", mContact);
                                    mContext.sendBroadcast(refreshContans);

                                    List<Camera> cameras = MyApplication
                                            .getInstance().getCameraList();
                                    for (int i = 0; i < cameras.size(); i++) {
                                        Camera c = cameras.get(i);
                                        if (c.getCam_id().equals(
                                                mContact.contactId)) {
                                            // The local name changes before the request is sent,
                                            // and the code has no branch that changes it back when
                                            // the request fails.
                                            cameras.get(i).setCam_name(text);
                                            pDialog.show();
                                            String url = HttpInterfaces.api_upd_cam.replace("[id]", c.getId());
                                            url = url.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
                                            // Only the name is passed through Uri.encode. For
                                            // example, "Front Door" becomes "Front%20Door", while
                                            // the id, device id, password and room id go in
                                            // unchanged.
                                            url = url.replace("[cam_id]", c.getCam_id()).replace("[cam_name]", Uri.encode(text));
                                            url = url.replace("[cam_pwd]", c.getCam_pwd()).replace("[room_id]", c.getRoom_id());
                                            url = url.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
                                            OkHttpUtils
                                                    .get()
                                                    .url(url)
                                                    .build()
                                                    .execute(
                                                            new StringCallback() {
                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    pDialog.dismiss();
                                                                }

                                                                @Override
                                                                public void onResponse(String response, int id) {
                                                                    // Both outcomes only dismiss the progress dialog.
                                                                    // The request result has no other effect here.
                                                                    if (JsonUtils.jsonStringToString(response, "retcode").equals("0")) {
                                                                        pDialog.dismiss();
                                                                    } else {
                                                                        pDialog.dismiss();
                                                                    }
                                                                }
                                                            }

                                                    );
                                        }
                                    }
                                    // The edit dialog closes as soon as the requests are started,
                                    // without waiting for their responses.
                                    editDialog.dismiss();
                                } else {
                                    Toast.makeText(
                                            mContext,
                                            getString(R.string.you_have_not_entered_any_content),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
        editDialog = editDialogBuilder.create();
    }

    //注册广播接收
    public void regFilter() {
        // Of the actions registered here, onReceive acts only on ACK_RET_GET_NPC_SETTINGS,
        // RET_GET_IMAGE_REVERSE and ACK_VRET_SET_IMAGEREVERSE. The others reach it and match no
        // branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.smarthome.ACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.example.smarthome.ACK_RET_SET_VIDEO_FORMAT");
        filter.addAction("com.example.smarthome.RET_SET_VIDEO_FORMAT");
        filter.addAction("com.example.smarthome.RET_GET_VIDEO_FORMAT");
        filter.addAction("com.example.smarthome.ACK_RET_SET_VIDEO_VOLUME");
        filter.addAction("com.example.smarthome.RET_SET_VIDEO_VOLUME");
        filter.addAction("com.example.smarthome.RET_GET_VIDEO_VOLUME");
        filter.addAction("com.example.smarthome.RET_GET_IMAGE_REVERSE");
        filter.addAction("com.example.smarthome.ACK_VRET_SET_IMAGEREVERSE");
        mContext.registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            if (intent.getAction()
                    .equals("com.example.smarthome.ACK_RET_GET_NPC_SETTINGS")) {
                // A missing "result" extra defaults to -1, which matches neither branch.
                int result = intent.getIntExtra("result", -1);
                // A result of 9999 is passed on as a CONTROL_SETTING_PWD_ERROR broadcast. A result
                // of 9998 logs a resend and asks for the settings again, once for every such
                // reply.
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.example.smarthome.CONTROL_SETTING_PWD_ERROR");
                    mContext.sendBroadcast(i);
                } else if (result == 9998) {
                    Log.e("my", "net error resend:get npc settings");
                    P2PHandler.getInstance().getNpcSettings(idOrIp,
                            mContact.contactPassword);
                }
            } else if (intent.getAction()
                    .equals("com.example.smarthome.RET_GET_IMAGE_REVERSE")) {
                int type = intent.getIntExtra("type", -1); //0关闭 1打开
                // Type 0 shows the closed switch and sets isOpenReverse to true, so the next tap
                // sends 1. Type 1 does the opposite. Any other type leaves the spinner showing.
                if (type == 0) {
                    layout_reverse.setVisibility(View.VISIBLE);
                    showImageview_image_reverse();
                    iv_reverse.setBackgroundResource(R.drawable.switch_close);
                    isOpenReverse = true;
                } else if (type == 1) {
                    layout_reverse.setVisibility(View.VISIBLE);
                    showImageview_image_reverse();
                    iv_reverse.setBackgroundResource(R.drawable.switch_open);
                    isOpenReverse = false;
                }
            } else if (intent.getAction().equals("com.example.smarthome.ACK_VRET_SET_IMAGEREVERSE")) {
                int result = intent.getIntExtra("result", -1);
                // On 9998, the request is sent again with value 1, whatever value the failed
                // request carried.
                if (result == 9998) {
                    isOpenReverse = true;
                    P2PHandler.getInstance().setImageReverse(idOrIp,
                            mContact.contactPassword, 1);
                } else if (result == 9997) {
                    // On 9997, the switch flips to match the request just sent. Example: the
                    // switch shows closed and isOpenReverse is true. A tap sends 1, the 9997 reply
                    // shows the open icon, and isOpenReverse becomes false.
                    if (isOpenReverse) {
                        showImageview_image_reverse();
                        iv_reverse.setBackgroundResource(R.drawable.switch_open);
                        isOpenReverse = false;
                    } else {
                        showImageview_image_reverse();
                        iv_reverse.setBackgroundResource(R.drawable.switch_close);
                        isOpenReverse = true;
                    }
                }
            }
        }
    };


    /**
     * These two helpers swap between spinner and switch, so exactly one of them is visible after
     * either call.
     */
    public void showProgress_image_reverse() {
        progressbar_image_reverse.setVisibility(View.VISIBLE);
        iv_reverse.setVisibility(View.GONE);
    }

    public void showImageview_image_reverse() {
        progressbar_image_reverse.setVisibility(View.GONE);
        iv_reverse.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the receiver that regFilter registered through the same mContext in
        // onCreateView.
        mContext.unregisterReceiver(mReceiver);
    }
}
