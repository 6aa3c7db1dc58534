package com.example.smarthome.device.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;

/**
 * Icon-and-label cell shared by RFHButtonAdapter (item_fau_button) and FAUEnvironmentalAdapter
 * (item_fau_environmental); both layouts carry iv_icon and tv_name.
 */
class ButtonHolder extends RecyclerView.ViewHolder {

    ImageView ivIcon;
    TextView tvName;

    public ButtonHolder(View itemView) {
        super(itemView);
        // Both views are looked up once per holder; a layout without iv_icon or tv_name leaves
        // that field null.
        ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
    }
}
