/*
 * Shows runnable scenes in a three-column grid and lock devices in a list; both lists are filled
 * from sticky EventBus posts. Tapping a scene runs it through LanOperation with the app's unionid
 * and shows a toast with its name. Tapping a lock is passed to an outside IOnOpenLockListener. The
 * adapters built in onViewCreated keep the same list instances that the event handlers clear and
 * refill, so the handlers only need to notify them.
 */
package com.example.smarthome.lan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.device.adapter.LockListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.lan.adapter.DividerGridItemDecoration;
import com.example.smarthome.lan.adapter.FullyGridLayoutManager;
import com.example.smarthome.lan.adapter.LanSceneAdapter;
import com.example.smarthome.lan.entity.LanScene;
import com.example.smarthome.lan.evens.AllStateEven;
import com.example.smarthome.lan.evens.LockListEven;
import com.example.smarthome.lan.evens.SceneListEven;
import com.example.smarthome.lan.evens.StateEven;
import com.example.smarthome.lan.utils.LanOperation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanSceneFragment extends Fragment {
    private Context context;
    /**
     * Holds only scenes flagged "1"; adapter positions index into this filtered list.
     */
    private List<LanScene> sceneList;
    private List<Device> lockList;

    private RecyclerView rcv_scene_list;
    private ListView lv_lock_list;

    private LanSceneAdapter sceneAdapter;
    private LockListAdapter lockListAdapter;

    /**
     * Set by the host through setOpenLockListener; while it is null, lock taps do nothing.
     */
    private IOnOpenLockListener openLockListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        sceneList = new ArrayList<>();
        lockList = new ArrayList<>();

        // Sticky lists can arrive here before onViewCreated, while both adapters are still null;
        // the null checks in the list handlers cover this.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lan_scene, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rcv_scene_list = (RecyclerView) view.findViewById(R.id.rcv_scene_list);
        lv_lock_list = (ListView) view.findViewById(R.id.lv_lock);

        FullyGridLayoutManager manager = new FullyGridLayoutManager(context, 3);
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rcv_scene_list.setLayoutManager(manager);
        // The adapter is bound to this sceneList instance, so the list must be refilled in place
        // and never reassigned.
        sceneAdapter = new LanSceneAdapter(context, sceneList);
        rcv_scene_list.setAdapter(sceneAdapter);

        sceneAdapter.setOnItemClickListener(new LanSceneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is an index into the filtered sceneList, not into the event's full
                // list.
                LanOperation.runScene(MyApplication.getInstance().getUnionid(), sceneList.get(position).getSce_id());
                Toast.makeText(context, getResources().getString(R.string.execution_scene) + sceneList.get(position).getSce_name(), Toast.LENGTH_SHORT).show();
            }
        });
        rcv_scene_list.addItemDecoration(new DividerGridItemDecoration(context, LinearLayoutManager.VERTICAL, R.color.divider));

        lockListAdapter = new LockListAdapter(context, lockList);
        lv_lock_list.setAdapter(lockListAdapter);
        lockListAdapter.setOpenLockListener(new LockListAdapter.IOnOpenLockListener() {
            @Override
            public void onLock(Device lock) {
                // The listener is read at tap time, so it can be set before or after the view is
                // built.
                if (openLockListener != null) {
                    openLockListener.open(lock);
                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void SceneListUpdate(SceneListEven even) {
        Log.i("LanSceneLog","sceneList.size() == " + even.getSceneList().size());
        sceneList.clear();
        List<LanScene> allSceneList = even.getSceneList();
        for (int i = 0; i < allSceneList.size(); i++) {
            LanScene scene = allSceneList.get(i);
            // Example: three scenes flagged "1", "0" and "1" leave the first and third in the
            // grid.
            if (scene.getSce_yxbz().equals("1")) {
                sceneList.add(scene);
            }
        }

        if (sceneAdapter != null) {
            sceneAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void LockListUpdate(LockListEven even) {
        Log.i("LanSceneLog","lockList.size() == " + even.getLockList().size());
        lockList.clear();
        lockList.addAll(even.getLockList());
        if (lockListAdapter != null) {
            lockListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a device of type "LOCK" refreshes the lock list; other state changes are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StaUpdate(StateEven even) {
        Device device = even.getDevice();
        if (device.getType().equals("LOCK")) {
            lockListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A change of all states refreshes the lock list as a whole.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AllStaUpdate(AllStateEven even) {
        lockListAdapter.notifyDataSetChanged();
    }

    public void setOpenLockListener(IOnOpenLockListener openLockListener) {
        this.openLockListener = openLockListener;
    }

    /**
     * The host implements this to receive the lock the user tapped.
     */
    public interface IOnOpenLockListener {
        void open(Device lock);
    }
}
