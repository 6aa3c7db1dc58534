/*
 * Shows the single-slot variant of the device editing screen. newInstance stores the device list,
 * current port and type as arguments, onCreateView inflates the one-slot layout and runs the
 * inherited setup, and initLayout binds the first listed device to the only slot.
 */
package com.example.smarthome.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.smarthome.R;
import com.example.smarthome.device.entity.EditDevice;

import java.util.ArrayList;

public class EditingDeviceFragmentOne extends EditingDeviceFragmentBase {

    private View view;
    private RelativeLayout rl_device_1;

    public static EditingDeviceFragmentOne newInstance(ArrayList<EditDevice> datas, String curPort, int type){
        EditingDeviceFragmentOne f = new EditingDeviceFragmentOne();
        Bundle bdl = new Bundle(3);
        bdl.putParcelableArrayList("datas",datas);
        bdl.putString("curPort",curPort);
        // These keys must match the ones used when the arguments are read back.
        bdl.putInt("type",type);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isFour = false;
        view = inflater.inflate(R.layout.fragment_editing_device_1,null);
        rl_device_1 = view.findViewById(R.id.rl_device_1);
        finViewById(view);
        setListener();
        rl_device_1.setOnClickListener(layoutListener);
        return view;
    }

    @Override
    protected void initLayout() {
        // Only element 0 is shown, whatever its port. An empty list makes get(0) throw
        // IndexOutOfBoundsException, and any further devices are ignored.
        Log.i("abc", "editDevices.size() == "+editDevices.size());
        EditDevice device = editDevices.get(0);
        initDeviceView(rl_device_1, device);
    }
}
