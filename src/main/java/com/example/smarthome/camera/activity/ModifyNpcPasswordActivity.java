/*
 * Changes a camera's device password through the P2P SDK. modifyPassword checks the three fields,
 * shows a waiting dialog and passes the old and new passwords, each through
 * P2PHandler.EntryPassword, to setDevicePassword. The answer arrives later as one of three
 * broadcasts; mReceiver turns it into a message, closes the dialog and, on success, calls
 * saveNewPassword. That method writes the new value into the contact, FList's stored contact and
 * each matching camera in MyApplication's list, and updates that camera's server row. The receiver
 * is registered only when a contact was passed, and isRegFilter lets onDestroy unregister only in
 * that case.
 */
package com.example.smarthome.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.camera.entity.Camera;
import com.jwkj.data.Contact;
import com.jwkj.global.FList;
import com.jwkj.utils.T;
import com.jwkj.utils.Utils;
import com.jwkj.widget.NormalDialog;
import com.p2p.core.P2PHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 修改摄像头（设备）密码：原密码、新密码、确认新密码，经 P2P SDK 写入设备，
 * 成功后更新本地联系人、摄像头列表和服务器上的摄像头记录。
 */
public class ModifyNpcPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the receiver's actions and the server update results.
     */
    private static final String TAG = "ModifyNpcPassword";

    /**
     * Taken from the "contact" extra; without it the screen ends at once.
     */
    private Contact mContact;
    private ImageView btn_back;
    private TextView tv_title;
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private EditText et_re_new_pwd;
    private Button bt_ensure;
    /**
     * Created on the first submit. It is set to null when dismissed, so the next submit builds a
     * new one.
     */
    private NormalDialog dialog;
    /**
     * Set by regFilter; tells onDestroy whether there is a registration to undo.
     */
    private boolean isRegFilter = false;

    /** The new password as the device takes it (P2PHandler.EntryPassword), while waiting. */
    private String newPassword;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "action == " + intent.getAction());
            // Every action reaching here passed the filter in regFilter, so it is one of the three
            // compared below.
            if (intent.getAction().equals("com.example.smarthome.RET_SET_DEVICE_PASSWORD")) {
                // 0 is success. Any other value, including the -1 default for a missing extra,
                // shows the general failure and keeps the screen open.
                int result = intent.getIntExtra("result", -1);
                dismissDialog();
                if (result == 0) {
                    saveNewPassword();
                    T.showShort(ModifyNpcPasswordActivity.this, R.string.cam_modify_pwd_success);
                    finish();
                } else {
                    T.showShort(ModifyNpcPasswordActivity.this, R.string.net_error_operator_fault);
                }
            } else if (intent.getAction().equals("com.example.smarthome.ACK_RET_SET_DEVICE_PASSWORD")) {
                int result = intent.getIntExtra("result", -1);
                // An acknowledgement of 9999 shows the old-password message and 9998 the general
                // failure. Any other value leaves the dialog up until RET_SET_DEVICE_PASSWORD
                // arrives.
                if (result == 9999) {
                    dismissDialog();
                    T.showShort(ModifyNpcPasswordActivity.this, R.string.old_pwd_error);
                } else if (result == 9998) {
                    dismissDialog();
                    T.showShort(ModifyNpcPasswordActivity.this, R.string.net_error_operator_fault);
                }
            } else if (intent.getAction().equals("com.example.smarthome.RET_DEVICE_NOT_SUPPORT")) {
                // The device does not support the change, so the screen closes after the message.
                dismissDialog();
                T.showShort(ModifyNpcPasswordActivity.this, R.string.not_support);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_npc_password);
        mContact = (Contact) getIntent().getSerializableExtra("contact");

        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_re_new_pwd = (EditText) findViewById(R.id.et_re_new_pwd);
        bt_ensure = (Button) findViewById(R.id.bt_ensure);
        // All three fields mask what is typed.
        et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_re_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        btn_back.setOnClickListener(this);
        bt_ensure.setOnClickListener(this);

        // Runs after the listeners are set but before regFilter, so a missing contact never
        // registers the receiver.
        if (mContact == null) {
            toast(R.string.cam_not_found);
            finish();
            return;
        }
        tv_title.setText(mContact.contactName + " " + getString(R.string.cam_modify_pwd));
        regFilter();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.smarthome.RET_SET_DEVICE_PASSWORD");
        filter.addAction("com.example.smarthome.ACK_RET_SET_DEVICE_PASSWORD");
        filter.addAction("com.example.smarthome.RET_DEVICE_NOT_SUPPORT");
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
        // cannot deliver these actions to it; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_ensure:
                modifyPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Same checks as adding a camera (AddContactActivity), then the SDK call.
     */
    private void modifyPassword() {
        // The raw field texts are kept. Only the blank checks trim, so leading or trailing spaces
        // stay part of a password.
        String password_old = et_old_pwd.getText().toString();
        String password_new = et_new_pwd.getText().toString();
        String password_re_new = et_re_new_pwd.getText().toString();
        if ("".equals(password_old.trim())) {
            T.showShort(this, R.string.input_old_device_pwd);
        } else if ("".equals(password_new.trim())) {
            T.showShort(this, R.string.input_new_device_pwd);
        } else if (password_new.length() > 30 || password_new.charAt(0) == '0') {
            T.showShort(this, R.string.device_password_invalid);
        } else if ("".equals(password_re_new.trim())) {
            T.showShort(this, R.string.input_re_new_device_pwd);
        } else if (!password_re_new.equals(password_new)) {
            T.showShort(this, R.string.pwd_inconsistence);
        } else if (Utils.getPassWordStatus(password_new) < 2) {
            T.showShort(this, R.string.simple_password);
        } else {
            // Made on first use and again after each dismissal, since dismissDialog drops the
            // reference.
            if (dialog == null) {
                dialog = new NormalDialog(this, getResources().getString(R.string.verification), "", "", "");
                dialog.setStyle(2);
            }
            dialog.showDialog();
            String old = P2PHandler.getInstance().EntryPassword(password_old);
            newPassword = P2PHandler.getInstance().EntryPassword(password_new);
            // Only the request starts here. The outcome comes back as a broadcast to mReceiver,
            // which closes the dialog.
            P2PHandler.getInstance().setDevicePassword(mContact.contactId, old, newPassword);
        }
    }

    /**
     * The device took the new password: keep it in the contact, the shared camera list and the
     * server's camera row, so that the next sign-in calls the camera with it.
     */
    private void saveNewPassword() {
        // The in-memory contact takes the new value first, so the refresh broadcast below carries
        // it.
        mContact.contactPassword = newPassword;
        // isContact gives FList's stored contact for the id, or null when there is none; that
        // stored object is changed and saved.
        Contact stored = FList.getInstance().isContact(mContact.contactId);
        if (stored != null) {
            stored.contactPassword = newPassword;
            FList.getInstance().update(stored);
        }
        Intent refreshContans = new Intent();
        // Other screens that listen for this action receive the updated contact in the "contact"
        // extra.
        refreshContans.setAction("com.example.smarthome.refresh.contants");
        refreshContans.putExtra("contact", mContact);
        sendBroadcast(refreshContans);

        List<Camera> cameras = MyApplication.getInstance().getCameraList();
        // Every camera whose cam_id equals the contact id is updated, and each match gets its own
        // request.
        for (int i = 0; i < cameras.size(); i++) {
            Camera c = cameras.get(i);
            if (c.getCam_id().equals(mContact.contactId)) {
                c.setCam_pwd(newPassword);
                // The template's placeholders are filled in turn. Only the camera name is
                // Uri-encoded; the other values go in as they are.
                String url = HttpInterfaces.api_upd_cam.replace("[id]", c.getId());
                url = url.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
                url = url.replace("[cam_id]", c.getCam_id()).replace("[cam_name]", Uri.encode(c.getCam_name()));
                url = url.replace("[cam_pwd]", newPassword).replace("[room_id]", c.getRoom_id());
                // The screen does not wait for this request; its result is only logged.
                OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "api_upd_cam failed", e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "api_upd_cam == " + response);
                    }
                });
            }
        }
    }

    private void dismissDialog() {
        // Safe to call repeatedly: after the first call the reference is null and nothing happens.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if regFilter ran, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (isRegFilter) {
            unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }
}
