/*
 * Fills a grid or list of learning cells from a string array, marking finished positions in blue
 * and the one being learned with a border. Callers push progress through the updataSelect
 * overloads, which set completeList and learnId and redraw. isComplete and getLearning read that
 * state back. isMode only decides which item layout is inflated.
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

import java.util.ArrayList;
import java.util.List;

public class HWKTLearnAdapter extends BaseAdapter {

    private String[] data;
    private Context context;
    /**
     * Fixed per adapter, so recycled views always have the layout that matches it.
     */
    private boolean isMode;
    /**
     * Positions shown as finished; a list given to updataSelect is kept by reference, so later
     * changes to it show on the next redraw.
     */
    private List<Integer> completeList;
    /**
     * -1 matches no position, so no border shows until a learnId is set.
     */
    private int learnId = -1;

    public HWKTLearnAdapter(String[] data, Context context, boolean isMode) {
        this.data = data;
        this.context = context;
        this.isMode = isMode;
        completeList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            if(isMode){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hw_kt_learn_mode, null);
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hw_kt_learn, null);
            }
            viewHolder = new ViewHolder(convertView);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The null check makes a null list from updataSelect draw every cell gray.
        if(completeList != null && completeList.contains(position)){
            viewHolder.tv_text.setBackgroundColor(context.getResources().getColor(R.color.learn_blue));
        }else{
            viewHolder.tv_text.setBackgroundColor(context.getResources().getColor(R.color.learn_gray));
        }
        if(position == learnId){
            viewHolder.iv_border.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_border.setVisibility(View.GONE);
        }
        viewHolder.tv_text.setText(data[position]);
        convertView.setBackgroundResource(R.drawable.learning_border);
        return convertView;
    }

    public void updataSelect(List<Integer> completeList, int learnId){
        this.completeList = completeList;
        this.learnId = learnId;
        notifyDataSetChanged();
    }

    public void updataSelect(int completePosition, int learnId){
        // Appends without checking for duplicates; contains gives the same answer either way.
        completeList.add(completePosition);
        this.learnId = learnId;
        notifyDataSetChanged();
    }

    public boolean isComplete(int position){
        return completeList.contains(position);
    }

    /**
     * Moves the border only; finished positions stay as they are.
     */
    public void updataSelect(int learnId){
        this.learnId = learnId;
        notifyDataSetChanged();
    }

    public int getLearning(){
        return learnId;
    }

    private class ViewHolder{
        public TextView tv_text;
        public ImageView iv_border;

        public ViewHolder(View v){
            tv_text = (TextView) v.findViewById(R.id.tv_text);
            iv_border = (ImageView) v.findViewById(R.id.iv_border);
            v.setTag(this);
        }
    }
}
