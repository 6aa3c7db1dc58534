/*
 * Backs a grid of key buttons and draws each one as selected, learned or not learned. In learn
 * mode one extra cell for adding a button follows the keys. setSelectKey only records which key
 * counts as selected, so the look changes once the grid rebinds, for example after
 * notifyDataSetChanged.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.device.entity.HWKeyCode;

import java.util.List;

public class CustomButtonAdapter extends BaseAdapter{
    private Context context;
    private List<HWKeyCode> datas;
    /**
     * Key of the button drawn as selected; getView compares it with each HWKeyCode key.
     */
    private String selectKey="";
    private boolean learnMode=false;

    public CustomButtonAdapter(Context context,List<HWKeyCode> datas,boolean learnMode) {
        this.context=context;
        this.datas=datas;
        this.learnMode=learnMode;
    }

    @Override
    public int getCount() {
        // Example: three keys in learn mode give a count of four, and position 3 is the add cell.
        if(learnMode){
            return datas.size()+1;
        }else {
            return datas.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not an HWKeyCode; the extra learn-mode cell has no key behind it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_custom_button,parent,false);
            viewHolder=new ViewHolder(convertView);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }

        // Only the position equal to datas.size() is the add cell. It reuses the learned-button
        // style with a fixed label.
        if(learnMode&&position==datas.size()){
            viewHolder.tv_button.setText("添加按钮");
            viewHolder.tv_button.setBackgroundResource(R.drawable.learn_btn_bg_3);
            viewHolder.tv_button.setTextColor(Color.parseColor("#333333"));
        }else {
            HWKeyCode keyCode=datas.get(position);
            viewHolder.tv_button.setText(keyCode.getKey_name());
            // Selection takes priority over learn state. The selected key gets learn_btn_bg_2 with
            // white text; otherwise learned keys get bg_3 and unlearned ones get bg_1.
            if(!keyCode.getKey().equals(selectKey)){
                if(keyCode.isLearn()==true){
                    viewHolder.tv_button.setBackgroundResource(R.drawable.learn_btn_bg_3);
                    viewHolder.tv_button.setTextColor(Color.parseColor("#333333"));
                }else {
                    viewHolder.tv_button.setBackgroundResource(R.drawable.learn_btn_bg_1);
                    viewHolder.tv_button.setTextColor(Color.parseColor("#565656"));
                }
            }else {
                viewHolder.tv_button.setBackgroundResource(R.drawable.learn_btn_bg_2);
                viewHolder.tv_button.setTextColor(Color.parseColor("#ffffff"));
            }
        }



        return convertView;
    }

    public void setSelectKey(String key){
        selectKey=key;
    }

    public class ViewHolder{
        private TextView tv_button;
        public ViewHolder(View v) {
            tv_button=(TextView)v.findViewById(R.id.tv_button);
            v.setTag(this);
        }
    }
}
