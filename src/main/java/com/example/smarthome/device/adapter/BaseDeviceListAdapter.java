/*
 * Lists device groups, each row a header with an arrow above a nested GridView, and lets each row
 * fold open or shut when its header is tapped. getView inflates item_dev_group and restores the
 * row's state from collapsedPositions. It then wires the header toggle and calls the abstract
 * getView overload, where the subclass fills in the name and grid. This class declares no
 * constructor, so subclasses must set context, childDatas and mode themselves. Device taps leave
 * through MyItemClickListener.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.device.entity.Device;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseDeviceListAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Device lists for each group, keyed by a string the subclass chooses to match its group
     * items.
     */
    protected Map<String,List<Device>> childDatas;
    /**
     * Modes 3 and 4 hide the open-all and close-all buttons on each bound row.
     */
    protected int mode;
    protected MyItemClickListener itemClickListener;
    /**
     * Positions of collapsed groups. A position missing from the set counts as expanded, so every
     * group starts open. The keys are positions, not group ids, so a saved state stays with the
     * slot if the group list changes.
     */
    private final Set<Integer> collapsedPositions=new HashSet<Integer>();


    /**
     * Callback for taps and long taps on a device inside a group's grid; subclasses check that one
     * is set before calling it.
     */
    public interface MyItemClickListener{
        public void onClick(Device device);
        public void onLongClick(Device device);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupViewHolder groupHolder;
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_group, parent, false);
            groupHolder = new GroupViewHolder(convertView);
        }else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        final GroupViewHolder holder=groupHolder;
        final int groupPosition=position;
        // The expanded flag is restored from this position on each bind, so a recycled row shows
        // the state of the group it now holds.
        holder.expanded=!collapsedPositions.contains(groupPosition);
        if(holder.expanded==true){
            holder.gv_item_list.setVisibility(View.VISIBLE);
            holder.iv_circle_arrow.setImageResource(R.drawable.circle_arrow_down);
        }else {
            holder.gv_item_list.setVisibility(View.GONE);
            holder.iv_circle_arrow.setImageResource(R.drawable.circle_arrow_right);
        }

        if(mode==4||mode==3){
            holder.iv_all_close.setVisibility(View.GONE);
            holder.iv_all_open.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so it captures this row's holder and position.
        // Each toggle updates the view, the holder flag and collapsedPositions together, so the
        // state survives when the row is reused.
        holder.rl_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(holder.expanded==false){
                holder.gv_item_list.setVisibility(View.VISIBLE);
                holder.expanded=true;
                collapsedPositions.remove(groupPosition);
                holder.iv_circle_arrow.setImageResource(R.drawable.circle_arrow_down);
            }else {
                holder.iv_circle_arrow.setImageResource(R.drawable.circle_arrow_right);
                holder.gv_item_list.setVisibility(View.GONE);
                holder.expanded=false;
                collapsedPositions.add(groupPosition);
            }
            }
        });


        getView(position,groupHolder);

        return convertView;
    }

    public abstract void getView(int position,final GroupViewHolder holder);



    public static class GroupViewHolder{

        public BaseDeviceGridAdapter gridAdapter;
        public TextView tv_name;
        public ImageView iv_circle_arrow;
        public TextView iv_all_close;
        public TextView iv_all_open;
        public GridView gv_item_list;
        public RelativeLayout rl_name;
        /**
         * Rows start expanded; the adapter sets this flag, the arrow and grid visibility from the
         * row's position on each bind.
         */
        public boolean expanded=true;

        public GroupViewHolder(View v) {
            tv_name= (TextView) v.findViewById(R.id.tv_name);
            iv_circle_arrow= (ImageView) v.findViewById(R.id.iv_circle_arrow);
            iv_all_close= (TextView) v.findViewById(R.id.iv_all_close);
            iv_all_open= (TextView) v.findViewById(R.id.iv_all_open);
            rl_name= (RelativeLayout) v.findViewById(R.id.rl_name);
            gv_item_list= (GridView) v.findViewById(R.id.gv_item_list);
            v.setTag(this);
        }
        /**
         * gridAdapter must be assigned before this is called, because the constructor does not set
         * it.
         */
        public void updateGridAdapter(){
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void setMyItemClickListener(MyItemClickListener clickListener){
        itemClickListener=clickListener;
    }




}
