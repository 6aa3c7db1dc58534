/*
 * Hosts two DeviceControlFragment pages, one grouped by room and one by type, in a ViewPager
 * linked to a TabLayout. The "type" argument selects the control modes or the add-to-quick-control
 * modes for both pages. The public update methods forward to both pages, and each page defers the
 * work while it is hidden. onRestoreInstanceState re-reads the page fragments from the child
 * FragmentManager and then rebuilds both lists.
 */
package com.example.smarthome.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.smarthome.R;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.device.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends Fragment {
    public static int TYPE_HOME = 0;
    public static int TYPE_QUICK = 1;

    private int type = TYPE_HOME;

    private TabLayout tab_title;
    private ViewPager view_pager;

    /**
     * These two fragments are the same objects as the entries of fragmentList, in room-then-type
     * order.
     */
    private DeviceControlFragment roomFragment, typeFragment;
    private ListFragmentPagerAdapter adapter;
    private List<Fragment> fragmentList;
    private List<String> titleList;

    public final static DeviceFragment newInstance(int type){
        DeviceFragment f = new DeviceFragment();
        Bundle bdl = new Bundle(1);
        bdl.putInt("type", type);
        f.setArguments(bdl);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        titleList = new ArrayList<>();
        // Title order must match the page order in fragmentList: room first, then type.
        titleList.add(getString(R.string.room));
        titleList.add(getString(R.string.type));

        // Pages and adapter are built in onCreate, before any view exists; onViewCreated only
        // attaches the adapter.
        initLayout();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tab_title = (TabLayout) view.findViewById(R.id.tab_title);
        view_pager = (ViewPager) view.findViewById(R.id.view_pager);

        tab_title.setTabMode(TabLayout.MODE_FIXED);
        tab_title.addTab(tab_title.newTab().setText(titleList.get(0)));

        // setupWithViewPager then links the tabs to the pager's pages.
        view_pager.setAdapter(adapter);
        tab_title.setupWithViewPager(view_pager);
    }

    private void initLayout(){
        // Any type other than TYPE_HOME selects the add modes, which take devices into quick
        // control.
        if(type == TYPE_HOME) {
            roomFragment = DeviceControlFragment.newInstance(DeviceControlFragment.MODE_CONTROL_ROOM);
            typeFragment = DeviceControlFragment.newInstance(DeviceControlFragment.MODE_CONTROL_TYPE);
        } else {
            roomFragment = DeviceControlFragment.newInstance(DeviceControlFragment.MODE_ADD_ROOM);
            typeFragment = DeviceControlFragment.newInstance(DeviceControlFragment.MODE_ADD_TYPE);
        }
        fragmentList = new ArrayList<>();
        fragmentList.add(roomFragment);
        fragmentList.add(typeFragment);

        adapter = new ListFragmentPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
    }

    public void updateRoomList(){
        if(roomFragment != null) {
            roomFragment.updateList();
        }else{
            Log.i("FreshLog", "roomFragment == null");
        }
    }

    public void updateTypeList(){
        if(typeFragment != null) {
            typeFragment.updateList();
        }
    }

    /**
     * Each page decides for itself whether to redraw now or to mark a pending redraw.
     */
    public void updateView(Device device){
        if(roomFragment != null) {
            roomFragment.updateView(device);
        }
        if(typeFragment != null){
            typeFragment.updateView(device);
        }
    }

    public void notifyDataSetChanged(){
        if(roomFragment != null) {
            roomFragment.notifyDataSetChanged();
        }
        if(typeFragment != null){
            typeFragment.notifyDataSetChanged();
        }
        if (roomFragment == null) {
            Log.i("FreshLog", "roomFragment == null");
        }
    }

    /**
     * Re-fetches the pages from the child FragmentManager so the fields point at the instances it
     * actually holds, which can differ from those built in initLayout after a restore. It needs
     * view_pager, so it must run after onViewCreated.
     */
    public void onRestoreInstanceState(){
        Fragment fragmentFirst = getChildFragmentManager().findFragmentByTag(makeFragmentName(view_pager.getId(), 0));
        if(fragmentFirst != null) {
            Log.i("FreshLog", "拿到roomFragment");
            roomFragment = (DeviceControlFragment) fragmentFirst;
        }
        Fragment fragmentSecond = getChildFragmentManager().findFragmentByTag(makeFragmentName(view_pager.getId(), 1));
        if(fragmentSecond != null) {
            Log.i("FreshLog", "拿到typeFragment");
            typeFragment = (DeviceControlFragment) fragmentSecond;
        }

        // The fields are never null here, since initLayout set them in onCreate. When a lookup
        // finds nothing, the instance from initLayout is kept.
        roomFragment.updateList();
        typeFragment.updateList();
    }

    /**
     * Builds tags of the form "android:switcher:<pager view id>:<position>", the form
     * FragmentPagerAdapter uses for the fragments it adds.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

}
