/*
 * Screen for teaching a remote's buttons to one device: each button on the layout can be given a
 * code that the device captures, and the result is stored on a server under the view's tag. On
 * start, LoadDataTask fetches the keys already stored and fills keyMap, and initLayout paints
 * every button as learned or not learned. Tapping a button sends the learn command over
 * SocketOperations. remoteLearnReceiver then gets the captured code as a broadcast and uploads it
 * with an insert or update request. The click listener, the name dialog and the receiver share
 * waitting, learn_id and learn_key_name, so only one button can be learned at a time.
 */
package com.example.smarthome.device.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteLearnActivity extends BaseActivity {

    /**
     * Learn command template. Every path that starts learning swaps the "[dev_mac]" placeholder
     * for dev_mac and sends the rest of the string unchanged through SocketOperations.setDevSta.
     */
    private static final String LEARN_MODEL = "011af10102[dev_mac]0323010400020100";

    /**
     * Read from the launching intent in onCreate. The receiver also compares incoming codes' "m"
     * field against dev_mac, so codes reported for other devices are not uploaded.
     */
    private String dev_mac;
    private String dev_port;
    private String dev_id;
    private String dev_mc;
    private String dev_type;
    /**
     * Passed unchanged to SocketOperations.setYXBZ when the user confirms the submit dialog; also
     * decides code_lid in onCreate.
     */
    private String lid;
    /** The lid the codes are stored under: the device id when the remote has no code library. */
    private String code_lid;

    /**
     * View tag to key name for every button that has a stored code. isSetted checks membership
     * here, so this map alone decides whether a button is drawn and treated as learned.
     * LoadDataTask fills it, a successful insert, update or rename puts into it, and a successful
     * delete removes from it.
     */
    private Map<String, String> keyMap;

    /**
     * Set to true when a learn command is sent. It is cleared by the receiver's outcome or by the
     * cancel button. While it is true, the click listener refuses to start learning any other
     * button.
     */
    private boolean waitting = false;

    /**
     * View id of the button being learned, edited or deleted. Background threads and the receiver
     * look the view up again with findViewById(learn_id) instead of holding a View, so the id must
     * stay put while a learn is pending; the waitting check keeps new taps from replacing it.
     */
    private int learn_id;
    private String learn_key;
    /**
     * Name uploaded with a learned code. For fixed buttons it comes from getKeyName; for custom
     * buttons it comes from the name dialog, or from the stored name when re-learning.
     */
    private String learn_key_name;

    private TextView name;

    private ImageView learn_switch;
    private ImageView learn_home;
    private ImageView learn_menu;

    private ImageView learn_back;
    private ImageView learn_vol_add;
    private ImageView learn_vol_sub;

    private ImageView learn_up;
    private ImageView learn_down;
    private ImageView learn_left;
    private ImageView learn_right;
    private ImageView learn_ok;

    private TextView learn_btn_1;
    private TextView learn_btn_2;
    private TextView learn_btn_3;
    private TextView learn_btn_4;
    private TextView learn_btn_5;

    private TextView learn_num_1;
    private TextView learn_num_2;
    private TextView learn_num_3;
    private TextView learn_num_4;
    private TextView learn_num_5;
    private TextView learn_num_6;
    private TextView learn_num_7;
    private TextView learn_num_8;
    private TextView learn_num_9;

    private TextView learn_num_0;
    private TextView learn_num_channel;
    private TextView learn_num_vedio;

    private ImageView btn_back;
    private ImageView btn_ok;
    private TextView btn_cancle_learn;

    private TextView learn_btn_num;

    private RelativeLayout rl_learn_tips;
    private RelativeLayout rl_edit_custom;
    private RelativeLayout rl_num_keyboard_bg;
    private RelativeLayout rl_cancle_learn_tips;
    private LinearLayout btn_learn_custon;
    private LinearLayout btn_edit_custom;
    private LinearLayout btn_delete_custom;

    private RelativeLayout rl_num_keyboard;

    private LinearLayout ll_edit_custom;

    private EditDialog editDialog;

    /**
     * The 28 learnable buttons (11 fixed, 5 custom, 12 on the number pad) that initLayout
     * repaints. learn_btn_num opens the number pad and is not in the list.
     */
    private List<View> buttom_list;

    /**
     * One listener for every button and overlay, dispatched on view id; any id without its own
     * case falls into default and starts learning.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // Opens the number pad overlay; tapping its background or pressing back hides it
                // again.
                case R.id.learn_btn_num: //是要点开数字键盘
                    rl_num_keyboard.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_back:
                    finish();
                    break;
                // After confirmation, the request goes out with lid rather than code_lid. Success
                // is reported later by a SET_HW_YXBZ broadcast that the receiver turns into a
                // toast.
                case R.id.btn_ok: //examine
                    //弹框确定提交审核？
                    StaDialog.Builder mBuilder = new StaDialog.Builder(RemoteLearnActivity.this);
                    mBuilder.setTitle(R.string.to_examine_tips).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SocketOperations.setYXBZ(lid);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();

                    break;
                // Tapping the tips overlay hides it; onKeyDown does the same for back.
                case R.id.rl_learn_tips:
                    rl_learn_tips.setVisibility(View.GONE);
                    break;
                case R.id.rl_edit_custom:
                    rl_edit_custom.setVisibility(View.GONE);
                    break;
                // Rename mode (learn=false) pre-fills the current name and only updates the name
                // on the server, with no new learn.
                case R.id.btn_edit_custom:
                    rl_edit_custom.setVisibility(View.GONE);
                    initNameDialog(learn_key_name, false);
                    editDialog.show();
                    break;
                // Re-learn of a custom button that already has a code. learn_key_name keeps the
                // stored name set when the edit menu opened. Because the tag is still in keyMap,
                // the receiver will use the update URL rather than insert.
                case R.id.btn_learn_custom:
                    rl_edit_custom.setVisibility(View.GONE);
                    waitting = true;
                    rl_cancle_learn_tips.setVisibility(View.VISIBLE);
                    final View view = findViewById(learn_id);

                    setIcon(view, 2);

                    // No name dialog is shown on this path, so learning starts at once with the
                    // existing name.
                    String mSend = LEARN_MODEL.replace("[dev_mac]", dev_mac);

                    SocketOperations.setDevSta(mSend);


                    break;
                // Only local state is reset here; nothing is sent to the device. A code that
                // arrives afterwards reaches the receiver with waitting false and is just logged.
                case R.id.btn_cancle_learn:
                    rl_cancle_learn_tips.setVisibility(View.GONE);
                    waitting = false;
                    View view1 = findViewById(learn_id);
                    // Puts back the icon the button had before learning: state 3 if a code is
                    // stored, otherwise 1.
                    if (isSetted(view1)) {
                        setIcon(view1, 3);
                    } else {
                        setIcon(view1, 1);
                    }
                    break;
                // Custom buttons first need a name. A learned one opens the edit menu (rename,
                // re-learn, delete). An unlearned one opens the name dialog in learn mode, and
                // learning starts once a non-empty name is confirmed.
                case R.id.learn_btn_1:
                case R.id.learn_btn_2:
                case R.id.learn_btn_3:
                case R.id.learn_btn_4:
                case R.id.learn_btn_5:
                    if (waitting) {
                        toast(R.string.have_button_learning);
                        break;
                    }

                    learn_id = v.getId();
                    learn_key = (String) v.getTag();
                    if (isSetted(v)) {
                        learn_key_name = getKeyName(v);
                        rl_edit_custom.setVisibility(View.VISIBLE);
                    } else {
                        initNameDialog("", true);
                        editDialog.show();
                    }

                    break;
                case R.id.rl_num_keyboard:
                    rl_num_keyboard.setVisibility(View.GONE);
                    break;
                // Delete asks for confirmation first. The request runs on a worker thread because
                // OkHttp's execute() blocks, and every UI change is posted back with
                // runOnUiThread.
                case R.id.btn_delete_custom:
                    rl_edit_custom.setVisibility(View.GONE);
                    StaDialog.Builder mDialogBuilder = new StaDialog.Builder(RemoteLearnActivity.this);
                    mDialogBuilder.setTitle(R.string.delete_button_tips).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read when the user confirms, so the key is taken from whatever
                            // button learn_id names at that moment.
                            final View v = findViewById(learn_id);

                            String url = HttpInterfaces.api_del_user_code.replace("[type]", dev_type);
                            url = url.replace("[lid]", code_lid);
                            url = url.replace("[key]", v.getTag().toString());

                            final String url_temp = url;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    String json = null;
                                    try {
                                        json = OkHttpUtils.get().url(url_temp).build().execute().body().string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    String result = JsonUtils.jsonStringToString(json, "result");
                                    if (result != null && result.equals("success")) //"success"
                                    {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Removing the tag makes isSetted false. initLayout
                                                // then repaints every button, and the deleted custom
                                                // button's text falls back to the default custom
                                                // label.
                                                keyMap.remove(v.getTag());
                                                initLayout();
                                            }
                                        });


                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toast(getString(R.string.falied_to_delete_code));
                                            }
                                        });

                                    }
                                }
                            }).start();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                    break;
                // These overlay parts take the click but do nothing. Without their cases, the
                // default branch would treat them as remote buttons and start learning.
                case R.id.rl_cancle_learn_tips:
                    //取消自定义学习的弹框
                    break;
                case R.id.ll_cancle_learn_tips:
                    //取消自定义学习的弹框
                    break;
                case R.id.ll_edit_custom:
                    //弹框
                    break;
                case R.id.rl_num_keyboard_bg:
                    break;
                // Fixed and number-pad buttons learn with no dialog. For example, tapping learn_up
                // sets learn_id to R.id.learn_up, takes its name from getKeyName, shows icon state
                // 2 and sends the learn command.
                default: {
                    //其他遥控按键直接开始学习
                    if (waitting) {
                        toast(R.string.have_button_learning);
                        break;
                    }
                    rl_cancle_learn_tips.setVisibility(View.VISIBLE);
                    waitting = true;
                    learn_id = v.getId();
                    learn_key = (String) v.getTag();
                    learn_key_name = getKeyName(v);
                    setIcon(v, 2);

                    String mLearnSend = LEARN_MODEL.replace("[dev_mac]", dev_mac);
                    SocketOperations.setDevSta(mLearnSend);

                    break;
                }
            }
        }
    };

    /**
     * Handles two broadcasts: the captured-code report from the device, and the confirmation of
     * the submit request. It runs on the main thread, so the no-code branch can touch views
     * directly, while the upload goes to a worker thread.
     */
    private BroadcastReceiver remoteLearnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantUtils.ACTION_NAME.HW_LEARN_CODE)) // HW learn code
            {
                final String receivedString = intent.getStringExtra("msg");
                // Only retcode "0" replies are processed. The nested "data" JSON carries the
                // device's mac in "m" and the captured code in "s".
                if (JsonUtils.jsonStringToString(receivedString, "retcode").equals("0")) {
                    if (waitting) {
                        final String data = JsonUtils.jsonStringToString(receivedString, "data");
                        String m = JsonUtils.jsonStringToString(data, "m");
                        final String s = JsonUtils.jsonStringToString(data, "s");

                        if (!s.equals("0000")) //code received
                        {
                            // A code reported for another device is ignored. waitting stays true,
                            // the cancel tip stays visible, and the user can wait for another
                            // report or cancel.
                            if (m.equals(dev_mac)) {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Insert or update is chosen by whether the button already
                                        // has a stored code. For example, the first learn of
                                        // learn_up uses api_ins_user_code; a later re-learn uses
                                        // api_upd_user_code.
                                        final View v = findViewById(learn_id);
                                        String url;
                                        if (isSetted(v)) {
                                            url = HttpInterfaces.api_upd_user_code.replace("[type]", dev_type);
                                        } else {
                                            url = HttpInterfaces.api_ins_user_code.replace("[type]", dev_type);
                                        }
                                        // Placeholders are filled in order: type, code_lid, the
                                        // view's tag as key, the captured code, then the
                                        // URL-encoded name.
                                        url = url.replace("[lid]", code_lid);
                                        url = url.replace("[key]", v.getTag().toString());
                                        url = url.replace("[code]", s);
                                        // The custom name is encoded into the URL. It is limited
                                        // to 4 characters by the name dialog.
                                        url = url.replace("[key_name]", Uri.encode(learn_key_name));
                                        String json = null;
                                        try {
                                            json = OkHttpUtils.get().url(url).build().execute().body().string();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        String result = JsonUtils.jsonStringToString(json, "result");
                                        if (result != null && result.equals("success")) //"success"
                                        {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On success the name goes into keyMap before
                                                    // setIcon, so custom buttons show the new name right
                                                    // away.
                                                    View v = findViewById(learn_id);
                                                    keyMap.put(v.getTag().toString(), learn_key_name);
                                                    setIcon(v, 3);
                                                }
                                            });


                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    toast(R.string.learn_falied);
                                                    View v = findViewById(learn_id);
                                                    if (isSetted(v)) {
                                                        setIcon(v, 3);
                                                    } else {
                                                        setIcon(v, 1);
                                                    }
                                                }
                                            });

                                        }
                                        // This runs after either server outcome, and after a
                                        // request that got no reply, so the one-learn-at-a-time
                                        // lock is always released and the cancel tip hidden.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitting = false;
                                                rl_cancle_learn_tips.setVisibility(View.GONE);
                                            }
                                        });

                                    }
                                }).start();
                            }

                        } else //no code received
                        {
                            // "0000" means the device gave no code. The learn is ended at once,
                            // with the same reset the upload path does after its request.
                            toast(getString(R.string.falied_to_get_code) + receivedString);
                            waitting = false;
                            rl_cancle_learn_tips.setVisibility(View.GONE);
                            View v = findViewById(learn_id);
                            if (isSetted(v)) {
                                setIcon(v, 3);
                            } else {
                                setIcon(v, 1);
                            }
                        }

                    } else {
                        // A retcode-0 report that arrives when no learn is pending, for example
                        // after cancel, is only logged.
                        Log.i("abc", " not waitting !!!");
                    }
                }
            } else if (action.equals(ConstantUtils.ACTION_NAME.SET_HW_YXBZ)) {
                // Shown for any SET_HW_YXBZ broadcast; its content is not read.
                toast("提交审核成功");
            }
        }
    };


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
        // Every code URL (load, insert, update, rename, delete) uses code_lid; only the submit
        // request uses lid.
        code_lid = lid.equals("00000000") ? dev_id : lid;

        keyMap = new HashMap<String, String>();
        myFindViewById();
        setListener();
        name.setText(dev_mc);

        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.HW_LEARN_CODE);
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.SET_HW_YXBZ);
        // Registered through BroadcastUtils, and unregistered through the same helper in
        // onDestroy.
        BroadcastUtils.registerReceiver(remoteLearnReceiver, intentToReceiveFilter);

        String url = HttpInterfaces.api_sel_user_code.replace("[type]", dev_type);
        url = url.replace("[lid]", code_lid);

        // The load task's URL holds only type and lid; the server's list fills keyMap before the
        // first repaint.
        new LoadDataTask().execute(url);

    }

    /**
     * Binds every view field and builds buttom_list. It must run before setListener, which calls
     * methods on these fields.
     */
    private void myFindViewById() {
        name = (TextView) findViewById(R.id.name);
        learn_switch = (ImageView) findViewById(R.id.learn_switch);
        learn_home = (ImageView) findViewById(R.id.learn_home);
        learn_menu = (ImageView) findViewById(R.id.learn_menu);

        learn_back = (ImageView) findViewById(R.id.learn_back);
        learn_vol_add = (ImageView) findViewById(R.id.learn_vol_add);
        learn_vol_sub = (ImageView) findViewById(R.id.learn_vol_sub);

        learn_up = (ImageView) findViewById(R.id.learn_up);
        learn_down = (ImageView) findViewById(R.id.learn_down);
        learn_left = (ImageView) findViewById(R.id.learn_left);
        learn_right = (ImageView) findViewById(R.id.learn_right);
        learn_ok = (ImageView) findViewById(R.id.learn_ok);

        learn_btn_1 = (TextView) findViewById(R.id.learn_btn_1);
        learn_btn_2 = (TextView) findViewById(R.id.learn_btn_2);
        learn_btn_3 = (TextView) findViewById(R.id.learn_btn_3);
        learn_btn_4 = (TextView) findViewById(R.id.learn_btn_4);
        learn_btn_5 = (TextView) findViewById(R.id.learn_btn_5);

        learn_num_1 = (TextView) findViewById(R.id.learn_num_1);
        learn_num_2 = (TextView) findViewById(R.id.learn_num_2);
        learn_num_3 = (TextView) findViewById(R.id.learn_num_3);
        learn_num_4 = (TextView) findViewById(R.id.learn_num_4);
        learn_num_5 = (TextView) findViewById(R.id.learn_num_5);
        learn_num_6 = (TextView) findViewById(R.id.learn_num_6);
        learn_num_7 = (TextView) findViewById(R.id.learn_num_7);
        learn_num_8 = (TextView) findViewById(R.id.learn_num_8);
        learn_num_9 = (TextView) findViewById(R.id.learn_num_9);

        learn_num_0 = (TextView) findViewById(R.id.learn_num_0);
        learn_num_channel = (TextView) findViewById(R.id.learn_num_channel);
        learn_num_vedio = (TextView) findViewById(R.id.learn_num_vedio);

        buttom_list = new ArrayList<View>();
        buttom_list.add(learn_switch);
        buttom_list.add(learn_home);
        buttom_list.add(learn_menu);
        buttom_list.add(learn_back);
        buttom_list.add(learn_up);
        buttom_list.add(learn_down);
        buttom_list.add(learn_left);
        buttom_list.add(learn_right);
        buttom_list.add(learn_ok);
        buttom_list.add(learn_vol_add);
        buttom_list.add(learn_vol_sub);

        buttom_list.add(learn_btn_1);
        buttom_list.add(learn_btn_2);
        buttom_list.add(learn_btn_3);
        buttom_list.add(learn_btn_4);
        buttom_list.add(learn_btn_5);

        buttom_list.add(learn_num_0);
        buttom_list.add(learn_num_1);
        buttom_list.add(learn_num_2);
        buttom_list.add(learn_num_3);
        buttom_list.add(learn_num_4);
        buttom_list.add(learn_num_5);
        buttom_list.add(learn_num_6);
        buttom_list.add(learn_num_7);
        buttom_list.add(learn_num_8);
        buttom_list.add(learn_num_9);
        buttom_list.add(learn_num_channel);
        buttom_list.add(learn_num_vedio);

        learn_btn_num = (TextView) findViewById(R.id.learn_btn_num);
        rl_num_keyboard = (RelativeLayout) findViewById(R.id.rl_num_keyboard);

        rl_learn_tips = (RelativeLayout) findViewById(R.id.rl_learn_tips);
        rl_edit_custom = (RelativeLayout) findViewById(R.id.rl_edit_custom);
        ll_edit_custom = (LinearLayout) findViewById(R.id.ll_edit_custom);
        btn_edit_custom = (LinearLayout) findViewById(R.id.btn_edit_custom);
        btn_learn_custon = (LinearLayout) findViewById(R.id.btn_learn_custom);
        btn_delete_custom = (LinearLayout) findViewById(R.id.btn_delete_custom);

        btn_cancle_learn = (TextView) findViewById(R.id.btn_cancle_learn);
        rl_num_keyboard_bg = (RelativeLayout) findViewById(R.id.rl_num_keyboard_bg);
        rl_cancle_learn_tips = (RelativeLayout) findViewById(R.id.rl_cancle_learn_tips);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
    }

    /**
     * Attaches the shared listener to the remote buttons, the navigation buttons, the overlays and
     * their inner buttons. The overlay backgrounds get it too, so a tap outside a menu reaches the
     * cases that hide it.
     */
    private void setListener() {
        learn_switch.setOnClickListener(listener);
        learn_home.setOnClickListener(listener);
        learn_menu.setOnClickListener(listener);

        learn_back.setOnClickListener(listener);
        learn_vol_add.setOnClickListener(listener);
        learn_vol_sub.setOnClickListener(listener);

        learn_up.setOnClickListener(listener);
        learn_down.setOnClickListener(listener);
        learn_left.setOnClickListener(listener);
        learn_right.setOnClickListener(listener);
        learn_ok.setOnClickListener(listener);

        learn_btn_1.setOnClickListener(listener);
        learn_btn_2.setOnClickListener(listener);
        learn_btn_3.setOnClickListener(listener);
        learn_btn_4.setOnClickListener(listener);
        learn_btn_5.setOnClickListener(listener);

        learn_num_1.setOnClickListener(listener);
        learn_num_2.setOnClickListener(listener);
        learn_num_3.setOnClickListener(listener);
        learn_num_4.setOnClickListener(listener);
        learn_num_5.setOnClickListener(listener);
        learn_num_6.setOnClickListener(listener);
        learn_num_7.setOnClickListener(listener);
        learn_num_8.setOnClickListener(listener);
        learn_num_9.setOnClickListener(listener);
        learn_num_0.setOnClickListener(listener);
        learn_num_channel.setOnClickListener(listener);
        learn_num_vedio.setOnClickListener(listener);

        btn_back.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);

        learn_btn_num.setOnClickListener(listener);

        rl_num_keyboard.setOnClickListener(listener);
        rl_learn_tips.setOnClickListener(listener);
        rl_edit_custom.setOnClickListener(listener);
        ll_edit_custom.setOnClickListener(listener);

        btn_edit_custom.setOnClickListener(listener);
        btn_learn_custon.setOnClickListener(listener);
        btn_delete_custom.setOnClickListener(listener);

        btn_cancle_learn.setOnClickListener(listener);
        rl_num_keyboard_bg.setOnClickListener(listener);
        rl_cancle_learn_tips.setOnClickListener(listener);
    }

    /**
     * Paints every button as learned (3) or not learned (1) from keyMap. Learned buttons also get
     * the shared listener set again.
     */
    private void initLayout() {
        for (int i = 0; i < buttom_list.size(); i++) {
            View v = buttom_list.get(i);
            if (isSetted(v)) {
                setIcon(v, 3);
                v.setOnClickListener(listener);
            } else {
                setIcon(v, 1);
            }
        }
    }

    /**
     * Icon state 1 means not learned, 2 means learning, 3 means learned. The drawable name is the
     * button's prefix plus the state; for example, learn_vol_add with state 2 becomes
     * "learn_vol_add_2". Text buttons also change text color, and custom buttons also show their
     * current name.
     */
    public void setIcon(View v, int icon) {
        if (v != null) {
            String name = "";
            switch (v.getId()) {
                case R.id.learn_switch:
                    name = "learn_switch_" + icon;
                    break;
                case R.id.learn_home:
                    name = "learn_home_" + icon;
                    break;
                case R.id.learn_menu:
                    name = "learn_menu_" + icon;
                    break;

                case R.id.learn_back:
                    name = "learn_back_" + icon;
                    break;
                case R.id.learn_vol_add:
                    name = "learn_vol_add_" + icon;
                    break;
                case R.id.learn_vol_sub:
                    name = "learn_vol_sub_" + icon;
                    break;

                case R.id.learn_ok:
                    name = "learn_ok_" + icon;
                    break;
                case R.id.learn_up:
                    name = "learn_up_" + icon;
                    break;
                case R.id.learn_down:
                    name = "learn_down_" + icon;
                    break;
                case R.id.learn_left:
                    name = "learn_left_" + icon;
                    break;
                case R.id.learn_right:
                    name = "learn_right_" + icon;
                    break;

                case R.id.learn_btn_1:
                case R.id.learn_btn_2:
                case R.id.learn_btn_3:
                case R.id.learn_btn_4:
                case R.id.learn_btn_5:
                case R.id.learn_btn_num:
                    setTestColor((TextView) v, icon);
                    name = "learn_btn_bg_" + icon;
                    break;
                case R.id.learn_num_1:
                case R.id.learn_num_2:
                case R.id.learn_num_3:
                case R.id.learn_num_4:
                case R.id.learn_num_5:
                case R.id.learn_num_6:
                case R.id.learn_num_7:
                case R.id.learn_num_8:
                case R.id.learn_num_9:
                case R.id.learn_num_0:
                case R.id.learn_num_channel:
                case R.id.learn_num_vedio:
                    setTestColor((TextView) v, icon);
                    name = "learn_num_bg_" + icon;
                    break;
                default:
                    break;
            }

            // getIdentifier returns 0 when no drawable has that name, and that 0 is passed on to
            // setBackgroundResource.
            int res = getResources().getIdentifier(name, "drawable",
                    getPackageName());
            Log.i("new log", "res == " + res + "name == " + name);
            v.setBackgroundResource(res);

            // Custom button text is refreshed on every icon change, so a rename, learn or delete
            // shows on the button as soon as keyMap changes.
            switch (v.getId()) {
                case R.id.learn_btn_1:
                case R.id.learn_btn_2:
                case R.id.learn_btn_3:
                case R.id.learn_btn_4:
                case R.id.learn_btn_5:
                    ((TextView) v).setText(getKeyName(v));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Text color per icon state; any value other than 1, 2 or 3 leaves the color as it was.
     */
    private void setTestColor(TextView v, int color) {
        switch (color) {
            case 1:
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
     * 判断该view是否已经存在
     *
     * @param v
     */
    private boolean isSetted(View v) {
        // A button counts as learned exactly when its tag is a key in keyMap; its id is not
        // checked.
        return keyMap.containsKey(v.getTag());
    }

    /**
     * 获得该view的名称
     *
     * @param v
     */
    private String getKeyName(View v) {
        // Label for a button. Fixed buttons use string resources or literal text. Custom buttons
        // use their stored name from keyMap, and fall back to the default custom label when
        // nothing is stored. The default learn path uploads this label as the key name.
        String name;
        switch (v.getId()) {
            case R.id.learn_switch:
                name = getString(R.string.button_switch);
                break;
            case R.id.learn_home:
                name = getString(R.string.button_home);
                break;
            case R.id.learn_menu:
                name = getString(R.string.button_menu);
                break;
            case R.id.learn_back:
                name = getString(R.string.button_back);
                break;
            case R.id.learn_vol_add:
                name = getString(R.string.button_vol_add);
                break;
            case R.id.learn_vol_sub:
                name = getString(R.string.button_vol_sub);
                break;
            case R.id.learn_ok:
                name = "OK";
                break;
            case R.id.learn_up:
                name = getString(R.string.button_up);
                break;
            case R.id.learn_down:
                name = getString(R.string.button_down);
                break;
            case R.id.learn_left:
                name = getString(R.string.button_left);
                break;
            case R.id.learn_right:
                name = getString(R.string.button_right);
                break;
            case R.id.learn_btn_1:
            case R.id.learn_btn_2:
            case R.id.learn_btn_3:
            case R.id.learn_btn_4:
            case R.id.learn_btn_5:
                name = keyMap.get(v.getTag());
                if (name == null) {
                    name = getString(R.string.button_custom);
                }
                break;
            case R.id.learn_num_0:
                name = "0";
                break;
            case R.id.learn_num_1:
                name = "1";
                break;
            case R.id.learn_num_2:
                name = "2";
                break;
            case R.id.learn_num_3:
                name = "3";
                break;
            case R.id.learn_num_4:
                name = "4";
                break;
            case R.id.learn_num_5:
                name = "5";
                break;
            case R.id.learn_num_6:
                name = "6";
                break;
            case R.id.learn_num_7:
                name = "7";
                break;
            case R.id.learn_num_8:
                name = "8";
                break;
            case R.id.learn_num_9:
                name = "9";
                break;
            case R.id.learn_num_vedio:
                name = getString(R.string.button_vedio);
                break;
            case R.id.learn_num_channel:
                name = "-/--";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    @SuppressLint("NewApi")
    private void initNameDialog(String text, final boolean learn) {
        final EditText et = new EditText(RemoteLearnActivity.this);
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16);
        et.setText(text);
        et.setHint(R.string.input_keyname_tips);
        EditDialog.Builder editDialogBuilder = new EditDialog.Builder(RemoteLearnActivity.this);
        editDialogBuilder.setTitle(R.string.input_keyname).setEditText(et).setMaxInput(4).setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editDialog.dismiss();
            }
        }).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String text = et.getText().toString();
                // An empty name shows a toast, and the dialog stays open because dismiss is only
                // reached in the non-empty branch.
                if (text != null && !text.equals("")) {
                    learn_key_name = text;
                    if (learn) {
                        // Same start-of-learn steps as the other paths: lock, show the cancel tip,
                        // show icon state 2, send the command.
                        waitting = true;

                        rl_cancle_learn_tips.setVisibility(View.VISIBLE);
                        View view = findViewById(learn_id);
                        setIcon(view, 2);

                        String mSend = LEARN_MODEL.replace("[dev_mac]", dev_mac);

                        SocketOperations.setDevSta(mSend);
                    } else //更改名字直接操作，无需学习
                    {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                final View v = findViewById(learn_id);
                                // Rename keeps the stored code and changes only the name, so no
                                // learn command goes to the device.
                                String url = HttpInterfaces.api_upd_key_name.replace("[type]", dev_type);
                                url = url.replace("[lid]", code_lid);
                                url = url.replace("[key]", v.getTag().toString());
                                url = url.replace("[key_name]", Uri.encode(text));
                                try {
                                    String json = null;
                                    json = OkHttpUtils.get().url(url).build().execute().body().string();
                                    String result = JsonUtils.jsonStringToString(json, "result");
                                    if (result != null && result.equals("success")) //"success"
                                    {

                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                View v = findViewById(learn_id);
                                                // The new name goes into keyMap first, so setIcon(v,
                                                // 3) shows it on the custom button.
                                                keyMap.put(v.getTag().toString(), text);
                                                setIcon(v, 3);
                                            }
                                        });

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                View v = findViewById(learn_id);
                                                if (isSetted(v)) {
                                                    setIcon(v, 3);
                                                } else {
                                                    setIcon(v, 1);
                                                }
                                            }
                                        });

                                    }
                                } catch (IOException e) {
                                    // A network failure is only printed; the button keeps its
                                    // current icon and name.
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    }
                    // Closed right after the request starts or the learn begins, without waiting
                    // for the server.
                    editDialog.dismiss();
                } else {
                    toast(R.string.you_have_not_entered_any_content);
                }
            }
        });
        editDialog = editDialogBuilder.create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rl_num_keyboard.getVisibility() == View.VISIBLE) {
                rl_num_keyboard.setVisibility(View.GONE);
                return true;
            }
            if (rl_learn_tips.getVisibility() == View.VISIBLE) {
                rl_learn_tips.setVisibility(View.GONE);
                return true;
            }
            if (rl_edit_custom.getVisibility() == View.VISIBLE) {
                rl_edit_custom.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Loads the stored keys for this remote. The progress dialog is made in the constructor, shown
     * before the request and dismissed after it, whether or not the request succeeded.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Object> {

        private ProgressDialog pDialog;

        public LoadDataTask() {
            pDialog = new ProgressDialog(RemoteLearnActivity.this);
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
        protected Object doInBackground(String... params) {
            Object object = null;
            try {
                // Each entry of the "result" array gives one key and its name. For example, an
                // entry with key "k1" and key_name "Power" puts "k1"→"Power" in keyMap, and the
                // button tagged "k1" is later painted as learned.
                String json = OkHttpUtils.get().url(params[0]).build().execute().body().string();
                String[] s = new String[]{"key", "key_name"};
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(json, s, "result");
                Map<String, Object> map;
                for (int i = 0; i < list.size(); i++) {
                    map = list.get(i);
                    keyMap.put(map.get("key").toString(), map.get("key_name").toString());
                }
                object = keyMap;
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Null after an IOException, so onPostExecute skips the repaint and every button keeps
            // its layout default.
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);
            if (result != null) {
                initLayout();
            }
            pDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remoteLearnReceiver != null) {
            BroadcastUtils.unregisterReceiver(remoteLearnReceiver);
        }
    }
}
