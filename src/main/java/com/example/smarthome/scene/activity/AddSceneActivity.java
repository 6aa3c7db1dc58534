/*
 * Edits or creates a scene. It holds the name, a trigger-device JSON array, two "0"/"1" switches
 * and a keyword, and when an id arrives in the intent it loads the scene's steps from the server.
 * Step and trigger editing go to child screens through startActivityForResult, and their results
 * replace the local state. Saving runs an Rx chain off the main thread: it gets an id if none is
 * set, inserts or updates the scene, sends one request per changed step, then sends a request to
 * the gateway. The static isChange flag is set by edits here and cleared in onDestroy, and it
 * decides whether leaving asks for confirmation.
 */
package com.example.smarthome.scene.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.scene.entity.Step;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AddSceneActivity extends BaseActivity {

    /**
     * Each Step carries an operation (upd, add or ins) that the save chain uses to pick the
     * request it sends; this list is replaced whole by the list that StepListActivity returns.
     */
    private List<Step> stepList;
    private ProgressDialog pDialog;
    /**
     * Steps removed in StepListActivity travel there and back in the same bundle, and on save each
     * one becomes a delete request sent by pid and xh.
     */
    private List<Step> delStepList;
    /**
     * Static, so it is shared by every instance of this screen and can be written from outside it;
     * onDestroy resets it so the next open starts unchanged.
     */
    public static boolean isChange = false;
    /**
     * A null id from the intent means add mode; onCreate turns it into "" after setting the title,
     * and the save chain fetches a new id while it is "" or null.
     */
    private String sce_id;                                                                          // 情景id
    private String sce_mc;                                                                          // 情景名称
    private String tg_dev;                                                                          // 触发设备
    private String exist_tg;                                                                        // 已添加的触发条件
    private String yxbz;                                                                            // 有效标志
    private String is_push;                                                                         // 触发后是否推送
    private String keyword;                                                                         // 语镜关键字

    private ImageView btn_back;
    private ImageView btn_ok;
    private TextView tv_title;
    private TextView tv_scene_name;
    private TextView tv_scene_step;
    private TextView tv_scene_trigger;
    private ImageView iv_switch_yxbz;
    private ImageView iv_switch_is_push;
    private RelativeLayout rl_scene_name;
    private RelativeLayout rl_scene_step;
    private RelativeLayout rl_scene_trigger;
    private RelativeLayout rl_scene_keyword;

    private EditDialog editDialog;
    private EditDialog keywordDialog;

    /**
     * One listener serves every clickable view here and dispatches on the view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;

            switch (v.getId()) {
                case R.id.btn_back:
                    Log.i("MySceneLog", "isChange == " + isChange);
                    // With unsaved edits a confirm dialog decides; its negative button does
                    // nothing, so the screen stays open with the edits kept.
                    if (isChange) {
                        StaDialog.Builder builder = new StaDialog.Builder(AddSceneActivity.this);
                        builder.setTitle(R.string.exit_without_saving).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        StaDialog staDialog = builder.create();
                        staDialog.show();
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_ok:
                    // Checked before the progress dialog opens, so an empty name only shows a
                    // toast; the chain repeats the same check on its own thread.
                    if (sce_mc == null || sce_mc.equals("")) {
                        toast(R.string.input_scene_name);
                        return;
                    }
                    // The observer dismisses this dialog in onNext, onError or onComplete.
                    // Observable.create is cold, so each subscribe runs the whole request sequence
                    // again from the start.
                    pDialog.show();
                    saveSceneObservable.subscribe(saveSceneObserver);

                    break;
                case R.id.rl_scene_name:
                    // The dialog is rebuilt on each click so its edit box starts from the name
                    // currently shown.
                    initNameDialog();
                    editDialog.show();
                    break;
                case R.id.iv_switch_yxbz:
                    isChange = true;
                    // onCreate normalizes yxbz to "1" or "0", and any value other than "1" flips
                    // to "1" here.
                    if (yxbz.equals("1")) {
                        yxbz = "0";
                        iv_switch_yxbz.setBackgroundResource(R.drawable.switch_close);
                    } else {
                        yxbz = "1";
                        iv_switch_yxbz.setBackgroundResource(R.drawable.switch_open);
                    }
                    break;
                case R.id.rl_scene_step:
                    // The current step and delete lists go out as Serializable extras; the edited
                    // versions come back in onActivityResult under request code 1.
                    intent = new Intent(AddSceneActivity.this, StepListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("steps", (Serializable) stepList);
                    bundle.putSerializable("delStepList", (Serializable) delStepList);
                    bundle.putString("sce_id", sce_id);
                    intent.putExtra("data", bundle);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.rl_scene_trigger:
                    isChange = true;
                    // Both branches pass the same extras and use request code 4, so
                    // onActivityResult handles either screen's result the same way.
                    if (tg_dev.equals("[]")) {         // 若tg_dev为空，进入触发设置页面，若不为空进入触发列表页面
                        intent = new Intent(AddSceneActivity.this, SetTriggerActivity.class);
                        Log.i("abc", "abc tg_dev == " + tg_dev);
                        intent.putExtra("tg_dev", tg_dev);
                        intent.putExtra("exist_tg", exist_tg);
                        startActivityForResult(intent, 4);
                    } else {
                        intent = new Intent(AddSceneActivity.this, TriggerListActivity.class);
                        Log.i("abc", "abc tg_dev == " + tg_dev);
                        intent.putExtra("tg_dev", tg_dev);
                        Log.i("MySceneLog", "exist_tg == " + exist_tg);
                        intent.putExtra("exist_tg", exist_tg);
                        startActivityForResult(intent, 4);
                    }
                    break;
                case R.id.rl_scene_keyword:
                    initKeywordDialog();
                    keywordDialog.show();
                    break;
                // Same toggle rule as the yxbz switch, applied to is_push.
                case R.id.iv_switch_push:
                    isChange = true;
                    if (is_push.equals("1")) {
                        is_push = "0";
                        iv_switch_is_push.setBackgroundResource(R.drawable.switch_close);
                    } else {
                        is_push = "1";
                        iv_switch_is_push.setBackgroundResource(R.drawable.switch_open);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_scene_name = (RelativeLayout) findViewById(R.id.rl_scene_name);
        rl_scene_trigger = (RelativeLayout) findViewById(R.id.rl_scene_trigger);
        rl_scene_keyword = (RelativeLayout) findViewById(R.id.rl_scene_keyword);
        rl_scene_step = (RelativeLayout) findViewById(R.id.rl_scene_step);
        tv_scene_name = (TextView) findViewById(R.id.tv_scene_name);
        tv_scene_step = (TextView) findViewById(R.id.tv_scene_step);
        iv_switch_yxbz = (ImageView) findViewById(R.id.iv_switch_yxbz);
        iv_switch_is_push = (ImageView) findViewById(R.id.iv_switch_push);
        tv_scene_trigger = (TextView) findViewById(R.id.tv_scene_trigger);

        btn_ok.setOnClickListener(listener);                                                        // 点击事件监听器
        btn_back.setOnClickListener(listener);
        rl_scene_name.setOnClickListener(listener);
        rl_scene_trigger.setOnClickListener(listener);
        rl_scene_keyword.setOnClickListener(listener);
        rl_scene_step.setOnClickListener(listener);
        iv_switch_yxbz.setOnClickListener(listener);
        iv_switch_is_push.setOnClickListener(listener);

        // Both lists exist before any click or server reply, so the step screen and the save chain
        // get empty lists rather than null in add mode.
        stepList = new ArrayList<>();
        delStepList = new ArrayList<>();
        // Extras missing from the intent come back null and are given defaults below.
        Intent intent = getIntent();
        sce_id = intent.getStringExtra("pid");
        sce_mc = intent.getStringExtra("sce_mc");
        tg_dev = intent.getStringExtra("tg_dev");
        yxbz = intent.getStringExtra("yxbz");
        is_push = intent.getStringExtra("is_push");
        exist_tg = intent.getStringExtra("exist_tg");
        keyword = intent.getStringExtra("keyword");
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(R.string.uploading);
        pDialog.setMessage(getString(R.string.uploading_tips));
        pDialog.setCanceledOnTouchOutside(false);
        // An empty keyword keeps Uri.encode in the save chain from getting null.
        if (keyword == null){
            keyword = "";
        }
        // The literal text "null" counts as missing too, so exist_tg always reaches child screens
        // as a JSON array string.
        if (exist_tg == null || exist_tg.equals("") || exist_tg.equals("null")) {
            exist_tg = "[]";
        }
        Log.i("abc", "sce_mc == " + sce_mc);
        if (sce_mc != null && !sce_mc.equals("")) {
            tv_scene_name.setText(sce_mc);
        }
        if (tg_dev == null || tg_dev.equals("")) {
            tg_dev = "[]";
        }
        // A new scene starts with yxbz "1" and is_push "0" unless the intent says otherwise.
        if (yxbz == null || yxbz.equals("")) {
            yxbz = "1";
        }
        if (is_push == null || is_push.equals("")) {
            is_push = "0";
        }

        if (yxbz.equals("1")) {
            iv_switch_yxbz.setBackgroundResource(R.drawable.switch_open);
        } else {
            iv_switch_yxbz.setBackgroundResource(R.drawable.switch_close);
        }
        if (is_push.equals("1")) {
            iv_switch_is_push.setBackgroundResource(R.drawable.switch_open);
        } else {
            iv_switch_is_push.setBackgroundResource(R.drawable.switch_close);
        }

        // The count shown is the number of entries parsed from the tg_dev array with keys mac,
        // port and sta; for example "[]" shows 0, and an array of two objects shows 2 followed by
        // the string resource.
        if (tg_dev != null && !tg_dev.equals("")) {
            String[] keys = new String[]{"mac", "port", "sta"};
            List<Map<String, Object>> list = JsonUtils.jsonStringToList(tg_dev, keys, null);
            tv_scene_trigger.setText(list.size() + getString(R.string.a));
        }

        // A non-null id means edit mode, so the scene's existing steps are fetched to fill
        // stepList.
        if (sce_id != null) {                                                                        // 判断是添加还是编辑
            tv_title.setText(this.getResources().getString(R.string.edit_scene));
            String url = HttpInterfaces.api_sel_scene_mx.replace("[pid]", sce_id);                   // 获取步骤列表

            pDialog.show();
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On failure only the dialog is closed; stepList stays empty and the step
                    // count text is left as it was.
                    pDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    // The step array is read from the "result" member using the keys in
                    // STEP_LIST_KEYWORD, one map per step.
                    List<Map<String, Object>> list = JsonUtils.jsonStringToList(response, ConstantUtils.ENTITY_KEYWORD.STEP_LIST_KEYWORD, "result");
                    // Cleared first so a reply replaces the list rather than adding to it.
                    stepList.clear();
                    for (int i = 0; i < list.size(); i++) {                                                 // 加载情景步骤列表
                        Step step = new Step(list.get(i));
                        stepList.add(step);
                    }
                    // Sorted by Step's natural ordering before the count is shown and before the
                    // list is handed to the step screen.
                    Collections.sort(stepList);
                    tv_scene_step.setText(stepList.size() + getString(R.string.step));
                    pDialog.dismiss();
                }
            });
        } else {
            tv_title.setText(this.getResources().getString(R.string.add_scene));
            // Set to "" only after the title is chosen; from here on the save chain reads "" as
            // "no id yet".
            sce_id = "";
        }
    }

    @SuppressLint("NewApi")
    private void initNameDialog() {
        // A new EditText is made on each call, filled with the shown name, and the builder limits
        // input to 10 characters.
        final EditText et = new EditText(this);
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16);
        et.setText(tv_scene_name.getText());
        et.setHint(R.string.input_scene_name_hint);

        EditDialog.Builder b = new EditDialog.Builder(this);
        b.setTitle(R.string.edit_name).
                setEditText(et).
                setMaxInput(10).
                setNegativeButton(new DialogInterface.OnClickListener() {                        // 点击取消执行的事件监听器
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editDialog.dismiss();
                    }
                }).
                setPositiveButton(new DialogInterface.OnClickListener() {                        // 点击确定执行的事件监听器
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = et.getText().toString();

                        // Empty input shows a toast and returns before dismiss, so nothing is
                        // changed.
                        if (s == null || s.equals("")) {
                            toast(R.string.you_have_not_entered_any_content);
                            return;
                        }

                        // Only a confirmed, non-empty name marks the scene changed and replaces
                        // sce_mc.
                        isChange = true;
                        sce_mc = s;
                        tv_scene_name.setText(s);
                        editDialog.dismiss();
                    }
                });
        editDialog = b.create();
    }

    @SuppressLint("NewApi")
    private void initKeywordDialog() {
        // Filled from the keyword field, which onCreate has made non-null.
        final EditText et = new EditText(this);
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16);
        et.setText(keyword);
        et.setHint(R.string.input_keyword);

        EditDialog.Builder b = new EditDialog.Builder(this);
        b.setTitle(R.string.add_keyword).
                setEditText(et).
                setNegativeButton(new DialogInterface.OnClickListener() {                        // 点击取消执行的事件监听器
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        keywordDialog.dismiss();
                    }
                }).
                setPositiveButton(new DialogInterface.OnClickListener() {                        // 点击确定执行的事件监听器
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the name, empty input is accepted here, so the keyword can be
                        // cleared.
                        String s = et.getText().toString();                                             // 获取键盘输入

                        isChange = true;
                        keyword = s;
                        keywordDialog.dismiss();
                    }
                });
        keywordDialog = b.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 counts as a result; any other result code leaves tg_dev and the step
        // lists as they were.
        if (requestCode == 4 && resultCode == 1) {
            // The returned array replaces tg_dev whole; exist_tg is not updated by this result.
            tg_dev = data.getStringExtra("tg_dev");
            String[] keys = new String[]{"mac", "port", "sta"};
            List<Map<String, Object>> list = JsonUtils.jsonStringToList(tg_dev, keys, null);
            tv_scene_trigger.setText(list.size() + getString(R.string.a));
        } else if (requestCode == 1 && resultCode == 1) {
            Bundle bundle = data.getBundleExtra("data");
            // The returned list replaces the old one rather than merging, and its Step operations
            // drive what the save chain sends.
            stepList = (List<Step>) bundle.get("steps");
            // Read under the key "delStepList", the same key the outgoing bundle uses. If the
            // result has no such key this becomes null, and the delete loop in the save path would
            // then throw.
            delStepList = (List<Step>) bundle.get("delStepList");
            // The step count text follows the new list, for example 3 steps shows 3 followed by
            // the step string.
            tv_scene_step.setText(stepList.size() + getString(R.string.step));
        }
    }

    // 保存情景的可观察对象
    private Observable<Integer> saveSceneObservable = Observable.create(new ObservableOnSubscribe<Integer>() {

        @Override
        public void subscribe(ObservableEmitter<Integer> e) throws Exception {
            // Emits 1 when a scene must be inserted under a new id, or 2 when an existing id means
            // update.
            if (sce_mc == null || sce_mc.equals("")) {
                e.onError(new Throwable(getString(R.string.input_scene_name)));
                return;
            }
            if (sce_id == null || sce_id.equals("")) {
                // Runs synchronously, which works because subscribeOn puts this chain on a new
                // thread; the new id is read from the "result" member of the reply.
                String result = OkHttpUtils.get().url(HttpInterfaces.api_get_scene_max_id).build().execute().body().string();
                sce_id = JsonUtils.jsonStringToString(result, "result");
                if (sce_id == null) {
                    e.onError(new Throwable(getString(R.string.get_id_failed)));
                }
                e.onNext(1);
            } else {
                e.onNext(2);
            }
        }

    }).map(new Function<Integer, Boolean>() {

        // Turns the insert-or-update choice into a single request and reduces its reply to true or
        // false.
        @Override
        public Boolean apply(@NonNull Integer integer) throws Exception {
            String url;
            // Only the insert path puts the current gateway mac into its URL.
            if (integer == 1) {
                url = HttpInterfaces.api_ins_scene.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
            } else {
                url = HttpInterfaces.api_upd_scene;
            }

            // Fields are put into the URL with String.replace; the name and keyword, which the
            // user types, are encoded first.
            url = url.replace("[id]", sce_id);
            // Uri.encode escapes characters such as spaces, so a name like "a b" goes into the URL
            // as "a%20b".
            url = url.replace("[mc]", Uri.encode(sce_mc));
            // tg_dev, yxbz and is_push are put into the URL as they are, without encoding.
            url = url.replace("[tg_dev]", tg_dev);
            url = url.replace("[yxbz]", yxbz);
            url = url.replace("[is_push]", is_push);
            url = url.replace("[keyword]", Uri.encode(keyword));

            Log.i("MySceneLog", "scene url == " + url);
            String result = OkHttpUtils.get().url(url).build().execute().body().string();
            // Only a retcode of "0" counts as success; any other value falls through to false.
            String retcode = JsonUtils.jsonStringToString(result, "retcode");
            if (retcode.equals("0")) {
                return true;
            }
            // A failed insert leaves no scene, so a retry fetches a new id and inserts again.
            if (integer == 1) {
                sce_id = "";
            }
            return false;
        }
    }).map(new Function<Boolean, Integer>() {

        @Override
        public Integer apply(@NonNull Boolean aBoolean) throws Exception {
            // The loop counter and URL are reused by the four loops below, which run in a fixed
            // order: deletes, then updates, then adds, then inserts.
            int i;
            String url;

            // A false from the scene insert or update returns -1 and skips every step call and the
            // gateway notice. The observer receives -1 in onNext, shows an error and keeps the screen open.
            if (!aBoolean) {
                return -1;
            }

            // Each removed step is deleted by its xh under the scene id; the replies are not read.
            for (i = 0; i < delStepList.size(); i++) {                           // 删除删除列表的步骤
                url = HttpInterfaces.api_del_scene_mx.replace("[pid]", sce_id);
                url = url.replace("[xh]", delStepList.get(i).getXh());
                Log.i("MySceneLog", "mx del url == " + url);
                OkHttpUtils.get().url(url).build().execute();
            }

            for (i = 0; i < stepList.size(); i++) {                         // 修改修改列表的步骤
                Step step = stepList.get(i);
                // Updates go out in list order and send the step's xh, command, condition and
                // sleep value.
                if (step.getOperation() == Step.upd) {
                    url = HttpInterfaces.api_upd_scene_mx.replace("[pid]", sce_id);
                    url = url.replace("[xh]", step.getXh());
                    url = url.replace("[cmd]", step.getCmd());
                    // An empty or null condition is sent as "[]", so the URL always gets a JSON
                    // array in that slot.
                    String condition = (step.getCondition() == null || step.getCondition().equals("")) ? "[]" : step.getCondition();
                    url = url.replace("[condition]", "" + condition);
                    url = url.replace("[sleep]", "" + step.getSleep());

                    Log.i("MySceneLog", "mx upd url == " + url);
                    OkHttpUtils.get().url(url).build().execute();
                }
            }

            for (i = 0; i < stepList.size(); i++) {                 // 添加添加列表的步骤
                Step step = stepList.get(i);
                // Plain adds use the insert endpoint with the step's own xh and no move request
                // first.
                if (step.getOperation() == Step.add) {
                    url = HttpInterfaces.api_ins_scene_mx.replace("[pid]", sce_id);
                    url = url.replace("[xh]", step.getXh());
                    url = url.replace("[cmd]", step.getCmd());
                    String condition = (step.getCondition() == null || step.getCondition().equals("")) ? "[]" : step.getCondition();
                    url = url.replace("[condition]", "" + condition);
                    url = url.replace("[sleep]", "" + step.getSleep());

                    Log.i("MySceneLog", "mx ins url == " + url);
                    OkHttpUtils.get().url(url).build().execute();
                }
            }

            // Inserted steps are handled from the end of the list backwards; for each one the move
            // request for its xh is sent before the insert at that xh.
            for (i = stepList.size() - 1; i >= 0; i--) {        // 插入插入列表的步骤
                Step step = stepList.get(i);
                if (step.getOperation() == Step.ins) {
                    String move_url = HttpInterfaces.api_upd_scene_mx_mv_xh.replace("[pid]", sce_id);
                    move_url = move_url.replace("[xh]", step.getXh());
                    Log.i("MySceneLog", "mx move url == " + move_url);
                    OkHttpUtils.get().url(move_url).build().execute();

                    url = HttpInterfaces.api_ins_scene_mx.replace("[pid]", sce_id);
                    url = url.replace("[xh]", step.getXh());
                    url = url.replace("[cmd]", step.getCmd());
                    String condition = (step.getCondition() == null || step.getCondition().equals("")) ? "[]" : step.getCondition();
                    url = url.replace("[condition]", "" + condition);
                    url = url.replace("[sleep]", "" + step.getSleep());

                    Log.i("MySceneLog", "mx ins url == " + url);
                    OkHttpUtils.get().url(url).build().execute();
                }
            }

            // After all step requests, one request of type "scene" goes to the current gateway's
            // mac; its reply is not read.
            url = HttpInterfaces.api_send_data_to_gw.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
            url = url.replace("[type]", "scene");

            OkHttpUtils.get().url(url).build().execute();       // 发送情景数据到网关
            // 0 tells the observer the save went through, so it finishes the screen.
            return 0;
        }
    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    // 保存情景的可观察者
    private Observer<Integer> saveSceneObserver = new Observer<Integer>() {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Integer value) {
            // Guarded because more than one callback can reach this point.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // -1 means the scene request failed: a toast is shown and the screen stays open so the
            // user can save again. Any other value finishes the screen.
            if (value != null && value == -1) {
                toast("保存失败");
                return;
            }
            finish();
        }

        @Override
        public void onError(Throwable e) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            toast(e.getMessage());
        }

        @Override
        public void onComplete() {
            // Closes the dialog and finishes the screen, the same as a successful onNext.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled like btn_back and consumed here, so the super call runs only for other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same confirm-or-finish logic as the btn_back case in the click listener.
            if (isChange) {
                StaDialog.Builder builder = new StaDialog.Builder(this);
                builder.setTitle(R.string.exit_without_saving).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                StaDialog staDialog = builder.create();
                staDialog.show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static so the next instance of this screen starts with no unsaved
        // edits.
        isChange = false;
    }
}
