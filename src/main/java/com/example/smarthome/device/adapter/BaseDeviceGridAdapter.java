/*
 * Backs a grid of devices and handles view inflation and holder reuse for its subclasses. getView
 * inflates item_device once for each new cell and finds its child views through GridViewHolder. It
 * then passes the position and holder to the abstract getView overload, where each subclass fills
 * in the cell. update replaces the list contents and asks the grid to redraw.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.device.entity.Device;

import java.util.Collections;
import java.util.List;

public abstract class BaseDeviceGridAdapter extends BaseAdapter{
    protected Context context;
    protected List<Device> deviceDatas;

    public BaseDeviceGridAdapter(Context context,List<Device> deviceDatas) {
        this.context = context;
        this.deviceDatas = deviceDatas;
        // Sorts the caller's own list in place by Device's natural order, so positions used by
        // subclasses, and by other code holding the same list, match what the grid shows.
        Collections.sort(this.deviceDatas);
    }

    @Override
    public int getCount() {
        return deviceDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever update reorders or resizes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GridViewHolder viewHolder;
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
            viewHolder = new GridViewHolder(convertView);
        }else {
            // A reused view always carries its holder as tag, because the GridViewHolder
            // constructor stores it there.
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        getView(position,viewHolder);
        return convertView;
    }

    public abstract void getView(int position,final GridViewHolder viewHolder);


    public void update(List<Device> deviceDatas) {
        this.deviceDatas.clear();
        // The new contents keep their incoming order; no sort runs here.
        this.deviceDatas.addAll(deviceDatas);
        notifyDataSetChanged();
    }



    public class GridViewHolder{
        public ImageView iv_icon;
        public ImageView iv_data;
        public TextView tv_data;
        public TextView tv_name;
        public TextView tv_room;
        public ImageView iv_delete;
        public ImageView iv_signal;

        public GridViewHolder(View v) {
            iv_icon= (ImageView) v.findViewById(R.id.iv_icon);
            iv_data= (ImageView) v.findViewById(R.id.iv_data);
            tv_data= (TextView) v.findViewById(R.id.tv_data);
            tv_name= (TextView) v.findViewById(R.id.tv_name);
            tv_room= (TextView) v.findViewById(R.id.tv_room);
            iv_delete= (ImageView) v.findViewById(R.id.iv_delete);
            iv_signal= (ImageView) v.findViewById(R.id.iv_signal);
            // Storing the holder as tag lets getView skip the findViewById lookups when a view is
            // reused.
            v.setTag(this);
        }

    }







}
