/*
 * Shows the gateway's scenes on two tabbed pages and either lets the user edit, add and delete
 * them or, when started with isChose, pick one and return it. onCreate wires two SceneListFragment
 * pages to three scene lists held by MyApplication. onStart reloads those lists from the server
 * each time the screen becomes visible and refreshes both pages, and onDelete keeps the same lists
 * in step. getTriggerResult turns the tg_dev triggers of the scenes into a JSON array that is
 * passed to AddSceneActivity as exist_tg. Back navigation reports the chosen scene as the activity
 * result.
 */
package com.example.smarthome.scene.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.scene.entity.Scene;
import com.example.smarthome.scene.entity.Trigger;
import com.example.smarthome.scene.fragment.SceneListFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SceneListActivity extends BaseActivity implements SceneListFragment.OnSceneEditClickListener, SceneListFragment.OnSceneChoseListener{

    private ImageView btn_back, btn_add;
    private TabLayout tab_title;
    private ViewPager vp_scene_list;
    private ListFragmentPagerAdapter adapter;
    private List<Fragment> fragments;
    /**
     * Page for scenes whose yxbz is "1" (first tab) and page for all others; each is told to
     * refresh after its list changes.
     */
    private SceneListFragment yxFragment, wxFragment;
    /**
     * Taken from MyApplication and changed in place by onStart and onDelete. allSceneDatas holds
     * every loaded scene, and the other two split it by yxbz.
     */
    private List<Scene> yxSceneDatas, wxSceneDatas, allSceneDatas;
    /**
     * True when the caller wants a scene picked; it switches the fragment arguments, the listeners
     * and the back result.
     */
    private boolean isChose;
    /**
     * Id and name of the picked scene; cur_id starts as the caller's sce_id, or an empty string
     * when none was passed.
     */
    private String cur_id, cur_mc;

    /**
     * JSON object template for one trigger; makecon fills each placeholder, so mac AA, port 1 and
     * sta 01 give {"mac":"AA","port":"1","sta":"01"}.
     */
    private String tg_dev_mode = "{\"mac\":\"[mac]\",\"port\":\"[port]\",\"sta\":\"[sta]\"}";

    /**
     * Blocks the screen during the list load and during a deletion; a back press while it shows
     * only closes it.
     */
    private ProgressDialog pDialog;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_list);
        btn_back = findViewById(R.id.btn_back);
        btn_add = findViewById(R.id.btn_add);
        tab_title = findViewById(R.id.tab_title);
        vp_scene_list = findViewById(R.id.vp_scene_list);
        tv_title = findViewById(R.id.tv_title);

        tv_title.setText(R.string.home_scene);

        Intent intent = getIntent();
        cur_id = intent.getStringExtra("sce_id");
        cur_mc = intent.getStringExtra("sce_mc");
        isChose = intent.getBooleanExtra("isChose", false);
        // Ensures the choose-mode fragments receive a non-null id when the caller passed none.
        if (cur_id == null) {
            cur_id = "";
        }
        // The lists are kept as references, so later clear, add and remove calls change the same
        // objects.
        yxSceneDatas = MyApplication.getInstance().getYxSceneList();
        wxSceneDatas = MyApplication.getInstance().getWxSceneList();
        allSceneDatas = MyApplication.getInstance().getAllSceneList();
        // Choose mode passes 1 and the preselected id to the fragments and listens for picks; edit
        // mode passes 0 and an empty id and listens for edit and delete.
        if (isChose) {
            yxFragment = SceneListFragment.newInstance(0, 1, cur_id);
            wxFragment = SceneListFragment.newInstance(1, 1, cur_id);
            yxFragment.setOnSceneChoseClickListener(this);
            wxFragment.setOnSceneChoseClickListener(this);
        }
        else {
            yxFragment = SceneListFragment.newInstance(0, 0, "");
            wxFragment = SceneListFragment.newInstance(1, 0, "");
            yxFragment.setOnSceneEditClickListener(this);
            wxFragment.setOnSceneEditClickListener(this);
        }
        fragments = new ArrayList<>();
        fragments.add(yxFragment);
        fragments.add(wxFragment);
        List<String> title = new ArrayList<>();
        title.add(getResources().getString(R.string.driving_scenario));
        title.add(getResources().getString(R.string.passivity_scenario));
        // Page order in fragments and titles must match, so the first tab shows yxFragment and the
        // second shows wxFragment.
        adapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
        vp_scene_list.setAdapter(adapter);
        tab_title.setTabMode(TabLayout.MODE_FIXED);
        tab_title.addTab(tab_title.newTab().setText(title.get(0)));
        tab_title.addTab(tab_title.newTab().setText(title.get(1)));
        // Links the tab strip to the pager, so selecting a tab moves the pager and swiping moves
        // the tab.
        tab_title.setupWithViewPager(vp_scene_list);

        btn_back.setOnClickListener(listener);
        btn_add.setOnClickListener(listener);

        // Uses the context field from BaseActivity; touching outside the dialog does not close it.
        pDialog = new ProgressDialog(context);
        pDialog.setTitle(R.string.loading);
        pDialog.setMessage(getString(R.string.loading_tips));
        pDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onEdit(Scene scene) {
        Intent intent = new Intent(context, AddSceneActivity.class);
        intent.putExtra("pid", scene.getSce_id());
        intent.putExtra("sce_mc", scene.getMc());
        Log.i("abc", "list tg_dev == " + scene.getTg_dev());
        intent.putExtra("tg_dev", scene.getTg_dev());
        intent.putExtra("yxbz", scene.getYxbz());
        intent.putExtra("is_push", scene.getIs_push());
        intent.putExtra("keyword", scene.getKeyword());
        intent.putExtra("exist_tg", getTriggerResult(scene));
        intent.putExtra("mode", 1);
        context.startActivity(intent);
    }

    @Override
    public void onDelete(final Scene scene, final int type) {
        // On success, on a bad retcode and on a network error the dialog is dismissed.
        pDialog.show();
        String url = HttpInterfaces.api_del_scene.replace("[id]", scene.getSce_id());
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pDialog.dismiss();
                toast(R.string.delete_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                // Only retcode "0" counts as success; any other value ends with a failure toast
                // and leaves the lists untouched.
                String retcode = JsonUtils.jsonStringToString(response, "retcode");
                if (retcode.equals("0")) {
                    // notify the gateway that the scene list changed
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String send_data_to_gw_scene = HttpInterfaces.api_send_data_to_gw.replace("[gw_mac]", MyApplication.getInstance().getGw_mac())
                                    .replace("[type]", "scene");
                            try {
                                OkHttpUtils.get().url(send_data_to_gw_scene).build().execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else {
                    toast(R.string.delete_fail);
                    pDialog.dismiss();
                    return;
                }
                // type picks the list the scene came from: 0 means yxSceneDatas, anything else
                // means wxSceneDatas. On success the scene is also removed from allSceneDatas.
                if (type == 0) {
                    yxSceneDatas.remove(scene);
                    yxFragment.updateList();
                }
                else {
                    wxSceneDatas.remove(scene);
                    wxFragment.updateList();
                }
                allSceneDatas.remove(scene);
                toast(R.string.delete_success);
                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onChose(Scene scene) {
        cur_id = scene.getSce_id();
        cur_mc = scene.getMc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pDialog.show();
        String url = HttpInterfaces.api_sel_scene_list.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pDialog.dismiss();
                toast(R.string.network_error);
            }

            @Override
            public void onResponse(String response, int id) {
                // Clearing before parsing stops the lists from piling up duplicates across
                // reloads; an empty result leaves all three empty.
                yxSceneDatas.clear();
                wxSceneDatas.clear();
                allSceneDatas.clear();
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(response, ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD, "result");
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    Scene scene = new Scene(map);
                    allSceneDatas.add(scene);
                    // A scene goes to the first page only when yxbz is exactly "1"; every other
                    // value lands on the second.
                    if (scene.getYxbz().equals("1")) {
                        yxSceneDatas.add(scene);
                    }
                    else {
                        wxSceneDatas.add(scene);
                    }
                }
                // Both page lists use Scene's natural ordering, while allSceneDatas keeps the
                // server order.
                Collections.sort(yxSceneDatas);
                Collections.sort(wxSceneDatas);
                yxFragment.updateList();
                wxFragment.updateList();
                adapter.notifyDataSetChanged();
                pDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the result and finishes here, and the event is still passed on to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChose) {
                if (cur_id == null) {
                    setResult(0);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("sce_id", cur_id);
                    intent.putExtra("sce_mc", cur_mc);
                    setResult(1, intent);
                }
                finish();
            } else {
                setResult(1);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // With the loading dialog showing, a back press only closes the dialog; the next one
        // leaves the screen.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
            return;
        }
        Log.i("CronLog","onBackPressed");
        // Choose mode returns result code 1 with the sce_id and sce_mc of the last pick, or with
        // the values passed in if nothing was picked. Edit mode returns code 1 with no data.
        if (isChose) {
            if (cur_id == null) {
                setResult(0);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("sce_id", cur_id);
                intent.putExtra("sce_mc", cur_mc);
                setResult(1, intent);
                finish();
            }
        } else {
            setResult(1);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Back behaves like the system back. Add opens AddSceneActivity in mode 0 with the triggers of
     * all scenes, since there is no current scene to exclude.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_add:
                    Intent intent = new Intent(SceneListActivity.this, AddSceneActivity.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("exist_tg", getTriggerResult(null));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Joins the triggers from getExistTrigger into a JSON array with commas only between items:
     * two triggers give "[{..},{..}]" and none give "[]".
     */
    public String getTriggerResult(Scene s) {
        List<Trigger> triggerList = getExistTrigger(s);
        String result = "[";
        for (int i = 0; i < triggerList.size(); i++) {
            Trigger trigger = triggerList.get(i);
            result += makecon(triggerList.get(i));
            if (i != triggerList.size() - 1) {
                result += ",";
            }
        }
        result += "]";
        Log.i("MySceneLog", result);
        return result;
    }

    /**
     * Collects triggers from each scene whose tg_dev is non-empty, skipping the scene whose sce_id
     * equals that of s; when s is null, no scene is skipped. tg_dev is parsed as a JSON list of
     * objects with mac, port and sta.
     */
    public List<Trigger> getExistTrigger(Scene s) {
        List<Trigger> triggerList = new ArrayList<>();
        for (int i = 0; i < allSceneDatas.size(); i++) {
            Scene scene = allSceneDatas.get(i);
            String tg_dev = scene.getTg_dev();
            if (tg_dev != null && !tg_dev.equals("") && (s == null || !scene.getSce_id().equals(s.getSce_id()))) {
                List<Map<String, Object>> tg_list = JsonUtils.jsonStringToList(tg_dev, new String[]{"mac", "port", "sta"}, null);
                for (int j = 0; j < tg_list.size(); j++) {
                    Map<String, Object> m = tg_list.get(j);
                    triggerList.add(new Trigger(m.get("mac").toString(), m.get("port").toString(), m.get("sta").toString()));
                }
            }
        }
        return triggerList;
    }

    public String makecon(Trigger t) {
        String str = tg_dev_mode;
        str = str.replace("[mac]", t.getMac());
        str = str.replace("[port]", t.getPort());
        str = str.replace("[sta]", t.getSta());
        return str;
    }
}
