/*
 * Shows and controls one floor-heating device. The intent supplies its mac, port, name and status,
 * and the status is padded to six bytes. A four-column button grid from RFHButtonAdapter reports
 * taps to control, which rewrites the status bytes, redraws the buttons and temperatures at once,
 * and sends the frame built by DeviceControlUtils. PUSH_DEV_STA broadcasts for this device replace
 * the status and redraw the same views. fillSta, findDevId and isThisDevice are shared with
 * FreshAirActivity, and the receiver lives from onCreate to onDestroy.
 */
package com.example.smarthome.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.databinding.ActivityFloorHeatingBinding;
import com.example.smarthome.device.adapter.RFHButtonAdapter;
import com.example.smarthome.device.utils.DeviceControlUtils;

/**
 * 地暖控制界面 (RFH). The status is read one byte (two hex characters) at a time: byte 1 power
 * ("01" on), byte 2 auto mode ("01" auto, else manual), byte 3 the set temperature, byte 4 the
 * indoor and byte 5 the outdoor temperature (whole degrees, signed). A button changes its byte and
 * the whole status is sent back in the device frame, with byte 0 forced to "01" as the fresh-air
 * buttons do.
 */
public class FloorHeatingActivity extends BaseActivity {

    /** Bytes 0-5 are read, so a status needs 12 characters. */
    private static final int STA_LENGTH = 12;
    /**
     * Bounds for the set temperature in whole degrees; byte 3 is always read unsigned.
     */
    private static final int MIN_TEMP = 5;
    private static final int MAX_TEMP = 35;

    private ActivityFloorHeatingBinding binding;
    private RFHButtonAdapter buttonAdapter;

    private String dev_mac;
    private String dev_port;
    private String dev_mc;
    private String dev_id;
    /**
     * The current status as hex text, at least 12 characters long; control and the receiver each
     * replace it as a whole.
     */
    private String sta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_floor_heating);

        Intent intent = getIntent();
        dev_mac = intent.getStringExtra("dev_mac");
        dev_port = intent.getStringExtra("dev_port");
        dev_mc = intent.getStringExtra("dev_mc");
        // Padding keeps every byte index read by showTemperatures and control valid, even when the
        // intent has no status.
        sta = FreshAirActivity.fillSta(intent.getStringExtra("sta"), STA_LENGTH);
        // Null when the device list has no entry for this mac and port; pushes are then matched by
        // mac and port instead.
        dev_id = FreshAirActivity.findDevId(dev_mac, dev_port);

        binding.name.setText(dev_mc);
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonAdapter = new RFHButtonAdapter(this, sta);
        buttonAdapter.setOnButtonClickListener(new RFHButtonAdapter.IOnButtonClickListener() {
            @Override
            public void onClick(int position) {
                control(position);
            }
        });
        binding.rcvButton.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rcvButton.setAdapter(buttonAdapter);

        showTemperatures(sta);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(staReceiver, filter);
    }

    /**
     * Buttons in RFHButtonAdapter order: 0 power, 1 auto/manual, 2 temperature +1, 3 temperature
     * -1 (kept within 5..35 ℃). The change is shown at once; a pushed status corrects it.
     */
    private void control(int position) {
        // Splits the status into two-character bytes, e.g. "010100150e05" becomes 01 01 00 15 0e
        // 05.
        String[] bytes = sta.replaceAll("(.{2})", "$1 ").split(" ");
        bytes[0] = "01";
        switch (position) {
            case 0:
                bytes[1] = bytes[1].equals("01") ? "00" : "01";
                break;
            case 1:
                bytes[2] = bytes[2].equals("01") ? "00" : "01";
                break;
            case 2:
            case 3:
                // For example, bytes[3] "15" is 21, and pressing +1 gives 22, written back as
                // "16". At 35 the +1 button leaves 35, and at 5 the -1 button leaves 5.
                int temp = parse(bytes[3], false);
                temp = position == 2 ? temp + 1 : temp - 1;
                if (temp < MIN_TEMP) {
                    temp = MIN_TEMP;
                } else if (temp > MAX_TEMP) {
                    temp = MAX_TEMP;
                }
                // Prefixing a zero and keeping the last two characters pads the value to one byte:
                // 5 becomes "05", while 21 stays "15".
                String hex = "0" + Integer.toHexString(temp);
                bytes[3] = hex.substring(hex.length() - 2);
                break;
            default:
                // Any other position leaves sta untouched and sends nothing.
                return;
        }
        StringBuilder builder = new StringBuilder();
        for (String b : bytes) {
            builder.append(b);
        }
        sta = builder.toString();
        buttonAdapter.updateSta(sta);
        showTemperatures(sta);
        SocketOperations.setDevSta(DeviceControlUtils.getModel(dev_mac, dev_port, sta));
    }

    private int parse(String b, boolean signed) {
        try {
            int value = Integer.parseInt(b, 16);
            // Signed reads treat 0x80 and above as negative, so "fb" is -5. Unparseable text reads
            // as 0.
            return signed && value >= 0x80 ? value - 0x100 : value;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showTemperatures(String s) {
        String[] bytes = s.replaceAll("(.{2})", "$1 ").split(" ");
        String cur = parse(bytes[3], false) + "℃";
        String inside = getString(R.string.rfh_inside_temp, parse(bytes[4], true));
        String outside = getString(R.string.rfh_outside_temp, parse(bytes[5], true));
        binding.tvCurTemp.setText(cur);
        binding.tvCurTempShadow.setText(cur);
        binding.tvInsideTemp.setText(inside);
        binding.tvInsideTempShadow.setText(inside);
        binding.tvOutsideTemp.setText(outside);
        binding.tvOutsideTempShadow.setText(outside);
    }

    private BroadcastReceiver staReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConstantUtils.ACTION_NAME.PUSH_DEV_STA.equals(intent.getAction())) {
                String newSta = intent.getStringExtra("sta");
                // Pushes shorter than two bytes are ignored. Other short ones are padded, so their
                // missing bytes show as 0.
                if (FreshAirActivity.isThisDevice(intent, dev_id, dev_mac, dev_port) && newSta != null
                        && newSta.length() >= 4) {
                    sta = FreshAirActivity.fillSta(newSta, STA_LENGTH);
                    buttonAdapter.updateSta(sta);
                    showTemperatures(sta);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(staReceiver);
    }
}
