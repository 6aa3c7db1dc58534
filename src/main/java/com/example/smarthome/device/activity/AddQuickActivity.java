/*
 * Shows the quick-add screen: it places a DeviceFragment made with TYPE_QUICK into the
 * fl_show_device container of activity_add_quick, and closes when the back image is tapped.
 */
package com.example.smarthome.device.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.device.fragment.DeviceFragment;

public class AddQuickActivity extends BaseActivity {

    private ImageView btn_back;

    private FragmentManager fragmentManager;
    private DeviceFragment deviceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quick);
        btn_back = (ImageView) findViewById(R.id.btn_back);

        // The fragment is created before the transaction so that replace() can attach it.
        // replace() rather than add() removes any fragment that fl_show_device already holds.
        deviceFragment = DeviceFragment.newInstance(DeviceFragment.TYPE_QUICK);
        /**
         * 动态加载fragment
         */
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_show_device, deviceFragment);
        fragmentTransaction.commit();


        // The back image only finishes this activity and passes nothing back to the caller.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
