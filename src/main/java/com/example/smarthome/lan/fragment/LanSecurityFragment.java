/*
 * Shows the security devices in a list, with a count of those whose state is "01". The list
 * arrives as a sticky SecurityEven over EventBus. The fragment registers in onCreate and
 * unregisters in onDestroy, and copies each SecurityEven into securityList, which the adapter
 * built in onViewCreated displays. AllStateEven and StateEven carry no list, so their handlers
 * only redraw the adapter and recount. Tapping a row's icon sends that device's alert time through
 * DeviceControlUtils and redraws the row's icon.
 */
package com.example.smarthome.lan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.device.adapter.SecurityAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.lan.evens.AllStateEven;
import com.example.smarthome.lan.evens.SecurityEven;
import com.example.smarthome.lan.evens.StateEven;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanSecurityFragment extends Fragment {
    private Context context;
    private RecyclerView rcv_camera_list;
    private ListView lv_security_list;
    private TextView tv_device_num;
    /**
     * Created in onCreate before registering, so a sticky SecurityEven delivered during register
     * already has a list to fill; it is never reassigned, only cleared and refilled.
     */
    private List<Device> securityList;
    private SecurityAdapter securityAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        securityList = new ArrayList<>();
        // Registering delivers the last sticky SecurityEven at once, possibly before onCreateView;
        // SecurityListUpdate and updateDeviceNum tolerate the missing views.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("securityLog", "onCreate");
        View view = inflater.inflate(R.layout.fragment_security, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rcv_camera_list = (RecyclerView) view.findViewById(R.id.rcv_camera_list);
        lv_security_list = (ListView) view.findViewById(R.id.lv_security_list);
        tv_device_num = (TextView) view.findViewById(R.id.tv_device_num);
        rcv_camera_list.setVisibility(View.GONE);
        // The adapter is given the same securityList instance that SecurityListUpdate later clears
        // and refills.
        securityAdapter = new SecurityAdapter(context,securityList);
        lv_security_list.setAdapter(securityAdapter);
        securityAdapter.setSecurityClickListener(new SecurityAdapter.SecurityClickListener() {
            @Override
            public void onClickSwitch(Device security) {
            }

            @Override
            public void onClickIcon(Device security) {
                Log.i("securityLog","click == "+security.toString());
                DeviceControlUtils.updateAlertTime(security.getDev_mac(), security.getAlert_time());
                updateView(security);
            }
        });
        // updateDeviceNum does nothing while tv_device_num is null, so a list that arrived before
        // the view existed is counted here.
        updateDeviceNum();
    }

    /**
     * Redraws only the icon of the on-screen row whose device has the same dev_mac as the
     * argument, without rebinding the whole list; rows that are scrolled off screen are skipped.
     */
    public void updateView(Device security){
        if ( securityList != null && lv_security_list != null ) {
            Log.i("securityLog","securityList.size() == "+securityList.size());
            for ( int i = 0; i < securityList.size(); i++) {
                if (securityList.get(i).getDev_mac().equals(security.getDev_mac())) {
                    // List indexes are turned into child indexes by subtracting the first visible
                    // position: with position 3 and a match at i = 5, child 2 is used; a negative
                    // or too-large index gives a null child and is skipped.
                    int position = lv_security_list.getFirstVisiblePosition();
                    if (lv_security_list.getChildAt(i - position) != null) {
                        Log.i("securityLog","lv_security_list.getChildAt(i - visiblePosition) != null");
                        SecurityAdapter.ViewHolder holder = (SecurityAdapter.ViewHolder) lv_security_list.getChildAt(i - position).getTag();
                        // Icon state 0 is used only for sta "00"; any other sta, including "01",
                        // uses state 1.
                        if (security.getSta().equals("00"))
                            DeviceControlUtils.setSecurityIcon(security.getType(), security.getPic(), holder.iv_icon, 0, context);
                        else if (security.getSta().equals("01"))
                            DeviceControlUtils.setSecurityIcon(security.getType(), security.getPic(), holder.iv_icon, 1, context);
                        else
                            DeviceControlUtils.setSecurityIcon(security.getType(), security.getPic(), holder.iv_icon, 1, context);
                    }
                }
            }
        } else {
            Log.i("securityLog","securityList == null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AllStaUpdate(AllStateEven even) {
        Log.i("StaLog", "all");
        // Sticky events can be delivered when registering in onCreate, before onViewCreated builds
        // the adapter; this handler and StaUpdate below dereference it without a check.
        securityAdapter.notifyDataSetChanged();
        updateDeviceNum();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void SecurityListUpdate(SecurityEven even) {
        Log.i("securityLog","securityList.size() == "+even.getSecurityList().size());
        securityList.clear();
        securityList.addAll(even.getSecurityList());
        // The adapter can still be null when this sticky event is delivered from onCreate.
        if (securityAdapter != null)
            securityAdapter.notifyDataSetChanged();
        updateDeviceNum();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StaUpdate(StateEven even) {
        Device device = even.getDevice();
        // Only types containing "AF_" or "AQ_" affect this screen; other device updates are
        // ignored.
        if (device.getType().contains("AF_") || device.getType().contains("AQ_")) {
            updateDeviceNum();
            securityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Counts devices with sta "01" and shows the number. AQ devices at "00" are first rewritten to
     * "01" in the shared Device objects. Example: AQ at "00", AF at "01", AF at "00" gives a count
     * of 2.
     */
    public void updateDeviceNum() {
        int n = 0;
        if ( securityList != null && tv_device_num != null ) {
            for ( int i = 0; i < securityList.size(); i++ ) {
                if ( securityList.get(i).getType().contains("AQ") && "00".equals(securityList.get(i).getSta()))
                    securityList.get(i).setSta("01");
                Log.i("securityLog","securityList.get(i).getSta() == "+securityList.get(i).getSta());
                if ( securityList.get(i).getSta().equals("01") ) {
                    n++;
                }
            }
            tv_device_num.setText(n+"");
        }
    }
}
