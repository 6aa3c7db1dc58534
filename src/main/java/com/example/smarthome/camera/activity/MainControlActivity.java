/*
 * Hosts the camera settings fragment for one Contact and reacts to the broadcasts that fragment
 * sends. Requests for the network, alarm or record pages get a not-supported toast, a password
 * error closes the screen, and a rename of this same device updates the title. The contact from
 * the "contact" extra is both the fragment's argument and the id that rename broadcasts are
 * matched against. The receiver is registered at the end of onCreate only when a contact was
 * passed, and it is removed in onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.camera.fragment.MainControlFrag;
import com.jwkj.data.Contact;

/**
 * 摄像头设置：承载 MainControlFrag（参数 "contact"）。
 * The fragment's network / alarm / record rows ask this host, by broadcast, to show those
 * settings pages; this app has no such pages, so the host says the setting is not supported.
 * A wrong device password reported by the fragment closes the screen.
 */
public class MainControlActivity extends BaseActivity {

    private static final String TAG = "MainControlActivity";

    /**
     * Replaced by the renamed copy from a refresh broadcast, so later id checks and the title use
     * the newest data.
     */
    private Contact contact;
    private ImageView btn_back;
    private TextView tv_title;
    /**
     * Stays false when onCreate finishes early for a missing contact, so onDestroy then skips
     * unregistering.
     */
    private boolean isRegFilter = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action == " + action);
            // These three settings pages do not exist in this app, so each request only shows a
            // toast.
            if (action.equals("com.example.smarthome.REPLACE_NET_CONTROL")
                    || action.equals("com.example.smarthome.REPLACE_ALARM_CONTROL")
                    || action.equals("com.example.smarthome.REPLACE_RECORD_CONTROL")) {
                toast(R.string.not_support);
            } else if (action.equals("com.example.smarthome.CONTROL_SETTING_PWD_ERROR")) {
                toast(R.string.password_error);
                finish();
            } else if (action.equals("com.example.smarthome.refresh.contants")) {
                // The fragment announces a rename with the changed contact.
                Contact changed = (Contact) intent.getSerializableExtra("contact");
                // Only a contact with the same id as this screen's is taken; a broadcast for
                // another device, or one without a contact or id, is ignored.
                if (changed != null && changed.contactId != null && changed.contactId.equals(contact.contactId)) {
                    contact = changed;
                    tv_title.setText(contact.contactName);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control);
        contact = (Contact) getIntent().getSerializableExtra("contact");

        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The camera list can hold a camera that has no contact yet; the fragment needs one.
        if (contact == null) {
            toast(R.string.cam_not_found);
            finish();
            return;
        }
        tv_title.setText(contact.contactName);

        // Only on a fresh start: after the activity is recreated, the fragment manager restores
        // the earlier fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            MainControlFrag frag = new MainControlFrag();
            Bundle args = new Bundle();
            // The fragment reads the device from this same "contact" key.
            args.putSerializable("contact", contact);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, frag)
                    .commit();
        }
        // Registered last, after the null check, so the receiver never compares against a null
        // contact.
        regFilter();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.smarthome.REPLACE_NET_CONTROL");
        filter.addAction("com.example.smarthome.REPLACE_ALARM_CONTROL");
        filter.addAction("com.example.smarthome.REPLACE_RECORD_CONTROL");
        filter.addAction("com.example.smarthome.CONTROL_SETTING_PWD_ERROR");
        filter.addAction("com.example.smarthome.refresh.contants");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }
}
