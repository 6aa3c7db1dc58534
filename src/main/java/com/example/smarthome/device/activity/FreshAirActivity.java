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
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.databinding.ActivityFreshAirBinding;
import com.example.smarthome.device.adapter.FAUButtonAdapter;
import com.example.smarthome.device.adapter.FAUEnvironmentalAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.Map;

/**
 * 新风系统控制界面 (FAU). The status is a hex string read two characters (one byte) at a time:
 * bytes 0-7 are the controls drawn by FAUButtonAdapter (1 power, 2 humidify, 4 defrost, 5 anion,
 * 6 auto, 7 wind level), bytes 8-15 the readings shown here (8/9 indoor temperature, whole degrees
 * and tenths; 10/11 indoor humidity, whole percent and tenths; 12/13 outdoor temperature, whole
 * degrees and tenths; the whole-degree bytes are signed), bytes 17-21 the air quality drawn by
 * FAUEnvironmentalAdapter. A control sends the whole status back through the device frame.
 */
public class FreshAirActivity extends BaseActivity {

    /** FAUEnvironmentalAdapter reads up to byte 21, so a status needs 44 characters. */
    private static final int STA_LENGTH = 44;

    private ActivityFreshAirBinding binding;
    private FAUButtonAdapter buttonAdapter;
    private FAUEnvironmentalAdapter environmentalAdapter;

    private String dev_mac;
    private String dev_port;
    private String dev_mc;
    private String dev_id;
    private String sta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_fresh_air);

        Intent intent = getIntent();
        dev_mac = intent.getStringExtra("dev_mac");
        dev_port = intent.getStringExtra("dev_port");
        dev_mc = intent.getStringExtra("dev_mc");
        // Padding keeps every byte the two adapters and showReadings() read inside the string,
        // even for a missing extra.
        sta = fillSta(intent.getStringExtra("sta"), STA_LENGTH);
        dev_id = findDevId(dev_mac, dev_port);

        binding.name.setText(dev_mc);
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both adapters start from the same padded status; the receiver refreshes both.
        environmentalAdapter = new FAUEnvironmentalAdapter(this, sta);
        binding.rcvEnvironmental.setLayoutManager(new GridLayoutManager(this, 3));
        binding.rcvEnvironmental.setAdapter(environmentalAdapter);

        buttonAdapter = new FAUButtonAdapter(this, sta);
        buttonAdapter.setOnButtonControlListener(new FAUButtonAdapter.IOnButtonControlListener() {
            @Override
            public void onControl(String newSta) {
                // The adapter hands over the whole status with the changed byte; it is sent as is.
                SocketOperations.setDevSta(DeviceControlUtils.getModel(dev_mac, dev_port, newSta));
            }
        });
        binding.rcvButton.setLayoutManager(new GridLayoutManager(this, 3));
        binding.rcvButton.setAdapter(buttonAdapter);

        showReadings(sta);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(staReceiver, filter);
    }

    /**
     * Pads a short or missing status with zero bytes, so every byte the adapters read exists.
     */
    /** The status padded with zeros to the length a screen reads. */
    static String fillSta(String s, int length) {
        // A null status counts as empty. A longer status is kept whole, not cut to length.
        StringBuilder builder = new StringBuilder(s == null ? "" : s);
        while (builder.length() < length) {
            builder.append('0');
        }
        return builder.toString();
    }

    private void showReadings(String s) {
        binding.tvInsideTemp.setText(getString(R.string.fau_inside_temp, tenths(s, 8, true)));
        binding.tvInsideWet.setText(getString(R.string.fau_inside_wet, tenths(s, 10, false)));
        binding.tvOutsideTemp.setText(getString(R.string.fau_outside_temp, tenths(s, 12, true)));
    }

    /**
     * Reads byte n as the whole part and byte n+1 as tenths, e.g. "1a" "05" gives "26.5". With
     * signed set, a whole part of 0x80 or more is negative (0xfb gives -5).
     */
    private String tenths(String s, int n, boolean signed) {
        try {
            // If a byte is outside the string or is not hex, the reading shows "--" instead.
            int whole = Integer.parseInt(s.substring(n * 2, n * 2 + 2), 16);
            // Only one digit of tenths is kept: "0f" (15) shows as 5.
            int tenth = Integer.parseInt(s.substring(n * 2 + 2, n * 2 + 4), 16) % 10;
            if (signed && whole >= 0x80) {
                // The tenths follow the magnitude: whole 0xfb with tenths 3 gives "-5.3".
                return "-" + (0x100 - whole) + "." + tenth;
            }
            return whole + "." + tenth;
        } catch (Exception e) {
            return "--";
        }
    }

    /**
     * The device list keyed by mac and port gives the id that status pushes carry.
     */
    static String findDevId(String mac, String port) {
        // The map is keyed by mac, then by port. An unknown mac or port gives null, and pushes are
        // then matched by mac and port.
        Map<String, Device> ports = MyApplication.getInstance().getDeviceMapByMac().get(mac);
        if (ports != null && ports.get(port) != null) {
            return ports.get(port).getDev_id();
        }
        return null;
    }

    /**
     * A push names the device by id when the list knows it, otherwise by mac and port.
     */
    static boolean isThisDevice(Intent intent, String dev_id, String dev_mac, String dev_port) {
        String id = intent.getStringExtra("dev_id");
        // When both ids are known, only the ids are compared; a different id rejects the push even
        // if mac and port match.
        if (dev_id != null && id != null) {
            return dev_id.equals(id);
        }
        // The fallback needs both mac and port to be known and to match the push.
        return dev_mac != null && dev_mac.equals(intent.getStringExtra("mac"))
                && dev_port != null && dev_port.equals(intent.getStringExtra("port"));
    }

    /**
     * A pushed status for this device (same mac and port) redraws the whole screen.
     */
    private BroadcastReceiver staReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConstantUtils.ACTION_NAME.PUSH_DEV_STA.equals(intent.getAction())) {
                String newSta = intent.getStringExtra("sta");
                if (isThisDevice(intent, dev_id, dev_mac, dev_port) && newSta != null && newSta.length() >= 4) {
                    sta = fillSta(newSta, STA_LENGTH);
                    // All three views redraw from the same padded status, so the buttons and
                    // readings agree.
                    buttonAdapter.updateSta(sta);
                    environmentalAdapter.updateSta(sta);
                    showReadings(sta);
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
