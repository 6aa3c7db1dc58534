/*
 * Hosts two LanDeviceControlFragment pages in a ViewPager with tabs: one groups devices by room,
 * the other by type. Both pages are created again each time the view is built and are handed to
 * the pager adapter through the child fragment manager, which nests them in this fragment.
 */
package com.example.smarthome.lan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.smarthome.R;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LanDeviceFragment extends Fragment {

    private LanDeviceControlFragment roomFragment;
    private LanDeviceControlFragment typeFragment;

    private List<String> titleList;
    private List<Fragment> fragmentList;
    private ListFragmentPagerAdapter adapter;

    private TabLayout tab_title;
    private ViewPager view_pager;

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

        // The mode constant each page gets decides how that page groups its devices.
        roomFragment = LanDeviceControlFragment.newInstance(LanDeviceControlFragment.MODE_CONTROL_ROOM);
        typeFragment = LanDeviceControlFragment.newInstance(LanDeviceControlFragment.MODE_CONTROL_TYPE);

        fragmentList = new ArrayList<>();
        fragmentList.add(roomFragment);
        fragmentList.add(typeFragment);

        titleList = new ArrayList<>();
        titleList.add(getString(R.string.room));
        titleList.add(getString(R.string.type));

        tab_title.setTabMode(TabLayout.MODE_FIXED);
        tab_title.addTab(tab_title.newTab().setText(titleList.get(0)));

        // fragmentList and titleList pair up by index: 0 is the room page, 1 is the type page.
        adapter = new ListFragmentPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        view_pager.setAdapter(adapter);
        // Links the tab strip to the pager, so tab selection and page swipes follow each other.
        tab_title.setupWithViewPager(view_pager);
    }
}
