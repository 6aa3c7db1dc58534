/*
 * Shows the four-slot variant of the device editing screen. newInstance packs the device list,
 * current port and type into the fragment arguments. onCreateView inflates the four-slot layout,
 * runs the inherited view and listener setup, and attaches the shared layout listener to each
 * slot. initLayout then places every device in the slot that matches its port number.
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

public class EditingDeviceFragmentFour extends EditingDeviceFragmentBase{

    private View view;
    private RelativeLayout rl_device_1;
    private RelativeLayout rl_device_2;
    private RelativeLayout rl_device_3;
    private RelativeLayout rl_device_4;

    /**
     * The Bundle is sized for its three entries, and the keys datas, curPort and type must match
     * the ones used to read the arguments back.
     */
    public static EditingDeviceFragmentFour newInstance(ArrayList<EditDevice> datas, String curPort, int type){
        EditingDeviceFragmentFour f = new EditingDeviceFragmentFour();
        Bundle bdl = new Bundle(3);
        bdl.putParcelableArrayList("datas",datas);
        bdl.putString("curPort",curPort);
        bdl.putInt("type",type);
        f.setArguments(bdl);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only this four-slot fragment sets isFour to true; the one-, two- and three-slot
        // fragments set it to false.
        isFour = true;
        // No parent is passed, so the layout_ attributes on the XML root are not applied.
        view = inflater.inflate(R.layout.fragment_editing_device_4,null);
        rl_device_1 = view.findViewById(R.id.rl_device_1);
        rl_device_2 = view.findViewById(R.id.rl_device_2);
        rl_device_3 = view.findViewById(R.id.rl_device_3);
        rl_device_4 = view.findViewById(R.id.rl_device_4);
        finViewById(view);
        setListener();
        rl_device_1.setOnClickListener(layoutListener);
        rl_device_2.setOnClickListener(layoutListener);
        rl_device_3.setOnClickListener(layoutListener);
        rl_device_4.setOnClickListener(layoutListener);
        return view;
    }

    @Override
    protected void initLayout() {
        // Each device's dev_port string is parsed with Integer.valueOf, so a null or non-numeric
        // port throws NumberFormatException. Ports outside 1 to 4 fill no slot, and two devices on
        // one port are both passed to the same slot in list order.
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
                case 4:
                    initDeviceView(rl_device_4, device);
                    break;
            }
        }
    }
}
