/*
 * Shows and drives an infrared air-conditioner remote, keeping the whole unit state in one
 * 14-hex-character string `sta`. By character pairs, `sta` holds the temperature (hex), fan level,
 * swing level, auto-swing flag, power, command type and operating mode. `initData` reads the
 * intent extras and wires the views. Each user action or pushed status then rewrites `sta`,
 * redraws it through `initLayout` and, for user actions, sends it with `control()`. `onResume`
 * loads the list of learned keys into `keyList`, which `control()` checks before sending. A
 * broadcast receiver applies status pushed for this device and shows or hides the confirm/edit
 * button.
 */
package com.example.smarthome.device.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.triggertrap.seekarc.SeekArc;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 红外空调遥控控制界面
 */

public class HWKTControlActivity extends BaseActivity {
    private TextView tv_name;
    private ImageView iv_back;
    private ImageView btn_ok;
    private TextView tv_temperature;
    private RelativeLayout rl_close;
    private LinearLayout ll_cold_mode;
    private LinearLayout ll_hot_mode;
    private LinearLayout ll_wet_mode;
    private LinearLayout ll_air_volum;
    private LinearLayout ll_swing_mode;
    private LinearLayout ll_zd_mode;
    private ImageView iv_swing_icon;
    private ImageView iv_volum_icon;
    private TextView tv_swing_sta;
    private TextView tv_volum_sta;
    /**
     * Frame template for `control()`, which replaces each bracketed placeholder with MAC, one-byte
     * port, command family, padded device id, lid in hex and the current `sta`; the fixed hex
     * around the placeholders is sent unchanged.
     */
    private String model = "011af10102[dev_mac]0320[port]040011[kt_type][dev_id]3001[lid][dev_sta]";
    private SeekArc sb_temp;            //弧形温度调节
    /**
     * Target temperature in °C, kept in step with the first two hex characters of `sta`; the seek
     * arc maps progress 0..11 to 19..30.
     */
    private int temperature;
    private String sta,dev_id,brand,brand_model;
    private String dev_mac, dev_port, dev_mc;
    /**
     * Comes from the "mode" extra and falls back to MODE_TEST when the extra is missing, so a
     * caller that sends no mode gets the test screen with the tips overlay.
     */
    private int mode;               //测试：0  具体设备：1
    /**
     * Numeric string from the intent; throughout the class a value above 10000 selects the "life
     * command" encodings (type 01, family 0003), otherwise the software-command encodings.
     */
    private String lid;
    public final static int MODE_TEST = 0;
    public final static int MODE_CONT = 1;
    private Context context;
    private String TAG = "cyj's log KTBehaviorActivity";
    private RelativeLayout rl_test_tips;            //学习提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initLayout because it assigns `sta` and every view that
        // initLayout reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_kt);
        context = this;
        initData();
        initLayout(sta);
        if (mode == MODE_TEST){                             //如果是测试界面，加载学习提示
            rl_test_tips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载红外设备遥控学习的按键，用于在控制时进行比对（若不在列表，则当作未学习）
        String url = HttpInterfaces.api_sel_user_code.replace("[type]","HW_KT");
        // A lid of all zeros means there is no scene/command id, so the learned-key query is keyed
        // by the device id instead.
        if (lid.equals("00000000")) {
            url = url.replace("[lid]", dev_id);
        } else {
            url = url.replace("[lid]", lid);
        }
        // Runs on every resume, so keys learned in HWKTLearnActivity are loaded once the user
        // comes back to this screen.
        new LoadDataTask().execute(url);
    }

    public void initData() {
        tv_name = (TextView) findViewById(R.id.name);
        iv_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        tv_temperature = (TextView) findViewById(R.id.temperature);
        rl_close = (RelativeLayout) findViewById(R.id.close);
        ll_cold_mode = (LinearLayout) findViewById(R.id.cold_mode);
        ll_hot_mode = (LinearLayout) findViewById(R.id.hot_mode);
        ll_wet_mode = (LinearLayout) findViewById(R.id.wet_mode);
        ll_air_volum = (LinearLayout) findViewById(R.id.air_volume_set);
        ll_zd_mode = (LinearLayout) findViewById(R.id.zd_mode);
        ll_swing_mode = (LinearLayout) findViewById(R.id.swing_mode);
        iv_swing_icon = (ImageView) findViewById(R.id.swing_icon);
        iv_volum_icon = (ImageView) findViewById(R.id.volume_icon);
        tv_swing_sta = (TextView) findViewById(R.id.swing_sta);
        tv_volum_sta = (TextView) findViewById(R.id.volume_sta);
        sb_temp = (SeekArc) findViewById(R.id.sb_temp);
        rl_test_tips = (RelativeLayout) findViewById(R.id.rl_test_tips);

        iv_back.setOnClickListener(clickListener);
        btn_ok.setOnClickListener(clickListener);
        rl_close.setOnClickListener(clickListener);
        ll_cold_mode.setOnClickListener(clickListener);
        ll_hot_mode.setOnClickListener(clickListener);
        ll_wet_mode.setOnClickListener(clickListener);
        ll_air_volum.setOnClickListener(clickListener);
        ll_swing_mode.setOnClickListener(clickListener);
        ll_zd_mode.setOnClickListener(clickListener);
        rl_test_tips.setOnClickListener(clickListener);

        // Any of these extras may be missing; dev_id and sta get defaults further down, while lid,
        // dev_mac and dev_port are used later without a null check.
        Intent intent = getIntent();
        lid = intent.getStringExtra("lid");
        sta = intent.getStringExtra("sta");
        Log.i("new log", "lid == " + lid);
        dev_mac = intent.getStringExtra("dev_mac");
        dev_port = intent.getStringExtra("dev_port");
        dev_mc = intent.getStringExtra("dev_mc");
        mode = intent.getIntExtra("mode", MODE_TEST);
        dev_id = intent.getStringExtra("dev_id");
        brand_model = intent.getStringExtra("model");
        // On a real device the button stays hidden until the GET_HW_YXBZ broadcast decides whether
        // editing is allowed.
        if (mode != MODE_TEST) {
            btn_ok.setVisibility(View.GONE);
        } else {
            btn_ok.setVisibility(View.VISIBLE);
        }
        sb_temp.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Progress is arc steps offset from the 19 °C minimum, so step 7 is 26 °C.
                Log.i("HWKTTest", "seekArc.getProgress() == " + seekArc.getProgress());
                // Updates only the label while dragging; the command is built and sent once, when
                // the finger lifts.
                if (fromUser) {
                    temperature = progress + 19;
                    Log.i("HWKTTest", "new temperature == " + temperature);
                    tv_temperature.setText(temperature + "℃");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // Recomputes from the final arc position and clamps to 19..30, so `sta` never gets
                // a temperature outside that range.
                temperature = seekArc.getProgress() + 19;
                if (temperature < 19) {
                    temperature = 19;
                } else if (temperature > 30) {
                    temperature = 30;
                }
                tv_temperature.setText(temperature + "℃");
                // 19..30 gives hex "13".."1e", always two characters, so it fits the two-character
                // temperature slot that initLayout parses back with radix 16 (26 -> "1a" -> 26).
                String temp_str = Integer.toHexString(temperature);
                if (temp_str.length() == 1) {
                    temp_str = "0" + temp_str;
                }
                // Keeps characters 2..13 and replaces only the temperature pair; `sta` must
                // already be 14 characters here.
                sta = temp_str + sta.substring(2, 14);
                // Rewrites the command-type pair (characters 10..11): "01" for life commands and
                // "06" for a temperature change sent as a software command.
                if (Integer.valueOf(lid) > 10000) {
                    sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);            //生活指令，操作温度则当作手动
                } else {
                    sta = sta.substring(0, 10) + "06" + sta.substring(12, 14);            //软件指令
                }
                // Redraws first so the UI shows the new state even if sending fails.
                initLayout(sta);
                control();
            }
        });
        // A missing or empty dev_id becomes "0000"; control() later pads it to "00000000".
        if (dev_id == null || dev_id.equals("")) {
            dev_id = "0000";
        }
        if (mode == MODE_TEST) {
            brand = intent.getStringExtra("brand");
        }
        // Any missing or malformed state is replaced by a default: 0x1a = 26 °C, fan 01 (auto),
        // swing level 02, auto-swing flag 00, power 01 (on), type 01, mode 01 (auto).
        if (sta == null || sta.equals("") || sta.length() != 14) {
            sta = "1a010200010101";
        }
        //此处针对默认指令补零而进行修正
        if (sta.substring(4,6).equals("00") && !sta.substring(6,8).equals("01")){
            sta = sta.substring(0,6) + "01" + sta.substring(8,14);
        }else if (!sta.substring(4,6).equals("00") && sta.substring(6,8).equals("01")){
            sta = sta.substring(0,6) + "00" + sta.substring(8,14);
        }
        Log.i("new log", "sta == " + sta);
        // Seeds `temperature` from the hex pair so a later redraw starts from the received state.
        temperature = Integer.parseInt(sta.substring(0, 2), 16);

        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.GET_HW_YXBZ);         //判断是否为社区指令的广播
        // Registered here and unregistered in onDestroy, so pushes only update the screen while
        // the activity exists.
        BroadcastUtils.registerReceiver(myBroadcastReceiver, intentToReceiveFilter);
        //只有在具体设备的情况下，才获取社区指令标志，以明确是否可以修改
        if (mode != MODE_TEST) {
            // Asks for the flag that decides whether the edit button may be shown; the answer
            // comes back as a GET_HW_YXBZ broadcast handled by myBroadcastReceiver.
            SocketOperations.getYXBZ(lid);
        }
    }

    /**
     * Redraws every control from a 14-character state without changing any field, so it can be
     * called both for local edits and for pushed status.
     */
    public void initLayout(String sta) {
        Log.i("new log", "initLayout sta == " + sta);
        if (dev_mc != null) {
            tv_name.setText(dev_mc);
        } else {
            tv_name.setText(R.string.kt_test);      //空调测试
        }
        // Temperature is hex (radix 16), but the other pairs below go through Integer.valueOf and
        // are read as decimal; that only works because those fields use codes 00..05.
        tv_temperature.setText(Integer.parseInt(sta.substring(0, 2), 16) + "℃");
        Log.i("HWKTTest","sta == " +  Integer.parseInt(sta.substring(0, 2), 16) + "℃");
        Log.i("HWKTTest","temp == " +  Integer.parseInt(sta.substring(0, 2), 16) + "℃");
        // Converts back to arc steps, the inverse of the `progress + 19` mapping (26 °C ->
        // progress 7).
        sb_temp.setProgress(Integer.parseInt(sta.substring(0, 2), 16) - 19);
        // When the power pair is 00, every control is drawn in the grey "off" style and the mode
        // pair is ignored.
        if (Integer.valueOf(sta.substring(8, 10)) == 0) {       //判断是否开启（00：关闭，01：开启）
            sb_temp.setArcColor(Color.parseColor("#b2b2b2"));
            sb_temp.setProgressColor(Color.parseColor("#999999"));
            tv_temperature.setTextColor(Color.parseColor("#a5a5a5"));
            ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_off);
            ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
            ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
            ll_zd_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zd_off);
            rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_off);
            // In the off state a fan or swing pair that is not decimal is caught here and only the
            // fan/swing labels stay stale; the powered branches below have no such guard.
            try{
                initAirVolumView(Integer.valueOf(sta.substring(2, 4)),0);
                initSwingModeView( Integer.valueOf(sta.substring(6, 8)),Integer.valueOf(sta.substring(4, 6)) ,0);
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            // Mode 04 is drawn exactly like cooling (02). A mode outside 01..05 matches no case,
            // so only the name and temperature are refreshed.
            switch (Integer.valueOf(sta.substring(12, 14))) {       //01 -- 自动模式，02 -- 制冷模式，03 -- 除湿模式，05 -- 制热模式
                case 0x01:
                    sb_temp.setArcColor(Color.parseColor("#00c9cb"));
                    sb_temp.setProgressColor(Color.parseColor("#009fd3"));
                    tv_temperature.setTextColor(Color.parseColor("#00b6cf"));
                    ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_off);
                    ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
                    ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
                    ll_zd_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zd_on);
                    rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_zd);
                    initAirVolumView(Integer.valueOf(sta.substring(2, 4)),1);
                    initSwingModeView( Integer.valueOf(sta.substring(6, 8)),Integer.valueOf(sta.substring(4, 6)) ,1);
                    break;
                case 0x02:
                    sb_temp.setArcColor(Color.parseColor("#00d2ff"));
                    sb_temp.setProgressColor(Color.parseColor("#00a8ff"));
                    tv_temperature.setTextColor(Color.parseColor("#08adfe"));
                    ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_on);
                    ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
                    ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
                    ll_zd_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zd_off);
                    rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_cold);
                    initAirVolumView(Integer.valueOf(sta.substring(2, 4)),2);
                    initSwingModeView( Integer.valueOf(sta.substring(6, 8)),Integer.valueOf(sta.substring(4, 6)) ,2);
                    break;
                case 0x03:
                    sb_temp.setArcColor(Color.parseColor("#12eaba"));
                    sb_temp.setProgressColor(Color.parseColor("#00c6ba"));
                    tv_temperature.setTextColor(Color.parseColor("#09d8ba"));
                    ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_off);
                    ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
                    ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_on);
                    ll_zd_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zd_off);
                    rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_wet);
                    initAirVolumView(Integer.valueOf(sta.substring(2, 4)),3);
                    initSwingModeView( Integer.valueOf(sta.substring(6, 8)),Integer.valueOf(sta.substring(4, 6)) ,3);
                    break;
                case 0x04:
                    sb_temp.setArcColor(Color.parseColor("#00d2ff"));
                    sb_temp.setProgressColor(Color.parseColor("#00a8ff"));
                    tv_temperature.setTextColor(Color.parseColor("#08adfe"));
                    ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_on);
                    ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_off);
                    ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
                    ll_zd_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zd_off);
                    rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_cold);
                    initAirVolumView(Integer.valueOf(sta.substring(2, 4)),4);
                    initSwingModeView( Integer.valueOf(sta.substring(6, 8)),Integer.valueOf(sta.substring(4, 6)) ,4);
                    break;
                case 0x05:
                    sb_temp.setArcColor(Color.parseColor("#ffd24c"));
                    sb_temp.setProgressColor(Color.parseColor("#f2a218"));
                    tv_temperature.setTextColor(Color.parseColor("#f9bb33"));
                    ll_cold_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zl_off);
                    ll_hot_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zr_on);
                    ll_wet_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_deh_off);
                    rl_close.getChildAt(0).setBackgroundResource(R.drawable.wkq_kg_hot);
                    ll_zd_mode.getChildAt(0).setBackgroundResource(R.drawable.wkq_zd_off);
                    initAirVolumView(Integer.valueOf(sta.substring(2, 4)),5);
                    initSwingModeView( Integer.valueOf(sta.substring(6, 8)),Integer.valueOf(sta.substring(4, 6)) ,5);
                    break;
            }
        }
    }

    /**
     * Picks the fan icon for the given display mode (0 off, 1 auto, 2/4 cold, 3 dehumidify, 5
     * heat) and labels levels 1..4 as auto, X1, X2, X3. Any other level leaves the previous label
     * in place.
     */
    private void initAirVolumView(int volumLevel,int mode) {
        switch (mode){
            case 0x00:
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_off_1);
                switch (volumLevel) {
                    case 1:
                        tv_volum_sta.setText(R.string.zd_mode);
                        break;
                    case 2:
                        tv_volum_sta.setText("X1");
                        break;
                    case 3:
                        tv_volum_sta.setText("X2");
                        break;
                    case 4:
                        tv_volum_sta.setText("X3");
                        break;
                }
                break;
            case 0x01:
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_zd_1);
                switch (volumLevel) {
                    case 1:
                        tv_volum_sta.setText(R.string.zd_mode);
                        break;
                    case 2:
                        tv_volum_sta.setText("X1");
                        break;
                    case 3:
                        tv_volum_sta.setText("X2");
                        break;
                    case 4:
                        tv_volum_sta.setText("X3");
                        break;
                }
                break;
            case 0x02:
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_cold_1);
                switch (volumLevel) {
                    case 1:
                        tv_volum_sta.setText(R.string.zd_mode);
                        break;
                    case 2:
                        tv_volum_sta.setText("X1");
                        break;
                    case 3:
                        tv_volum_sta.setText("X2");
                        break;
                    case 4:
                        tv_volum_sta.setText("X3");
                        break;
                }
                break;
            case 0x03:
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_wet_1);
                switch (volumLevel) {
                    case 1:
                        tv_volum_sta.setText(R.string.zd_mode);
                        break;
                    case 2:
                        tv_volum_sta.setText("X1");
                        break;
                    case 3:
                        tv_volum_sta.setText("X2");
                        break;
                    case 4:
                        tv_volum_sta.setText("X3");
                        break;
                }
                break;
            case 0x04:
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_cold_1);
                switch (volumLevel) {
                    case 1:
                        tv_volum_sta.setText(R.string.zd_mode);
                        break;
                    case 2:
                        tv_volum_sta.setText("X1");
                        break;
                    case 3:
                        tv_volum_sta.setText("X2");
                        break;
                    case 4:
                        tv_volum_sta.setText("X3");
                        break;
                }
                break;
            case 0x05:
                iv_volum_icon.setBackgroundResource(R.drawable.wkq_fl_hot_1);
                switch (volumLevel) {
                    case 1:
                        tv_volum_sta.setText(R.string.zd_mode);
                        break;
                    case 2:
                        tv_volum_sta.setText("X1");
                        break;
                    case 3:
                        tv_volum_sta.setText("X2");
                        break;
                    case 4:
                        tv_volum_sta.setText("X3");
                        break;
                }
                break;
        }

    }

    /**
     * Picks the swing icon by display mode as for the fan; flag 0x01 shows "auto", otherwise
     * levels 1..3 show top, middle or bottom. Level 0 with the flag clear leaves the previous
     * label.
     */
    private void initSwingModeView(int SwingMode, int level,int mode) {
        switch (mode) {
            case 0x00:
                iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_off);
                if (SwingMode == 0x01) {
                    tv_swing_sta.setText(R.string.zd_mode);
                }  else {
                    switch (level) {
                        case 1:
                            tv_swing_sta.setText(R.string.top);
                            break;
                        case 2:
                            tv_swing_sta.setText(R.string.middle);
                            break;
                        case 3:
                            tv_swing_sta.setText(R.string.bottom);
                            break;
                    }
                }
                break;
            case 0x01:
                iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_zd);
                if (SwingMode == 0x01) {
                    tv_swing_sta.setText(R.string.zd_mode);
                }  else {
                    switch (level) {
                        case 1:
                            tv_swing_sta.setText(R.string.top);
                            break;
                        case 2:
                            tv_swing_sta.setText(R.string.middle);
                            break;
                        case 3:
                            tv_swing_sta.setText(R.string.bottom);
                            break;
                    }
                }
                break;
            case 0x02:
                iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_cold);
                if (SwingMode == 0x01) {
                    tv_swing_sta.setText(R.string.zd_mode);
                }  else {
                    switch (level) {
                        case 1:
                            tv_swing_sta.setText(R.string.top);
                            break;
                        case 2:
                            tv_swing_sta.setText(R.string.middle);
                            break;
                        case 3:
                            tv_swing_sta.setText(R.string.bottom);
                            break;
                    }
                }
                break;
            case 0x03:
                iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_wet);
                if (SwingMode == 0x01) {
                    tv_swing_sta.setText(R.string.zd_mode);
                }  else {
                    switch (level) {
                        case 1:
                            tv_swing_sta.setText(R.string.top);
                            break;
                        case 2:
                            tv_swing_sta.setText(R.string.middle);
                            break;
                        case 3:
                            tv_swing_sta.setText(R.string.bottom);
                            break;
                    }
                }
                break;
            case 0x04:
                iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_cold);
                if (SwingMode == 0x01) {
                    tv_swing_sta.setText(R.string.zd_mode);
                }  else {
                    switch (level) {
                        case 1:
                            tv_swing_sta.setText(R.string.top);
                            break;
                        case 2:
                            tv_swing_sta.setText(R.string.middle);
                            break;
                        case 3:
                            tv_swing_sta.setText(R.string.bottom);
                            break;
                    }
                }
                break;
            case 0x05:
                iv_swing_icon.setBackgroundResource(R.drawable.wkq_sf_hot);
                if (SwingMode == 0x01) {
                    tv_swing_sta.setText(R.string.zd_mode);
                }  else {
                    switch (level) {
                        case 1:
                            tv_swing_sta.setText(R.string.top);
                            break;
                        case 2:
                            tv_swing_sta.setText(R.string.middle);
                            break;
                        case 3:
                            tv_swing_sta.setText(R.string.bottom);
                            break;
                    }
                }
                break;
        }

    }

    /**
     * Every button except back, confirm and the tips overlay edits `sta`, redraws it, then sends
     * it with control(). Mode, fan and swing changes are refused with a toast while the power pair
     * is 00.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("new log", "sta == " + sta);
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_ok:
                    // The test screen returns lid, brand and model with result code 1 to the
                    // caller. On a real device the same button opens the learning screen for this
                    // device and lid instead.
                    if (mode == MODE_TEST) {                //测试界面
                        Intent intent = new Intent();
                        intent.putExtra("lid", lid);
                        intent.putExtra("brand", brand);
                        intent.putExtra("model", brand_model);
                        setResult(1, intent);
                        finish();
                    } else {                                //具体设备
                        Intent intent = new Intent(HWKTControlActivity.this, HWKTLearnActivity.class);
                        intent.putExtra("dev_mac", dev_mac);
                        intent.putExtra("dev_port", dev_port);
                        intent.putExtra("dev_id", dev_id);
                        intent.putExtra("dev_mc", dev_mc);
                        intent.putExtra("lid", lid);
                        startActivity(intent);
                    }
                    break;
                case R.id.close:
                    // Toggles the power pair (00 <-> 01) and always marks the command type "01",
                    // whether the screen uses life or software commands.
                    if (Integer.valueOf(sta.substring(8, 10)) == 0) {            //切换开关状态
                        sta = sta.substring(0, 8) + "01" + sta.substring(10, 14);
                    } else {
                        sta = sta.substring(0, 8) + "00" + sta.substring(10, 14);
                    }
                    sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);              //改为手动
                    initLayout(sta);
                    control();
                    break;
                case R.id.cold_mode:
                    if (Integer.valueOf(sta.substring(8, 10)) == 0) {
                        toast(R.string.kt_no_start);
                    } else {
                        // Replaces both the type and the mode pairs: life commands send "01"+mode,
                        // software commands "02"+mode; here mode 02 is cooling.
                        if (Integer.valueOf(lid) > 10000) {
                            sta = sta.substring(0, 10) + "0102";            //制冷模式
                        } else {
                            sta = sta.substring(0, 10) + "0202";
                        }
                        initLayout(sta);
                        control();
                    }
                    break;
                case R.id.hot_mode:
                    if (Integer.valueOf(sta.substring(8, 10)) == 0) {
                        toast(R.string.kt_no_start);
                    } else {
                        if (Integer.valueOf(lid) > 10000) {
                            sta = sta.substring(0, 10) + "0105";            //制热模式
                        } else {
                            sta = sta.substring(0, 10) + "0205";
                        }
                        initLayout(sta);
                        control();
                    }
                    break;
                case R.id.wet_mode:
                    if (Integer.valueOf(sta.substring(8, 10)) == 0) {
                        toast(R.string.kt_no_start);
                    } else {
                        if (Integer.valueOf(lid) > 10000) {
                            sta = sta.substring(0, 10) + "0103";            //除湿模式
                        } else {
                            sta = sta.substring(0, 10) + "0203";
                        }
                        initLayout(sta);
                        control();
                    }
                    break;
                case R.id.zd_mode:
                    if (Integer.valueOf(sta.substring(8, 10)) == 0) {
                        toast(R.string.kt_no_start);
                    } else {
                        if (Integer.valueOf(lid) > 10000) {
                            sta = sta.substring(0, 10) + "0101";            //自动模式
                        } else {
                            sta = sta.substring(0, 10) + "0201";
                        }
                        initLayout(sta);
                        control();
                    }
                    break;
                case R.id.air_volume_set:
                    if (Integer.valueOf(sta.substring(8, 10)) == 0) {
                        toast(R.string.kt_no_start);
                    } else {
                        // Cycles fan level 01 -> 02 -> 03 -> 04 -> 01; any unexpected level
                        // restarts at 01 (auto).
                        switch (Integer.valueOf(sta.substring(2, 4))) {
                            //01 --自动，02 --X1，03 --X2，04 --X3，依次循环
                            case 0x01:
                                sta = sta.substring(0, 2) + "02" + sta.substring(4, 14);
                                break;
                            case 0x02:
                                sta = sta.substring(0, 2) + "03" + sta.substring(4, 14);
                                break;
                            case 0x03:
                                sta = sta.substring(0, 2) + "04" + sta.substring(4, 14);
                                break;
                            case 0x04:
                                sta = sta.substring(0, 2) + "01" + sta.substring(4, 14);
                                break;
                            default:                                        //切换为自动模式
                                sta = sta.substring(0, 2) + "01" + sta.substring(4, 14);
                                break;
                        }
                        // Fan changes use type "01" for life commands or "02" for software
                        // commands, keeping the current mode pair.
                        if (Integer.valueOf(lid) > 10000) {
                            sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);             //风速指令，默认手动模式(生活指令)
                        } else {
                            sta = sta.substring(0, 10) + "02" + sta.substring(12, 14);             //风速指令(软件指令 02)
                        }
                        initLayout(sta);
                        control();
                    }
                    break;
                case R.id.swing_mode:
                    if (Integer.valueOf(sta.substring(8, 10)) == 0) {
                        toast(R.string.kt_no_start);
                    } else {
                        // Swing cycles auto -> top -> middle -> bottom -> auto. Leaving auto
                        // writes level 01 with flag 00; reaching the end writes level 00 with flag
                        // 01, which keeps the rule enforced in initData.
                        if (Integer.valueOf(sta.substring(6, 8)) == 0x01) {     //01：自动摆风
                            sta = sta.substring(0,4) + "0100" + sta.substring(8,14);
                            if (Integer.valueOf(lid) > 10000) {
                                sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);             //默认手动模式
                            } else {
                                // Software commands use type 04 for a step between fixed swing
                                // positions and 05 (below) for returning to auto swing.
                                sta = sta.substring(0, 10) + "04" + sta.substring(12, 14);             //软件指令（04）
                            }
                        } else {
                            //01：上，02：中，03：下
                            switch (Integer.valueOf(sta.substring(4, 6))) {
                                case 0x01:
                                    sta = sta.substring(0,4) + "0200" + sta.substring(8,14);
                                    if (Integer.valueOf(lid) > 10000) {
                                        sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);             //默认手动模式
                                    } else {
                                        sta = sta.substring(0, 10) + "04" + sta.substring(12, 14);             //软件指令（04）
                                    }
                                    break;
                                case 0x02:
                                    sta = sta.substring(0,4) + "0300" + sta.substring(8,14);
                                    if (Integer.valueOf(lid) > 10000) {
                                        sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);             //默认手动模式
                                    } else {
                                        sta = sta.substring(0, 10) + "04" + sta.substring(12, 14);             //软件指令（04）
                                    }
                                    break;
                                case 0x03:
                                    sta = sta.substring(0,4) + "0001" + sta.substring(8,14);
                                    if (Integer.valueOf(lid) > 10000) {
                                        sta = sta.substring(0, 10) + "01" + sta.substring(12, 14);             //默认手动模式
                                    } else {
                                        sta = sta.substring(0, 10) + "05" + sta.substring(12, 14);             //软件指令（05）
                                    }
                                    break;
                            }
                        }
                        initLayout(sta);
                        control();
                    }
                    break;
                case R.id.rl_test_tips:             //关闭用户须知
                    rl_test_tips.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Builds the outgoing frame from `model` and the current fields and passes it to
     * SocketOperations.setDevSta; it reads `sta` as already updated by the caller.
     */
    public void control() {
        String lid_16 = "";
        String dev_id_str = "00000000" + dev_id;
        // Left-pads dev_id to 8 characters and keeps the last 8, e.g. "12" -> "00000012"; a longer
        // id keeps only its last 8 characters.
        dev_id_str = dev_id_str.substring(dev_id_str.length() - 8, dev_id_str.length());
        String kt_type = "0001";
        try {
            // A lid that is not numeric is swallowed by the empty catch, leaving lid_16 empty and
            // kt_type "0001", but the Integer.valueOf(lid) check further down would still throw
            // for it.
            int lid_int = Integer.valueOf(lid);
            // Four hex digits of lid: 10001 -> "2711" -> family 0003; 5 -> "0005" -> family 0001.
            // Values above 0xffff keep only their low four digits.
            lid_16 = "0000" + Integer.toHexString(lid_int);
            lid_16 = lid_16.substring(lid_16.length() - 4, lid_16.length());            //取最后四位
            if (lid_int > 10000) {       //生活指令的情况
                kt_type = "0003";
            } else {                    //软件指令的情况
                kt_type = "0001";
            }

        } catch (Exception e) {

        }
        String url = model.replace("[dev_mac]", dev_mac).replace("[kt_type]", kt_type).replace("[dev_id]", dev_id_str).replace("[lid]", lid_16);
        url = url.replace("[dev_sta]", sta);
        // dev_port is a decimal string turned into two hex digits, e.g. "3" -> "03", "20" -> "14";
        // values above 255 keep only the low byte.
        String port_str = "00" + Integer.toHexString(Integer.valueOf(dev_port));
        port_str = port_str.substring(port_str.length() - 2);                       //得到合适的端口号
        url = url.replace("[port]", port_str);
        Log.i("HWTest", "sta == " + sta);
        Log.i("HWTest", "url == " + url);
        //如果为生活指令界面，且未学习指令，则弹出提示
        if (Integer.valueOf(lid) > 10000 && !keyList.contains(sta) && !sta.substring(8, 10).equals("00")){     //按键未学习
            Toast.makeText(context, "未学习指令", Toast.LENGTH_SHORT).show();
        }
        SocketOperations.setDevSta(url);
    }


    /**
     * Fetches the learned-key list from the URL given to execute() and adds each entry's "key" to
     * keyList; the dialog blocks the screen until the request finishes.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Object> {

        /**
         * Built with the activity context, so the task must be created after onCreate has set
         * `context`.
         */
        private ProgressDialog pDialog = new ProgressDialog(context);

        public LoadDataTask() {
            this.pDialog.setTitle(R.string.loading);
            this.pDialog.setMessage(getString(R.string.loading_tips));
            this.pDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // Blocking call, allowed here because doInBackground runs off the main thread; an
                // IOException is only logged and leaves keyList as it was.
                String jsonString = OkHttpUtils.get().url(params[0]).build().execute().body().string();
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString, new String[]{"key", "key_name"}, "result");
                Log.i("HWTest", "list.size() == " + list.size());
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    // Appends without clearing, so every resume adds the server list again;
                    // control() only calls contains(), so repeated keys do not change its result.
                    keyList.add(map.get("key").toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            pDialog.dismiss();
        }
    }

    /**
     * Learned 14-character states for this lid, filled by LoadDataTask and matched as whole
     * strings against `sta` in control().
     */
    private List<String> keyList = new ArrayList<String>();

    //广播用于有信息上来时使得控制界面来更新
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConstantUtils.ACTION_NAME.PUSH_DEV_STA)) {          //实时获取设备的状态
                String dev_id = intent.getStringExtra("dev_id");
                String sta = intent.getStringExtra("sta");
                // Applies a pushed state only when it belongs to this dev_id and has the full 14
                // characters, so a partial push cannot break the substring reads in initLayout.
                if (HWKTControlActivity.this.dev_id.equals(dev_id) && sta != null && sta.length() == 14) {
                    HWKTControlActivity.this.sta = sta;
                    initLayout(sta);
                }
            } else if (action.equals(ConstantUtils.ACTION_NAME.GET_HW_YXBZ)) {
                // Flag "2" or a lid below 10000 hides the confirm button. Otherwise it becomes an
                // edit button that opens HWKTLearnActivity, since mode is not MODE_TEST when this
                // query is sent.
                if (intent.getStringExtra("data").equals("2") || Integer.valueOf(lid) < 10000){
                    btn_ok.setVisibility(View.GONE);
                }else {
                    btn_ok.setVisibility(View.VISIBLE);
                    btn_ok.setImageResource(R.drawable.edit_icon);      //修改为编辑图标
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, so the receiver no longer updates views after the
        // activity is gone.
        if (myBroadcastReceiver != null) {
            BroadcastUtils.unregisterReceiver(myBroadcastReceiver);
        }
    }
}
