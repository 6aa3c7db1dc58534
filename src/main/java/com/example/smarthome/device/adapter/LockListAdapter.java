/*
 * Lists lock devices with a status icon and text decoded from each device's sta code, plus its
 * name and a record button. Taps on the icon go to IOnOpenLockListener with that row's Device.
 * Taps on the record button open RecordActivity for the lock's MAC unless the app runs in LAN
 * mode, where the button is hidden. The adapter keeps the list it was given and reads it on every
 * getCount and getView.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.scene.activity.RecordActivity;

import java.util.List;

public class LockListAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes made by the caller appear after the next notifyDataSetChanged.
     */
    private List<Device> datas;
    private Context context;
    private IOnOpenLockListener openLockListener;

    public LockListAdapter(Context context, List<Device> datas) {
        this.context = context;
        this.datas = datas;
        // datas must be non-null, since size() is called here.
        Log.i("LOCK", "datas.size() == " + datas.size());
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // Inflated without a parent; the ViewHolder stores itself as the view's tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_lock, null);
            viewHolder = new ViewHolder(convertView);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Device lock = datas.get(position);
        String sta = lock.getSta();
        Log.i("LockTest", "sta == " + sta);
        // getSta must not return null, because a switch on a null String throws
        // NullPointerException. Some codes share labels: "850100" and "050304" both show
        // lock_sta_open_remote, and "850101" and "050307" both show lock_sta_back_lock.
        switch (sta){
            case "850100":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_off);
                viewHolder.tv_sta.setText(R.string.lock_sta_open_remote);
                break;
            case "850101":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_back_lock);
                viewHolder.tv_sta.setText(R.string.lock_sta_back_lock);
                break;
            case "050301":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_off);
                viewHolder.tv_sta.setText(R.string.lock_sta_open_fingerprint);
                break;
            case "050302":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_off);
                viewHolder.tv_sta.setText(R.string.lock_sta_open_password);
                break;
            case "050303":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_off);
                viewHolder.tv_sta.setText(R.string.lock_sta_open_card);
                break;
            case "050304":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_off);
                viewHolder.tv_sta.setText(R.string.lock_sta_open_remote);
                break;
            case "050305":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_off);
                viewHolder.tv_sta.setText(R.string.lock_sta_close);
                break;
            case "050306":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_lock);
                viewHolder.tv_sta.setText(R.string.lock_sta_lock);
                break;
            case "050307":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_back_lock);
                viewHolder.tv_sta.setText(R.string.lock_sta_back_lock);
                break;
            case "050308":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_on);
                viewHolder.tv_sta.setText(R.string.lock_sta_braek);
                break;
            case "050309":
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_on);
                viewHolder.tv_sta.setText(R.string.battery_is_low);
                break;
            // Any other code, including an empty string, shows unknown_state with the off icon.
            default:
                viewHolder.iv_icon.setBackgroundResource(R.drawable.lock_ms_off);
                viewHolder.tv_sta.setText(R.string.unknown_state);
                break;
        }

        viewHolder.tv_name.setText(lock.getDev_mc());
        // Set on each bind so a recycled row acts for its current Device; lock is final so the
        // inner class can capture it.
        viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(openLockListener != null){
                    openLockListener.onLock(lock);
                }
            }
        });
        // A hw_code of exactly 32 characters dims the icon to image alpha 70 out of 255; a null or
        // any other code uses 100.
        if(lock.getHw_code() != null && lock.getHw_code().length() == 32){
            viewHolder.iv_icon.setImageAlpha(70);
        }else{
            viewHolder.iv_icon.setImageAlpha(100);
        }

        // In LAN mode the record button is hidden and gets no new listener.
        if (MyApplication.getInstance().isLan()) {
            viewHolder.iv_record.setVisibility(View.GONE);
        } else {
            viewHolder.iv_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts from the adapter's context with no FLAG_ACTIVITY_NEW_TASK, so that
                    // context must be an Activity.
                    Intent intent = new Intent(context, RecordActivity.class);
                    intent.putExtra("type", 3);// 门锁类型
                    intent.putExtra("mac", lock.getDev_mac());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Looks up the four views once per inflated row and caches itself in the row's tag.
     */
    private class ViewHolder{
        private ImageView iv_icon;
        private ImageView iv_record;
        private TextView tv_name;
        private TextView tv_sta;

        public ViewHolder(View v){
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_sta = (TextView) v.findViewById(R.id.tv_sta);
            iv_record = (ImageView) v.findViewById(R.id.iv_record);
            v.setTag(this);
        }
    }

    public void setOpenLockListener(IOnOpenLockListener openLockListener) {
        this.openLockListener = openLockListener;
    }

    /**
     * Receives the Device of the row whose icon was tapped.
     */
    public interface IOnOpenLockListener{
        void onLock(Device device);
    }
}
