/*
 * Shows the application's camera list as a grid, one cell per camera with its name and an icon
 * chosen by its type. Tapping a cell looks up the matching contact for the active user and opens
 * MainControlActivity with that contact and a type extra of 2. The grid redraws on resume and
 * whenever a "com.example.smarthome.refresh.contants" broadcast arrives. The receiver is
 * registered when the view is created and removed when it is destroyed, and it only posts to a
 * Handler, whose callback calls notifyDataSetChanged.
 */
package com.example.smarthome.camera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.camera.activity.MainControlActivity;
import com.example.smarthome.camera.entity.Camera;
import com.jwkj.data.Contact;
import com.jwkj.data.DataManager;
import com.jwkj.global.NpcCommon;

import java.util.List;

/**
 * 摄像机管理
 */

public class CameraManagerFragment extends Fragment {
    private GridView vp_camera_list;
    /**
     * Set in onCreateView. The adapter reads this list on every redraw, so it must be assigned
     * before the grid asks for items.
     */
    private List<Camera> cameraList;
    private View view;

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return cameraList.size();
        }

        @Override
        public Object getItem(int position) {
            return cameraList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled cell already carries its ViewHolder as its tag, set by the ViewHolder
            // constructor, so only new cells are inflated and have their child views looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_grid_camera, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Camera camera = cameraList.get(position);
            Contact contact = DataManager.findContactByActiveUserAndContactId(MyApplication.getInstance(), NpcCommon.mThreeNum, camera.getCam_id());
            viewHolder.tv_camera_name.setText(camera.getCam_name());
            // Only the exact string "video_door" gets the ring icon. Every other type, including
            // other letter cases, gets the camera icon.
            if (camera.getCam_type().equals("video_door")) {
                viewHolder.iv_camera_icon.setImageResource(R.drawable.ring_on);
            } else {
                viewHolder.iv_camera_icon.setImageResource(R.drawable.cam_on);
            }

            return convertView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_camera_manager, null);
        cameraList = MyApplication.getInstance().getCameraList();

        vp_camera_list = (GridView) view.findViewById(R.id.gv_camera_list);
        vp_camera_list.setAdapter(adapter);
        vp_camera_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Camera camera = cameraList.get(position);
                // The contact found for this camera's device id under the active user is sent as
                // the "contact" extra, together with a type of 2.
                Contact contact = DataManager.findContactByActiveUserAndContactId(MyApplication.getInstance(), NpcCommon.mThreeNum, camera.getCam_id());
                Intent control = new Intent();
                control.setClass(getActivity(), MainControlActivity.class);
                control.putExtra("contact", contact);
                control.putExtra("type", 2);
                getActivity().startActivity(control);
            }
        });
        // Registered on the host activity, so it must be removed from that same activity in
        // onDestroyView. Each view creation adds one registration, and each view destruction
        // removes one.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.example.smarthome.refresh.contants"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /** The camera list's loading tells of each change; the grid redraws through the handler. */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The redraw goes through the handler instead of happening here. The handler's
            // callback ignores the message number.
            handler.sendEmptyMessage(0);
        }
    };

    private class ViewHolder {
        ImageView iv_camera_icon;
        TextView tv_camera_name;

        public ViewHolder(View v) {
            iv_camera_icon = (ImageView) v.findViewById(R.id.iv_camera_icon);
            tv_camera_name = (TextView) v.findViewById(R.id.tv_camera_name);
            // Storing the holder as the tag is what lets getView reuse it for recycled cells.
            v.setTag(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, so changes made to the list while another screen was in front show
        // up.
        adapter.notifyDataSetChanged();
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment. It answers any message by
     * redrawing the grid.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            return true;
        }
    });
}
