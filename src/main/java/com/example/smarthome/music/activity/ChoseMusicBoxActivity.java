/*
 * Lets the user pick a music box from the application's shared list, shown as a grid, in one of
 * two modes set by the "isScene" extra. Outside scene mode, a tap on a box other than the current
 * "mac" saves its mac in the "SmartHomeVer" preferences under "music_mac" and returns it to the
 * caller with result code 1. In scene mode the tap opens MusicBehaviorActivity with the box and
 * the scene extras. onActivityResult then relays that screen's result 1 back to the caller before
 * finishing.
 */
package com.example.smarthome.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.SharedPreferencesUtils;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.scene.activity.MusicBehaviorActivity;

import java.util.List;

public class ChoseMusicBoxActivity extends BaseActivity {

    /**
     * Read once in onCreate; it decides the click path, the icons and whether onActivityResult
     * relays anything.
     */
    private boolean isScene = false;
    private String cur_mac;
    private String xh;
    private int operation;
    private String cmd;

    private List<Device> musicBoxList;
    private GridView gv_scene;
    private MusicBoxAdapter adapter;
    private ImageView btn_back;
    private TextView name;
    private SharedPreferencesUtils spu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        musicBoxList = MyApplication.getInstance().getMusicBoxList();
        Intent intent = getIntent();
        cur_mac = intent.getStringExtra("mac");
        isScene = intent.getBooleanExtra("isScene", false);
        // xh, operation and cmd are only read in scene mode; otherwise they stay null and 0 and
        // are never sent on.
        if (isScene) {
            xh = intent.getStringExtra("xh");
            operation = intent.getIntExtra("operation", 0);
            cmd = intent.getStringExtra("cmd");
        }
        spu = new SharedPreferencesUtils(this, "SmartHomeVer");

        gv_scene = (GridView) findViewById(R.id.gv_device);
        adapter = new MusicBoxAdapter(musicBoxList);
        gv_scene.setAdapter(adapter);
        gv_scene.setOnItemClickListener(itemClickListener);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        name = (TextView) findViewById(R.id.tv_title);
        name.setText(R.string.chose_music_box);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Device device = musicBoxList.get(position);
            // Tapping the box that is already current does nothing in either mode; with no "mac"
            // extra, every box differs from cur_mac and can be chosen.
            if (!device.getDev_mac().equals(cur_mac)) {
                if (!isScene) {
                    // The choice is saved before returning, so it is kept even if the caller
                    // ignores the result.
                    spu.putString("music_mac", device.getDev_mac());
                    Intent intent = new Intent();
                    intent.putExtra("mac", device.getDev_mac());
                    setResult(1, intent);
                    finish();
                } else {
                    Intent intent = new Intent(ChoseMusicBoxActivity.this, MusicBehaviorActivity.class);
                    intent.putExtra("mac", device.getDev_mac());
                    intent.putExtra("mc", device.getDev_mc());
                    intent.putExtra("xh", xh);
                    intent.putExtra("operation", operation);
                    intent.putExtra("cmd", cmd);
                    // Request code 1 is what onActivityResult checks before relaying the chosen
                    // box.
                    startActivityForResult(intent, 1);
                }
            }
        }
    };

    private class MusicBoxAdapter extends BaseAdapter {
        /**
         * Holds the same list object as musicBoxList, so getView's reads from both refer to the
         * same device.
         */
        private List<Device> dates;

        MusicBoxAdapter(List<Device> dates) {
            this.dates = dates;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(ChoseMusicBoxActivity.this).inflate(R.layout.item_device, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Device device = musicBoxList.get(position);
            // In scene mode every box shows the on icon, so no current box is marked there;
            // otherwise only the box whose mac equals cur_mac gets it.
            if (isScene) {
                viewHolder.imageView.setBackgroundResource(R.drawable.music_on);
            } else {
                if (device.getDev_mac().equals(cur_mac)) {//选择了该设备？
                    viewHolder.imageView.setBackgroundResource(R.drawable.music_on);
                } else {
                    viewHolder.imageView.setBackgroundResource(R.drawable.music_off);
                }
            }
            viewHolder.textView.setText(dates.get(position).getDev_mc());
            return convertView;
        }
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

    // 场景情景配置传回那个设备已被选择的状态
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isScene) {
            // Any other request or result code leaves this screen open so another box can be
            // chosen.
            if (requestCode == 1 && resultCode == 1) {
                setResult(1, data);
                finish();
            }
        }
    }
}
