/*
 * Runs a live camera call screen: onCreate reads the target through readIntent, builds the views,
 * then registers for the SDK's P2P_READY and P2P_REJECT broadcasts before placing the call, so a
 * reply that comes right after the call still reaches the receiver. The receiver only changes the
 * spinner and the state text. The isHangUp flag is shared by the receiver, hangUp and onDestroy,
 * and each checks it first, so P2PHandler.reject is sent at most once per screen. Subclasses
 * change only where the target comes from (readIntent) and which icon is shown (getIconResource).
 */
package com.example.smarthome.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.p2p.core.P2PHandler;

/**
 * 摄像头实时监控：通过 P2P SDK 连接摄像头，显示名称与连接状态，可挂断。
 * The video itself is drawn by the SDK; this screen starts and ends the call and shows the state
 * the SDK reports (P2P_READY: watching; P2P_REJECT: refused, reason_code 0 = wrong password).
 */
public class CallActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CallActivity";

    /**
     * Device id to call; onCreate finishes the screen when readIntent leaves it null or empty.
     */
    protected String callId;
    protected String contactName;
    protected String password;
    protected boolean isOutCall;
    /** 1: monitor (watch the camera). */
    protected int type;
    protected int contactType;

    private ImageView btn_back;
    private ImageView iv_camera_icon;
    private TextView tv_title;
    private TextView tv_state;
    private ProgressBar pb_connecting;
    private Button bt_hang_up;

    /**
     * True only between regFilter and the unregister in onDestroy, so onDestroy never unregisters
     * a receiver that was not registered, as when a missing id finishes the screen before
     * regFilter.
     */
    private boolean isRegFilter = false;
    /**
     * Set once the call is over, whether the user ended it or the device refused it; every path
     * that sends reject checks it first.
     */
    private boolean isHangUp = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "action == " + intent.getAction());
            if (intent.getAction().equals("com.example.smarthome.P2P_READY")) {
                pb_connecting.setVisibility(View.GONE);
                tv_state.setText(R.string.cam_monitoring);
            } else if (intent.getAction().equals("com.example.smarthome.P2P_REJECT")) {
                // The call is over on the device side; hanging up now would be a second end.
                isHangUp = true;
                pb_connecting.setVisibility(View.GONE);
                // A missing extra gives -1, which shows the generic failure text, as any code
                // other than 0 does.
                int reason = intent.getIntExtra("reason_code", -1);
                if (reason == 0) {
                    tv_state.setText(R.string.password_error);
                } else {
                    tv_state.setText(R.string.cam_connect_failed);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // readIntent must run before initComponent, which uses contactName, callId and
        // getIconResource to fill the title and icon.
        readIntent();
        initComponent();
        if (callId == null || callId.equals("")) {
            toast(R.string.username_error);
            finish();
            return;
        }
        // The receiver is registered before call so the SDK's answer to this call is caught.
        regFilter();
        call();
    }

    /**
     * Reads what to call from the starter's extras.
     */
    protected void readIntent() {
        Intent intent = getIntent();
        callId = intent.getStringExtra("callId");
        contactName = intent.getStringExtra("contactName");
        password = intent.getStringExtra("password");
        // Defaults when an extra is missing: outgoing call, type 1 (monitor) and contact type 0.
        isOutCall = intent.getBooleanExtra("isOutCall", true);
        type = intent.getIntExtra("type", 1);
        contactType = intent.getIntExtra("contactType", 0);
    }

    /** The picture shown for this kind of device. */
    protected int getIconResource() {
        return R.drawable.cam_on;
    }

    private void initComponent() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        iv_camera_icon = (ImageView) findViewById(R.id.iv_camera_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_state = (TextView) findViewById(R.id.tv_state);
        pb_connecting = (ProgressBar) findViewById(R.id.pb_connecting);
        bt_hang_up = (Button) findViewById(R.id.bt_hang_up);

        // Falls back to the device id when no name was passed.
        tv_title.setText(contactName != null ? contactName : callId);
        iv_camera_icon.setImageResource(getIconResource());
        btn_back.setOnClickListener(this);
        bt_hang_up.setOnClickListener(this);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.smarthome.P2P_READY");
        filter.addAction("com.example.smarthome.P2P_REJECT");
        // From Android 13 the export flag can be given; RECEIVER_NOT_EXPORTED accepts only
        // broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    private void call() {
        tv_state.setText(R.string.cam_connecting);
        pb_connecting.setVisibility(View.VISIBLE);
        // The SDK draws the video itself; this screen only learns the outcome through the
        // broadcasts registered above.
        P2PHandler.getInstance().call(callId, password, isOutCall, type);
    }

    private void hangUp() {
        if (!isHangUp) {
            isHangUp = true;
            P2PHandler.getInstance().reject();
        }
        // The screen closes even when the call was already ended by a refusal.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            // Both the back arrow and the hang-up button end the call the same way.
            case R.id.bt_hang_up:
                hangUp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling; hangUp ends the call and then finishes the screen
        // itself.
        hangUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
        // Leaving the screen in any other way also ends the call.
        if (!isHangUp) {
            // Set before reject so that no later path sends it a second time.
            isHangUp = true;
            P2PHandler.getInstance().reject();
        }
    }
}
