/*
 * Asks the server for the signed-in gateway's timers each time the screen starts and turns each
 * entry of the reply into a Cron. The list is handed to a new CronFragment, which replaces
 * whatever fl_cron_list held before. The back and add buttons share one click listener that tells
 * them apart by view id.
 */
package com.example.smarthome.timer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.timer.entity.Cron;
import com.example.smarthome.timer.fragment.CronFragment;
import com.example.smarthome.timer.layout.AddCronDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The gateway's timers: fetched on every start (so a timer saved in an editor shows on return)
 * and shown by CronFragment; the add button opens AddCronDialog to pick the timer type.
 */
public class CronListActivity extends BaseActivity {

    private ImageView btn_back;
    private ImageView btn_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cron_list);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_back.setOnClickListener(listener);
        btn_add.setOnClickListener(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gateway's MAC held by MyApplication fills the [gw_mac] slot of the URL template.
        String url = HttpInterfaces.api_sel_cron_list.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            // A failed request is ignored, so the fragment from the previous start, if any, stays
            // on screen.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // The reply can arrive after the user has left; a finishing activity's fragments
                // are left untouched.
                if (isFinishing()) {
                    return;
                }
                ArrayList<Cron> cronList = new ArrayList<>();
                // Reads the entries under "result" with the keys CRON_LIST_KEYWORD names; an empty
                // result still replaces the fragment, leaving an empty list.
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(response, ConstantUtils.ENTITY_KEYWORD.CRON_LIST_KEYWORD, "result");
                for (int i = 0; i < list.size(); i++) {
                    cronList.add(new Cron(list.get(i)));
                }
                // Allowing state loss matters because the reply may land after
                // onSaveInstanceState, where a plain commit throws IllegalStateException.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_cron_list, CronFragment.newInstance(cronList))
                        .commitAllowingStateLoss();
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_add:
                    new AddCronDialog(context).show();
                    break;
            }
        }
    };
}
