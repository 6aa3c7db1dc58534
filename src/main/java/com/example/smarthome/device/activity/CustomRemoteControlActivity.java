/*
 * Shows the keys a user has taught one infrared remote and sends, learns or deletes them through
 * the socket and HTTP. onCreate fetches the stored keys once into keyList, which every adapter
 * shares, so changing the list and calling notifyDataSetChanged is how the grid updates. A learn
 * sends the learn frame and sets waitting and learnKey. The HW_LEARN_CODE broadcast then hands the
 * code to saveCode, which uploads it on a worker thread and hands back to endLearn on the UI
 * thread. Deletes follow the same worker-then-UI-thread path, and the receiver lives from onCreate
 * to onDestroy.
 */
package com.example.smarthome.device.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.adapter.CustomButtonAdapter;
import com.example.smarthome.device.entity.HWKeyCode;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 自定义红外遥控 (HW_ZDY): a grid of the keys the user has taught. In use mode a tap sends the key;
 * the edit button switches to learn mode, where the trailing "添加按钮" cell adds a named key and
 * learns it from the real remote, a tap on a key learns it again and a long press deletes it.
 * Key ids are "hw_zdy_N" (N from 0), which HWKeyCode orders by N.
 */
public class CustomRemoteControlActivity extends BaseActivity {

    /**
     * Only the [dev_mac] placeholder is replaced; the rest of the frame is sent exactly as
     * written.
     */
    private static final String LEARN_MODEL = "011af10102[dev_mac]0323010400020100";
    /**
     * Followed by the number nextKeyNumber returns, so ids read hw_zdy_0, hw_zdy_1 and so on.
     */
    private static final String KEY_PREFIX = "hw_zdy_";

    private String dev_mac;
    private String dev_port;
    private String dev_id;
    private String dev_mc;
    private String dev_type;
    /**
     * Falls back to "00000000" when the intent has none; send frames use this lid, while every
     * HTTP call uses code_lid.
     */
    private String lid;
    /** The lid the codes are stored under: the device id when the remote has no code library. */
    private String code_lid;

    /**
     * Shared by reference with each adapter. The item click treats position keyList.size() as the
     * add cell, so the grid has one cell beyond the list.
     */
    private List<HWKeyCode> keyList = new ArrayList<HWKeyCode>();
    private CustomButtonAdapter adapter;
    private boolean learnMode = false;

    /**
     * Set only by startLearn and cleared only by endLearn. While true it blocks mode switching,
     * other learns, deletes and the back-to-use shortcut, and it is the only time the receiver
     * accepts codes.
     */
    private boolean waitting = false;
    /**
     * The key a code is awaited for; saveCode compares against it to drop results for a learn that
     * has since ended.
     */
    private HWKeyCode learnKey;

    private ImageView btn_back;
    private ImageView btn_ok;
    private TextView name;
    private TextView tv_learn_tips;
    private TextView tv_ok_label;
    private GridView gv_button;
    private RelativeLayout rl_cancle_learn_tips;
    private TextView btn_cancle_learn;

    private EditDialog editDialog;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_remote_control);

        Intent intent = getIntent();
        dev_mac = intent.getStringExtra("dev_mac");
        dev_port = intent.getStringExtra("dev_port");
        dev_id = intent.getStringExtra("dev_id");
        dev_mc = intent.getStringExtra("dev_mc");
        dev_type = intent.getStringExtra("dev_type");
        lid = intent.getStringExtra("lid");
        if (lid == null || lid.equals("")) {
            lid = "00000000";
        }
        // Example: with lid "00000000" and dev_id "123", codes are read and written under "123";
        // any other lid is used as given.
        code_lid = lid.equals("00000000") ? dev_id : lid;

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        name = (TextView) findViewById(R.id.name);
        tv_learn_tips = (TextView) findViewById(R.id.tv_learn_tips);
        tv_ok_label = (TextView) findViewById(R.id.tv_ok_label);
        gv_button = (GridView) findViewById(R.id.gv_button);
        rl_cancle_learn_tips = (RelativeLayout) findViewById(R.id.rl_cancle_learn_tips);
        btn_cancle_learn = (TextView) findViewById(R.id.btn_cancle_learn);

        name.setText(dev_mc);
        btn_back.setOnClickListener(clickListener);
        btn_ok.setOnClickListener(clickListener);
        btn_cancle_learn.setOnClickListener(clickListener);
        // The learning overlay swallows taps so no other key starts meanwhile.
        rl_cancle_learn_tips.setOnClickListener(clickListener);
        gv_button.setOnItemClickListener(itemClickListener);
        gv_button.setOnItemLongClickListener(itemLongClickListener);
        // Builds the first adapter in use mode while keyList is still empty; LoadDataTask fills it
        // later.
        setLearnMode(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.ACTION_NAME.HW_LEARN_CODE);
        // Paired with the unregister in onDestroy.
        BroadcastUtils.registerReceiver(learnReceiver, filter);

        // Runs once per screen; the [type] and [lid] placeholders are filled from the intent.
        new LoadDataTask().execute(HttpInterfaces.api_sel_user_code.replace("[type]", dev_type)
                .replace("[lid]", code_lid));
    }

    /**
     * A new adapter is built on each switch because the learn flag is a constructor argument; it
     * is given the same keyList, so the keys are not reloaded.
     */
    private void setLearnMode(boolean learn) {
        learnMode = learn;
        btn_ok.setImageResource(learn ? R.drawable.save_icon : R.drawable.edit_icon);
        tv_ok_label.setText(learn ? R.string.save : R.string.device_edit);
        tv_learn_tips.setVisibility(learn ? View.VISIBLE : View.GONE);
        adapter = new CustomButtonAdapter(this, keyList, learn);
        gv_button.setAdapter(adapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_ok:
                    // Switching is refused during a learn, so a learn ends only through a code, a
                    // failed reply or the cancel button.
                    if (waitting) {
                        toast(R.string.have_button_learning);
                        break;
                    }
                    setLearnMode(!learnMode);
                    break;
                case R.id.btn_cancle_learn:
                    // Only local state is cleared; a code arriving later is dropped.
                    endLearn(false);
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Use mode: the key must already have a code, and its frame is sent without waiting
            // for any reply.
            if (!learnMode) {
                final HWKeyCode key = keyList.get(position);
                if (!key.isLearn()) {
                    toast(R.string.button_not_learn);
                    return;
                }
                // Highlights the tapped key for 300 ms as press feedback; the reset is posted on
                // handler so onDestroy can drop it.
                adapter.setSelectKey(key.getKey());
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSelectKey("");
                        adapter.notifyDataSetChanged();
                    }
                }, 300);
                // The frame is built with the intent's lid, not code_lid.
                SocketOperations.setDevSta(RemoteControlActivity.getModel(dev_mac, dev_port, dev_id, lid, key.getKey()));
                return;
            }
            if (waitting) {
                toast(R.string.have_button_learning);
                return;
            }
            // The trailing add cell asks for a name first. Any other cell re-learns that key,
            // which keeps its learned flag, so a failed re-learn does not remove it.
            if (position == keyList.size()) {
                showNameDialog();
            } else {
                startLearn(keyList.get(position));
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning false for use mode, a pending learn or the add cell leaves the long press
            // unhandled.
            if (!learnMode || waitting || position >= keyList.size()) {
                return false;
            }
            final HWKeyCode key = keyList.get(position);
            new StaDialog.Builder(CustomRemoteControlActivity.this).setTitle(R.string.delete_button_tips)
                    .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing is removed locally until the server reports success.
                            deleteKey(key);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
            return true;
        }
    };

    /**
     * A new key needs a name (at most 4 characters) before it is learned.
     */
    private void showNameDialog() {
        final EditText et = new EditText(this);
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16);
        et.setHint(R.string.input_keyname_tips);
        // The builder's setMaxInput(4) limits the name length.
        editDialog = new EditDialog.Builder(this).setTitle(R.string.input_keyname).setEditText(et).setMaxInput(4)
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editDialog.dismiss();
                    }
                }).setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString().trim();
                        // Blank or whitespace-only input returns before dismiss is called.
                        if (text.equals("")) {
                            toast(R.string.you_have_not_entered_any_content);
                            return;
                        }
                        editDialog.dismiss();
                        // The key is added unlearned before learning starts, so endLearn(false)
                        // removes it again if no code is saved.
                        HWKeyCode key = new HWKeyCode(KEY_PREFIX + nextKeyNumber(), text, false);
                        keyList.add(key);
                        startLearn(key);
                    }
                }).create();
        editDialog.show();
    }

    /**
     * One past the highest key number in use; HWKeyCode's xh is that number plus one.
     */
    private int nextKeyNumber() {
        // Example: with hw_zdy_0 and hw_zdy_2 (xh 1 and 3), next is 3, giving hw_zdy_3. An empty
        // list gives 0, giving hw_zdy_0.
        int next = 0;
        for (HWKeyCode key : keyList) {
            if (key.getXh() > next) {
                next = key.getXh();
            }
        }
        return next;
    }

    /**
     * Only one learn is pending at a time; the frame carries just the MAC, so an incoming code is
     * matched to learnKey, not to a key id.
     */
    private void startLearn(HWKeyCode key) {
        learnKey = key;
        waitting = true;
        adapter.setSelectKey(key.getKey());
        adapter.notifyDataSetChanged();
        rl_cancle_learn_tips.setVisibility(View.VISIBLE);
        SocketOperations.setDevSta(LEARN_MODEL.replace("[dev_mac]", dev_mac));
    }

    /**
     * Ends the pending learn. A key added for it that never got a code is taken out again.
     */
    private void endLearn(boolean learned) {
        waitting = false;
        rl_cancle_learn_tips.setVisibility(View.GONE);
        // learnKey is null if nothing was pending, and then only the overlay and highlight are
        // reset.
        if (learnKey != null) {
            if (learned) {
                learnKey.setLearn(true);
            } else if (!learnKey.isLearn()) {
                // A key that already had a code keeps it when a re-learn fails or is cancelled.
                keyList.remove(learnKey);
            }
        }
        learnKey = null;
        adapter.setSelectKey("");
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver learnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Codes that arrive while no learn is pending are ignored.
            if (!ConstantUtils.ACTION_NAME.HW_LEARN_CODE.equals(intent.getAction()) || !waitting) {
                return;
            }
            final String msg = intent.getStringExtra("msg");
            // A non-zero retcode leaves the learn pending; the user can still cancel it.
            if (!"0".equals(JsonUtils.jsonStringToString(msg, "retcode"))) {
                return;
            }
            String data = JsonUtils.jsonStringToString(msg, "data");
            String m = JsonUtils.jsonStringToString(data, "m");
            final String s = JsonUtils.jsonStringToString(data, "s");
            if (s == null || s.equals("0000")) {
                toast(getString(R.string.falied_to_get_code) + msg);
                endLearn(false);
                return;
            }
            // A code from another repeater is not for this remote.
            if (!dev_mac.equals(m)) {
                return;
            }
            // waitting stays set until the upload result comes back on the UI thread.
            saveCode(learnKey, s);
        }
    };

    private void saveCode(final HWKeyCode key, final String code) {
        // Keys that already have a code are updated and new ones inserted. Only the key name is
        // URL-encoded; the code and key id go into the URL as they are.
        String url = key.isLearn() ? HttpInterfaces.api_upd_user_code : HttpInterfaces.api_ins_user_code;
        final String url_temp = url.replace("[type]", dev_type).replace("[lid]", code_lid)
                .replace("[key]", key.getKey()).replace("[code]", code).replace("[key_name]", Uri.encode(key.getKey_name()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    // This blocking call runs on a plain thread. An IOException leaves json null,
                    // and ok is still computed from it.
                    json = OkHttpUtils.get().url(url_temp).build().execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean ok = "success".equals(JsonUtils.jsonStringToString(json, "result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the learn was cancelled or replaced meanwhile, the result is ignored
                        // even though the server may already hold the code.
                        if (key != learnKey) {
                            return;
                        }
                        if (!ok) {
                            toast(R.string.learn_falied);
                        }
                        // Success marks the key learned; failure removes a key that never had a
                        // code.
                        endLearn(ok);
                    }
                });
            }
        }).start();
    }

    private void deleteKey(final HWKeyCode key) {
        // Deletes by key id under code_lid, the same place the codes were stored.
        final String url = HttpInterfaces.api_del_user_code.replace("[type]", dev_type).replace("[lid]", code_lid)
                .replace("[key]", key.getKey());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = OkHttpUtils.get().url(url).build().execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean ok = "success".equals(JsonUtils.jsonStringToString(json, "result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            keyList.remove(key);
                            adapter.notifyDataSetChanged();
                        } else {
                            toast(R.string.falied_to_delete_code);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in learn mode returns to use mode first. During a learn, or in use mode, it keeps
        // its normal behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && learnMode && !waitting) {
            setLearnMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class LoadDataTask extends AsyncTask<String, Integer, List<HWKeyCode>> {

        private ProgressDialog pDialog;

        public LoadDataTask() {
            pDialog = new ProgressDialog(CustomRemoteControlActivity.this);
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
        protected List<HWKeyCode> doInBackground(String... params) {
            try {
                String json = OkHttpUtils.get().url(params[0]).build().execute().body().string();
                // Only "key" and "key_name" are read from the "result" array. Entries without a
                // key are skipped, and a missing name becomes the text "null" through
                // String.valueOf.
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(json, new String[]{"key", "key_name"}, "result");
                List<HWKeyCode> keys = new ArrayList<HWKeyCode>();
                for (Map<String, Object> map : list) {
                    if (map.get("key") != null) {
                        keys.add(new HWKeyCode(map.get("key").toString(), String.valueOf(map.get("key_name")), true));
                    }
                }
                // Uses HWKeyCode's ordering by N, so hw_zdy_10 comes after hw_zdy_2.
                Collections.sort(keys);
                return keys;
            } catch (IOException e) {
                e.printStackTrace();
                // Null means the load failed; onPostExecute then keeps the current list.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HWKeyCode> result) {
            super.onPostExecute(result);
            // The list is refilled in place so the adapter, which holds the same list, sees the
            // change.
            if (result != null) {
                keyList.clear();
                keyList.addAll(result);
                adapter.notifyDataSetChanged();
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
        // Drops any pending highlight reset so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        BroadcastUtils.unregisterReceiver(learnReceiver);
    }
}
