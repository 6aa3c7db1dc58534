/*
 * Controls one thermostat, starting from the cached Device and then following pushed status.
 * onCreate finds the Device by mac and port. readSta loads isOpen, mode, temperature and level
 * from its status, and updateIcon paints the screen from those fields. Each tap changes a field,
 * sends one command through send and repaints at once without waiting for the device. A
 * PUSH_DEV_STA broadcast for this device runs readSta and updateIcon again, so a report from the
 * device overrides what was set locally.
 */
package com.example.smarthome.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.triggertrap.seekarc.SeekArc;

import java.util.Map;

/**
 * 温控器控制界面 (WKQ). Commands are the two-byte codes the scene editor (WKQBehaviorActivity)
 * stores, each sent on its own through the device frame: 04 power (ff on, 00 off), 05 mode (01
 * cool, 04 heat, 02 dehumidify; 0500 is the auto fan), 06 set temperature (degrees written as
 * decimal digits, "0626" = 26 ℃), 07 fan level (0701-0703). The device status (16 hex characters)
 * gives the power in byte 1, the mode in byte 2, the room temperature in bytes 3 and 4 (degrees and
 * tenths), as the device tile reads it, the set temperature in byte 5 and the fan level (00 auto) in
 * byte 6.
 */
public class WKQControlActivity extends BaseActivity {

    private TextView tv_name;
    private ImageView iv_back;
    private ImageView btn_ok;
    private TextView tv_temperature;
    private TextView tv_room_temp;
    private RelativeLayout rl_close;
    private LinearLayout ll_cold_mode;
    private LinearLayout ll_hot_mode;
    private LinearLayout ll_wet_mode;
    private LinearLayout ll_air_volum;
    private LinearLayout ll_zd;
    private LinearLayout ll_swing_mode;
    private ImageView iv_volum_icon;
    private TextView tv_volum_sta;
    private SeekArc sb_temp;

    private String dev_mac;
    private String dev_port;
    private Device device;

    /**
     * Mode, fan and temperature changes are refused while this is false; readSta sets it from
     * status byte 1.
     */
    private boolean isOpen = false;
    /** 01 cool, 04 heat, 02 dehumidify, as in the 05 command. */
    private int mode = 1;
    /** 0 auto, 1-3 X1-X3. */
    private int level = 0;
    /** Set temperature, 16 + arc progress. */
    private int temperature = 26;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wkq);

        Intent intent = getIntent();
        dev_mac = intent.getStringExtra("mac");
        dev_port = intent.getStringExtra("port");
        // The map is keyed by MAC, then port; if either lookup misses, device stays null and the
        // defaults are shown.
        Map<String, Device> ports = MyApplication.getInstance().getDeviceMapByMac().get(dev_mac);
        if (ports != null) {
            device = ports.get(dev_port);
        }

        initView();
        if (device != null) {
            tv_name.setText(device.getDev_mc());
            readSta(device.getSta());
        }
        // Painted even when there is no status; arc progress is degrees minus 16, so 26 ℃ is
        // progress 10.
        tv_temperature.setText(temperature + "℃");
        sb_temp.setProgress(temperature - 16);
        updateIcon();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        // Paired with the unregister in onDestroy.
        BroadcastUtils.registerReceiver(staReceiver, filter);
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.name);
        iv_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        tv_temperature = (TextView) findViewById(R.id.temperature);
        tv_room_temp = (TextView) findViewById(R.id.tv_room_temp);
        rl_close = (RelativeLayout) findViewById(R.id.close);
        ll_cold_mode = (LinearLayout) findViewById(R.id.cold_mode);
        ll_hot_mode = (LinearLayout) findViewById(R.id.hot_mode);
        ll_wet_mode = (LinearLayout) findViewById(R.id.wet_mode);
        ll_air_volum = (LinearLayout) findViewById(R.id.air_volume_set);
        ll_zd = (LinearLayout) findViewById(R.id.zd_mode);
        ll_swing_mode = (LinearLayout) findViewById(R.id.swing_mode);
        iv_volum_icon = (ImageView) findViewById(R.id.volume_icon);
        tv_volum_sta = (TextView) findViewById(R.id.volume_sta);
        sb_temp = (SeekArc) findViewById(R.id.sb_temp);

        // The save button belongs to the scene editor, and the thermostat has no swing or auto
        // mode.
        btn_ok.setVisibility(View.GONE);
        ll_zd.setVisibility(View.GONE);
        ll_swing_mode.setVisibility(View.GONE);

        iv_back.setOnClickListener(clickListener);
        rl_close.setOnClickListener(clickListener);
        ll_cold_mode.setOnClickListener(clickListener);
        ll_hot_mode.setOnClickListener(clickListener);
        ll_wet_mode.setOnClickListener(clickListener);
        ll_air_volum.setOnClickListener(clickListener);

        sb_temp.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Dragging only updates the label; the command is sent on release, so one drag
                // sends one 06 command.
                if (fromUser) {
                    tv_temperature.setText((progress + 16) + "℃");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // While off, the arc snaps back to the last set temperature and nothing is sent.
                if (!isOpen) {
                    toast(R.string.kt_no_start);
                    seekArc.setProgress(temperature - 16);
                    tv_temperature.setText(temperature + "℃");
                    return;
                }
                temperature = seekArc.getProgress() + 16;
                tv_temperature.setText(temperature + "℃");
                // Degrees are written as decimal text: progress 12 gives 28 and sends "0628".
                send("06" + temperature);
            }
        });
    }

    /**
     * Takes the power, mode, room temperature, set temperature and fan from a 16-character status;
     * anything else leaves the screen as it is.
     */
    private void readSta(String sta) {
        // A status that is not exactly 16 characters long changes nothing.
        if (sta == null || sta.length() != 16) {
            return;
        }
        // Characters 2-3 are byte 1; any value other than "00" counts as on. This is set before
        // the parsing below, so it holds even if that parsing fails.
        isOpen = !sta.substring(2, 4).equals("00");
        try {
            // Bytes are read as hex, so "1a" in byte 5 gives a set temperature of 26.
            mode = Integer.parseInt(sta.substring(4, 6), 16);
            temperature = Integer.parseInt(sta.substring(10, 12), 16);
            level = Integer.parseInt(sta.substring(12, 14), 16);
            tv_temperature.setText(temperature + "℃");
            sb_temp.setProgress(temperature - 16);
            // Example: bytes 3 and 4 of "17" and "05" give 23 + 5 / 10.0, shown as 23.5.
            int roomWhole = Integer.parseInt(sta.substring(6, 8), 16);
            int roomTenths = Integer.parseInt(sta.substring(8, 10), 16);
            tv_room_temp.setText(getString(R.string.wkq_room_temp, (roomWhole + roomTenths / 10.0) + ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void send(String sta) {
        // Wraps one two-byte command in the device frame for this MAC and port.
        SocketOperations.setDevSta(DeviceControlUtils.getModel(dev_mac, dev_port, sta));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.close:
                    // Toggled locally and sent without confirmation; the next status push for this
                    // device corrects it.
                    isOpen = !isOpen;
                    send(isOpen ? "04ff" : "0400");
                    updateIcon();
                    break;
                case R.id.cold_mode:
                    setMode(1);
                    break;
                case R.id.hot_mode:
                    setMode(4);
                    break;
                case R.id.wet_mode:
                    setMode(2);
                    break;
                case R.id.air_volume_set:
                    if (!isOpen) {
                        toast(R.string.kt_no_start);
                        break;
                    }
                    // Fan level cycles auto -> X1 -> X2 -> X3 -> auto.
                    level = level < 3 ? level + 1 : 0;
                    // Auto is sent as the 05 command "0500" and levels 1-3 as "0701" to "0703";
                    // mode is left as it was.
                    send(level == 0 ? "0500" : "070" + level);
                    updateIcon();
                    break;
                default:
                    break;
            }
        }
    };

    private void setMode(int newMode) {
        if (!isOpen) {
            toast(R.string.kt_no_start);
            return;
        }
        mode = newMode;
        // Example: cool 1 sends "0501", heat 4 "0504", dehumidify 2 "0502".
        send("050" + mode);
        updateIcon();
    }

    /**
     * Colours follow the mode while on and turn grey while off, as on the scene screen.
     */
    private void updateIcon() {
        // The fan label is updated even while the thermostat is off.
        if (level == 0) {
            tv_volum_sta.setText(R.string.zd_mode);
        } else {
            tv_volum_sta.setText("X" + level);
        }
        ll_cold_mode.getChildAt(0).setBackgroundResource(isOpen && mode == 1 ? R.drawable.wkq_zl_on : R.drawable.wkq_zl_off);
        ll_hot_mode.getChildAt(0).setBackgroundResource(isOpen && mode == 4 ? R.drawable.wkq_zr_on : R.drawable.wkq_zr_off);
        ll_wet_mode.getChildAt(0).setBackgroundResource(isOpen && mode == 2 ? R.drawable.wkq_deh_on : R.drawable.wkq_deh_off);
        // While off every control turns grey and the mode colours below are skipped.
        if (!isOpen) {
            sb_temp.setArcColor(Color.parseColor("#b2b2b2"));
            sb_temp.setProgressColor(Color.parseColor("#999999"));
            tv_temperature.setTextColor(Color.parseColor("#a5a5a5"));
            iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_off_1);
            rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_off);
            return;
        }
        // Mode 1 and any value from the status other than 2 or 4 use the cool colours.
        switch (mode) {
            case 4:
                sb_temp.setArcColor(Color.parseColor("#ffd24c"));
                sb_temp.setProgressColor(Color.parseColor("#f2a218"));
                tv_temperature.setTextColor(Color.parseColor("#f9bb33"));
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_hot_1);
                rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_hot);
                break;
            case 2:
                sb_temp.setArcColor(Color.parseColor("#12eaba"));
                sb_temp.setProgressColor(Color.parseColor("#00c6ba"));
                tv_temperature.setTextColor(Color.parseColor("#09d8ba"));
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_wet_1);
                rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_wet);
                break;
            default:
                sb_temp.setArcColor(Color.parseColor("#00d2ff"));
                sb_temp.setProgressColor(Color.parseColor("#00a8ff"));
                tv_temperature.setTextColor(Color.parseColor("#08adfe"));
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_cold_1);
                rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_cold);
                break;
        }
    }

    private BroadcastReceiver staReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConstantUtils.ACTION_NAME.PUSH_DEV_STA.equals(intent.getAction())) {
                String id = intent.getStringExtra("dev_id");
                // If both the cached device and the broadcast's dev_id exist, the id decides;
                // otherwise the intent's mac and port must both match.
                boolean mine = device != null && id != null ? device.getDev_id().equals(id)
                        : dev_mac != null && dev_mac.equals(intent.getStringExtra("mac"))
                        && dev_port != null && dev_port.equals(intent.getStringExtra("port"));
                if (mine) {
                    readSta(intent.getStringExtra("sta"));
                    // readSta only sets text and arc progress, so the colours are repainted here.
                    updateIcon();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate.
        BroadcastUtils.unregisterReceiver(staReceiver);
    }
}
