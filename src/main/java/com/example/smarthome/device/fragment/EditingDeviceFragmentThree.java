/*
 * Shows the three-slot variant of the device editing screen. newInstance stores the device list,
 * current port and type as arguments. onCreateView inflates the three-slot layout, runs the
 * inherited view and listener setup, and attaches the shared layout listener to each slot.
 * initLayout places every device in the slot that matches its port.
 */
package com.example.smarthome.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.smarthome.R;
import com.example.smarthome.device.entity.EditDevice;

import java.util.ArrayList;

public class EditingDeviceFragmentThree extends EditingDeviceFragmentBase{

    private View view;
    private RelativeLayout rl_device_1;
    private RelativeLayout rl_device_2;
    private RelativeLayout rl_device_3;

    /**
     * The Bundle is sized for three entries, and the keys datas, curPort and type must match the
     * ones used to read the arguments back.
     */
    public static EditingDeviceFragmentThree newInstance(ArrayList<EditDevice> datas, String curPort, int type){
        EditingDeviceFragmentThree f = new EditingDeviceFragmentThree();
        Bundle bdl = new Bundle(3);
        bdl.putParcelableArrayList("datas",datas);
        bdl.putString("curPort",curPort);
        bdl.putInt("type",type);
        f.setArguments(bdl);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isFour = false;
        view = inflater.inflate(R.layout.fragment_editing_device_3, null);
        rl_device_1 = view.findViewById(R.id.rl_device_1);
        rl_device_2 = view.findViewById(R.id.rl_device_2);
        rl_device_3 = view.findViewById(R.id.rl_device_3);
        finViewById(view);
        setListener();
        rl_device_1.setOnClickListener(layoutListener);
        rl_device_2.setOnClickListener(layoutListener);
        rl_device_3.setOnClickListener(layoutListener);
        return view;
    }

    @Override
    protected void initLayout() {

        // dev_port is parsed as an integer, so a null or non-numeric port throws
        // NumberFormatException. Only ports 1 to 3 fill a slot, and devices that share a port are
        // passed to the same slot one after another in list order.
        for (int i=0;i<editDevices.size();i++){
            EditDevice device = editDevices.get(i);
            switch (Integer.valueOf(editDevices.get(i).getDev_port())){
                case 1:
                    initDeviceView(rl_device_1, device);
                    break;
                case 2:
                    initDeviceView(rl_device_2, device);
                    break;
                case 3:
                    initDeviceView(rl_device_3, device);
                    break;
            }
        }
    }
}
