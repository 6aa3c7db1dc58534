/*
 * Shows a grid of key buttons for one device and turns each tap into a control frame. The device's
 * mac, port and display name come from the launching Intent. The adapter reports a tap by its
 * label's string id, and getKey maps that id to a key code. DeviceControlUtils.getModel wraps the
 * code with the mac and port, SocketOperations.setDevSta sends it, and a toast then names the key.
 */
package com.example.smarthome.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.adapter.XFButtonAdapter;
import com.example.smarthome.device.utils.DeviceControlUtils;

/**
 * 新风 (USER_FAU1) key panel. The unit reports no status (its tile never changes and a tap on the
 * tile does nothing), so each button sends a one-byte key code through the device frame:
 * 01 mode, 02 wind, 03 air exchange, 04 switch, 05 increase, 06 decrease.
 */
public class XFActivity extends BaseActivity {

    private ImageView btn_back;
    private TextView name;
    private RecyclerView rcv_button;

    /**
     * Set once in onCreate from the Intent extras; an absent extra leaves the field null.
     */
    private String dev_mac;
    private String dev_port;
    private String dev_mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xf);

        Intent intent = getIntent();
        dev_mac = intent.getStringExtra("dev_mac");
        dev_port = intent.getStringExtra("dev_port");
        dev_mc = intent.getStringExtra("dev_mc");

        btn_back = (ImageView) findViewById(R.id.btn_back);
        name = (TextView) findViewById(R.id.name);
        rcv_button = (RecyclerView) findViewById(R.id.rcv_button);

        // The title is the name passed in dev_mc, not anything read from the device.
        name.setText(dev_mc);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        XFButtonAdapter adapter = new XFButtonAdapter(this);
        adapter.setButtonClickListener(new XFButtonAdapter.IOnButtonClickListener() {
            @Override
            public void onClick(int stringResId) {
                String key = getKey(stringResId);
                // An id with no key code sends nothing and shows no toast.
                if (key != null) {
                    // For example, tapping the switch label gives key "04", framed with this
                    // device's mac and port.
                    SocketOperations.setDevSta(DeviceControlUtils.getModel(dev_mac, dev_port, key));
                    // The toast follows the send call directly; it does not wait for any reply.
                    toast(getString(R.string.xf_key_sent, getString(stringResId)));
                }
            }
        });
        // Three columns, so buttons fill rows left to right in adapter order.
        rcv_button.setLayoutManager(new GridLayoutManager(this, 3));
        rcv_button.setAdapter(adapter);
    }

    /**
     * The adapter reports a button by its label's string id.
     */
    private String getKey(int stringResId) {
        switch (stringResId) {
            case R.string.user_fau1_mode:
                return "01";
            case R.string.user_fau1_wind:
                return "02";
            case R.string.user_fau1_air:
                return "03";
            case R.string.user_fau1_switch:
                return "04";
            case R.string.user_fau1_add:
                return "05";
            case R.string.user_fau1_sub:
                return "06";
            default:
                return null;
        }
    }
}
