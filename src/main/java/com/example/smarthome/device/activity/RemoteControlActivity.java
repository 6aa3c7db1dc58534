/*
 * Sets up the key pad from the learn layout, binds every key in KEY_IDS to keyListener, and asks
 * the gateway for this remote's review flag. Each onResume downloads the learned keys into keyMap
 * through LoadDataTask, and initLayout then draws each key as learned or not. isSetted reads the
 * same map, so a key can only be sent once a download has found it. A press sends the frame from
 * getModel and flashes the key for 300 ms through the handler, whose pending callbacks are dropped
 * in onDestroy. The number keyboard is an overlay that a tap outside its panel or the back key
 * closes.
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
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红外遥控器 (TV, set-top box, DVD, fan, purifier, projector) control screen. It shows the same
 * key pad as RemoteLearnActivity (activity_remote_learn, each key's tag is its server key id):
 * learned keys are drawn as learned, and pressing one sends the key through the gateway. The edit
 * button opens RemoteLearnActivity for this remote unless its codes were submitted for review
 * (flag "2"); the learned keys are reloaded whenever the screen comes back.
 */
public class RemoteControlActivity extends BaseActivity {

    /**
     * Key frame: the 0014 IR command with sta "0000" (a plain key press, as the scene editor's
     * RemoteBehaviorActivity stores it), the device id (8 digits), the code library id and the key
     * id padded with '*' to 20 characters.
     */
    private static final String KEY_MODEL = "011af10102[dev_mac]0320[dev_port]040014[sta][dev_id][lid][hw_key]";

    /** Every key of the pad, custom keys and the number keyboard included. */
    private static final int[] KEY_IDS = new int[]{
            R.id.learn_switch, R.id.learn_home, R.id.learn_menu, R.id.learn_back,
            R.id.learn_vol_add, R.id.learn_vol_sub, R.id.learn_up, R.id.learn_down,
            R.id.learn_left, R.id.learn_right, R.id.learn_ok,
            R.id.learn_btn_1, R.id.learn_btn_2, R.id.learn_btn_3, R.id.learn_btn_4, R.id.learn_btn_5,
            R.id.learn_num_0, R.id.learn_num_1, R.id.learn_num_2, R.id.learn_num_3, R.id.learn_num_4,
            R.id.learn_num_5, R.id.learn_num_6, R.id.learn_num_7, R.id.learn_num_8, R.id.learn_num_9,
            R.id.learn_num_channel, R.id.learn_num_vedio};

    /**
     * Device identity from the intent; dev_port must be a decimal number, because getModel
     * converts it to hex.
     */
    private String dev_mac;
    private String dev_port;
    private String dev_id;
    private String dev_mc;
    private String dev_type;
    /**
     * Code library id; it goes into every key frame and chooses how onResume builds the download
     * URL.
     */
    private String lid;

    /** key id -> key name, as api_sel_user_code returns them. */
    private Map<String, String> keyMap;

    private TextView name;
    private ImageView btn_back;
    private ImageView btn_ok;
    private TextView learn_btn_num;
    private RelativeLayout rl_num_keyboard;

    /**
     * Runs the delayed redraw after a key press on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_learn);

        Intent intent = getIntent();
        dev_mac = intent.getStringExtra("dev_mac");
        dev_port = intent.getStringExtra("dev_port");
        dev_id = intent.getStringExtra("dev_id");
        dev_mc = intent.getStringExtra("dev_mc");
        dev_type = intent.getStringExtra("dev_type");
        lid = intent.getStringExtra("lid");
        // A missing or empty lid is replaced, so getModel and onResume always get an
        // eight-character library id.
        if (lid == null || lid.equals("")) {
            lid = "00000000";
        }
        keyMap = new HashMap<String, String>();

        name = (TextView) findViewById(R.id.name);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        learn_btn_num = (TextView) findViewById(R.id.learn_btn_num);
        rl_num_keyboard = (RelativeLayout) findViewById(R.id.rl_num_keyboard);

        name.setText(dev_mc);
        // The learn layout's confirm button is reused as the edit button, with its icon and label
        // changed.
        btn_ok.setImageResource(R.drawable.edit_icon);
        ((TextView) findViewById(R.id.tv_ok_label)).setText(R.string.device_edit);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(keyListener);
        }
        btn_back.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        learn_btn_num.setOnClickListener(listener);
        rl_num_keyboard.setOnClickListener(listener);
        // Taps on the keyboard's own panel must not close it.
        findViewById(R.id.rl_num_keyboard_bg).setOnClickListener(listener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.ACTION_NAME.GET_HW_YXBZ);
        BroadcastUtils.registerReceiver(yxbzReceiver, filter);
        // Asks for the review flag. The answer arrives as a GET_HW_YXBZ broadcast for
        // yxbzReceiver, and until then the edit button keeps its layout visibility.
        SocketOperations.getYXBZ(lid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so keys learned or deleted in RemoteLearnActivity
        // show without a restart. A new task is created each time because an AsyncTask runs only
        // once.
        String url = HttpInterfaces.api_sel_user_code.replace("[type]", dev_type);
        // A lid of "00000000" means the keys were learned for this device alone, under its id.
        if (lid.equals("00000000")) {
            url = url.replace("[lid]", dev_id);
        } else {
            url = url.replace("[lid]", lid);
        }
        new LoadDataTask().execute(url);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_ok:
                    Intent intent = new Intent(RemoteControlActivity.this, RemoteLearnActivity.class);
                    intent.putExtra("dev_mac", dev_mac);
                    intent.putExtra("dev_port", dev_port);
                    intent.putExtra("dev_id", dev_id);
                    intent.putExtra("dev_type", dev_type);
                    intent.putExtra("dev_mc", dev_mc);
                    intent.putExtra("lid", lid);
                    startActivity(intent);
                    break;
                case R.id.learn_btn_num:
                    // The number button opens the overlay, and a tap on the area outside the panel
                    // closes it.
                    rl_num_keyboard.setVisibility(View.VISIBLE);
                    break;
                case R.id.rl_num_keyboard:
                    rl_num_keyboard.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A learned key flashes and is sent; an unlearned one only gets a toast, since there is no
     * code to send.
     */
    private View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // isSetted needs the downloaded keyMap, so before the first load finishes every key
            // counts as not learned.
            if (!isSetted(v)) {
                toast(R.string.button_not_learn);
                return;
            }
            setIcon(v, 2);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 300 ms the key is redrawn from the map as it is at that moment, so a
                    // reload in between shows the key's new state.
                    setIcon(v, isSetted(v) ? 3 : 1);
                }
            }, 300);
            // The key's tag is its server key id and becomes the last field of the frame.
            SocketOperations.setDevSta(getModel(dev_mac, dev_port, dev_id, lid, v.getTag().toString()));
        }
    };

    /** The frame that presses one learned key of an IR remote. */
    static String getModel(String dev_mac, String dev_port, String dev_id, String lid, String key) {
        // For example, port "26" becomes "1a" and port "3" becomes "03". A dev_id of "123" becomes
        // "00000123", and key "12" becomes "12" followed by 18 asterisks. Longer values keep only
        // their last two hex digits, their last eight id characters, or their first 20 key
        // characters.
        String port_str = "00" + Integer.toHexString(Integer.valueOf(dev_port));
        port_str = port_str.substring(port_str.length() - 2);
        String dev_id_8 = "00000000" + dev_id;
        dev_id_8 = dev_id_8.substring(dev_id_8.length() - 8);
        String str = KEY_MODEL.replace("[dev_mac]", dev_mac).replace("[dev_port]", port_str);
        str = str.replace("[sta]", "0000").replace("[dev_id]", dev_id_8).replace("[lid]", lid);
        return str.replace("[hw_key]", (key + "********************").substring(0, 20));
    }

    private boolean isSetted(View v) {
        // A key without a tag never counts as learned.
        return v.getTag() != null && keyMap.containsKey(v.getTag().toString());
    }

    /**
     * Called after every successful download; it redraws all keys, including the labels of the
     * custom keys.
     */
    private void initLayout() {
        for (int id : KEY_IDS) {
            View v = findViewById(id);
            setIcon(v, isSetted(v) ? 3 : 1);
        }
    }

    /**
     * icon: 1 not learned, 2 pressed, 3 learned; the drawable is the key's name plus the state,
     * e.g. "learn_up_3", as on the learn screen.
     */
    private void setIcon(View v, int icon) {
        String res_name;
        switch (v.getId()) {
            case R.id.learn_switch:
                res_name = "learn_switch_";
                break;
            case R.id.learn_home:
                res_name = "learn_home_";
                break;
            case R.id.learn_menu:
                res_name = "learn_menu_";
                break;
            case R.id.learn_back:
                res_name = "learn_back_";
                break;
            case R.id.learn_vol_add:
                res_name = "learn_vol_add_";
                break;
            case R.id.learn_vol_sub:
                res_name = "learn_vol_sub_";
                break;
            case R.id.learn_up:
                res_name = "learn_up_";
                break;
            case R.id.learn_down:
                res_name = "learn_down_";
                break;
            case R.id.learn_left:
                res_name = "learn_left_";
                break;
            case R.id.learn_right:
                res_name = "learn_right_";
                break;
            case R.id.learn_ok:
                res_name = "learn_ok_";
                break;
            case R.id.learn_btn_1:
            case R.id.learn_btn_2:
            case R.id.learn_btn_3:
            case R.id.learn_btn_4:
            case R.id.learn_btn_5:
                res_name = "learn_btn_bg_";
                // A custom key shows its learned name or the default label. keyMap holds the text
                // "null" when an entry's key_name was null.
                setTextColor((TextView) v, icon);
                String key_name = keyMap.get(String.valueOf(v.getTag()));
                ((TextView) v).setText(key_name == null ? getString(R.string.button_custom) : key_name);
                break;
            default:
                // Every other key in KEY_IDS is a number-keyboard key and shares the number
                // background.
                res_name = "learn_num_bg_";
                setTextColor((TextView) v, icon);
                break;
        }
        // The drawable is looked up by name, e.g. "learn_btn_bg_2" for a pressed custom key.
        int res = getResources().getIdentifier(res_name + icon, "drawable", getPackageName());
        v.setBackgroundResource(res);
    }

    private void setTextColor(TextView v, int icon) {
        switch (icon) {
            case 1:
                // Grey when not learned, white while pressed, dark when learned; any other icon
                // value leaves the color unchanged.
                v.setTextColor(Color.parseColor("#565656"));
                break;
            case 2:
                v.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 3:
                v.setTextColor(Color.parseColor("#333333"));
                break;
            default:
                break;
        }
    }

    /**
     * Codes submitted for review (flag "2") can no longer be changed, so the edit button goes.
     */
    private BroadcastReceiver yxbzReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConstantUtils.ACTION_NAME.GET_HW_YXBZ.equals(intent.getAction())) {
                if ("2".equals(intent.getStringExtra("data"))) {
                    btn_ok.setVisibility(View.GONE);
                } else {
                    btn_ok.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open number keyboard first, and only leaves the screen once the keyboard
        // is hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK && rl_num_keyboard.getVisibility() == View.VISIBLE) {
            rl_num_keyboard.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class LoadDataTask extends AsyncTask<String, Integer, Map<String, String>> {

        private ProgressDialog pDialog;

        public LoadDataTask() {
            pDialog = new ProgressDialog(RemoteControlActivity.this);
            pDialog.setTitle(R.string.loading);
            pDialog.setMessage(getString(R.string.loading_tips));
            pDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            try {
                String json = OkHttpUtils.get().url(params[0]).build().execute().body().string();
                // Reads the "result" array, keeping only "key" and "key_name" of each entry;
                // entries without a key are dropped.
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(json, new String[]{"key", "key_name"}, "result");
                Map<String, String> keys = new HashMap<String, String>();
                for (Map<String, Object> map : list) {
                    if (map.get("key") != null) {
                        keys.put(map.get("key").toString(), String.valueOf(map.get("key_name")));
                    }
                }
                return keys;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            // The map is replaced on the UI thread, so keys deleted on the learn screen go too.
            if (result != null) {
                keyMap = result;
                initLayout();
            }
            // The dialog is dismissed only while the activity is not finishing.
            if (!isFinishing()) {
                pDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending flash redraw, so it cannot touch the pad after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        BroadcastUtils.unregisterReceiver(yxbzReceiver);
    }
}
