/*
 * Shows six toggle cells for a fresh-air unit and turns taps into status strings sent to a
 * listener. The status string is cut into two-character pairs in staArray. onBindViewHolder reads
 * those pairs to pick each cell's icon, label and color, and a tap edits them in place before
 * rebuilding the full string. A tap sends the string at once and again 500 ms after the last tap
 * through controlDelay, which then schedules freshLayoutHandler to redraw from curSta 2 s later.
 * curSta holds the last state given from outside, while staArray may hold edits the device has not
 * yet confirmed.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smarthome.R;

public class FAUButtonAdapter extends RecyclerView.Adapter<FAUButtonAdapter.FAUButtonHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Last state passed to the constructor or updateSta; freshLayoutHandler rebuilds staArray from
     * it, which drops any unconfirmed tap edits from the display.
     */
    private String curSta;
    /**
     * Pairs of curSta, e.g. "0101000100000102" becomes ["01","01","00","01","00","00","01","02"];
     * index 1 decides isOn, index 6 the mode cell, index 7 the wind level, and indices 2, 4 and 5
     * the last three cells.
     */
    private String[] staArray;
    private IOnButtonControlListener listener;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be built on a thread with a Looper, normally the main thread, for
     * notifyDataSetChanged to run there.
     */
    private Handler freshLayoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The regex adds a space after every two characters and split drops the trailing empty
            // piece; an odd-length string leaves its last character as a one-character element.
            staArray = curSta.replaceAll("(.{2})", "$1 ").split(" ");
            notifyDataSetChanged();
        }
    };
    /**
     * Debounces taps: only the last message queued within 500 ms reaches here, because each tap
     * removes the previous one before queueing its own.
     */
    private Handler controlDelay = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The full status string built by the tap, including its "01" prefix.
            String sta = msg.obj.toString();
            if(!TextUtils.isEmpty(sta) && listener != null){
                listener.onControl(sta);
            }
            // Reverts the display to curSta after 2 s, so a tap the device never confirmed does
            // not stay shown.
            freshLayoutHandler.sendEmptyMessageDelayed(1, 2000);
        }
    };

    public FAUButtonAdapter(Context context, String sta) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        curSta = sta;
        // sta must be non-null and hold at least eight pairs, since onBindViewHolder reads index
        // 7.
        staArray = sta.replaceAll("(.{2})", "$1 ").split(" ");
    }

    @Override
    public FAUButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_fau_button, parent, false);
        FAUButtonHolder holder = new FAUButtonHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FAUButtonHolder holder, final int position) {
        // Computed on each bind and captured by the click listener; while false, every cell but
        // the power cell draws its off icon and color.
        final boolean isOn = staArray[1].equals("01");
        switch (position){
            case 0:
                if(isOn){
                    holder.ivIcon.setImageResource(R.drawable.fau_switch_on);
                    holder.tvName.setText(R.string.open);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
                }else{
                    holder.ivIcon.setImageResource(R.drawable.fau_switch_off);
                    holder.tvName.setText(R.string.close);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));
                }
                break;
            case 1:
                // Index 6 picks the auto or manual label; power only picks the on or off variant
                // of the icon.
                if(staArray[6].equals("01")){
                    if(isOn){
                        holder.ivIcon.setImageResource(R.drawable.fau_auto_on);
                        holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
                    }else{
                        holder.ivIcon.setImageResource(R.drawable.fau_auto_off);
                        holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));
                    }
                    holder.tvName.setText(R.string.auto);
                }else{
                    if(isOn){
                        holder.ivIcon.setImageResource(R.drawable.fau_manual_on);
                        holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
                    }else{
                        holder.ivIcon.setImageResource(R.drawable.fau_manual_off);
                        holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));
                    }
                    holder.tvName.setText(R.string.manual);
                }
                break;
            case 2:
                // The wind icon is on only when powered and the level is not "00"; the label below
                // still shows the level when off.
                if(isOn && !staArray[7].equals("00")){
                    holder.ivIcon.setImageResource(R.drawable.fau_wind_on);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
                }else{
                    holder.ivIcon.setImageResource(R.drawable.fau_wind_off);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));
                }
                // A level outside "00" to "03" sets no text, so the holder keeps whatever label it
                // showed before.
                switch (staArray[7]){
                    case "00":
                        holder.tvName.setText(context.getString(R.string.fau_wind)+":"+context.getString(R.string.fau_wind_0));
                        break;
                    case "01":
                        holder.tvName.setText(context.getString(R.string.fau_wind)+":"+context.getString(R.string.fau_wind_1));
                        break;
                    case "02":
                        holder.tvName.setText(context.getString(R.string.fau_wind)+":"+context.getString(R.string.fau_wind_2));
                        break;
                    case "03":
                        holder.tvName.setText(context.getString(R.string.fau_wind)+":"+context.getString(R.string.fau_wind_3));
                        break;
                }
                break;
            case 3:
                if(isOn && staArray[2].equals("01")){
                    holder.ivIcon.setImageResource(R.drawable.fau_wet_on);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
                }else{
                    holder.ivIcon.setImageResource(R.drawable.fau_wet_off);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));
                }
                holder.tvName.setText(R.string.fau_wet);
                break;
            case 4:
                if(isOn && staArray[4].equals("01")){
                    holder.ivIcon.setImageResource(R.drawable.fau_defrost_on);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
                }else{
                    holder.ivIcon.setImageResource(R.drawable.fau_defrost_off);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));
                }
                holder.tvName.setText(R.string.fau_defrost);
                break;
            case 5:
                if(isOn && staArray[5].equals("01")){
                    holder.ivIcon.setImageResource(R.drawable.fau_anion_on);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_on));
                }else{
                    holder.ivIcon.setImageResource(R.drawable.fau_anion_off);
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.fau_text_off));
                }
                holder.tvName.setText(R.string.fau_anion);
                break;
            default:break;
        }
        // A new listener is set on each bind, so a recycled view acts for its current position and
        // the current isOn.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When off, only the power cell reacts; other taps show a toast and change
                // nothing.
                if(isOn || position == 0){
                    // The string always begins with "01" for index 0, which the loop below skips.
                    String sta = "01";
                    staArray[0] = "01";
                    switch (position){
                        case 0:
                            // Power flips based on the isOn captured at bind time, not a fresh
                            // read of staArray[1].
                            if(isOn){
                                staArray[1] = "00";
                            }else{
                                staArray[1] = "01";
                            }
                            break;
                        case 1:
                            if(staArray[6].equals("01")){
                                staArray[6] = "00";
                            }else{
                                staArray[6] = "01";
                            }
                            break;
                        case 2:
                            // Wind cycles 00, 01, 02, 03 and back to 00; Integer.valueOf("02") is
                            // 2, so "02" becomes "03". A numeric value outside 0 to 3 stays as it
                            // is, and a non-numeric one throws NumberFormatException.
                            switch (Integer.valueOf(staArray[7])){
                                case 0:
                                    staArray[7] = "01";
                                    break;
                                case 1:
                                    staArray[7] = "02";
                                    break;
                                case 2:
                                    staArray[7] = "03";
                                    break;
                                case 3:
                                    staArray[7] = "00";
                                    break;
                            }
                            break;
                        case 3:
                            if(staArray[2].equals("01")){
                                staArray[2] = "00";
                            }else{
                                staArray[2] = "01";
                            }
                            break;
                        case 4:
                            if(staArray[4].equals("01")){
                                staArray[4] = "00";
                            }else{
                                staArray[4] = "01";
                            }
                            break;
                        case 5:
                            if(staArray[5].equals("01")){
                                staArray[5] = "00";
                            }else{
                                staArray[5] = "01";
                            }
                            break;
                    }
                    // Redraws from the edited staArray right away, before the device confirms the
                    // change.
                    notifyDataSetChanged();
                    // Appends every pair from index 1 on; with eight pairs the result is 16
                    // characters, the "01" prefix plus seven pairs.
                    for (int i = 1; i < staArray.length; i++) {
                        sta += staArray[i];
                    }
                    // First send goes out immediately; the delayed message below repeats it.
                    if(!TextUtils.isEmpty(sta) && listener != null){
                        listener.onControl(sta);
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = sta;
                    // Removing the pending message collapses rapid taps into one delayed send of
                    // the latest string, 500 ms after the last tap.
                    controlDelay.removeMessages(1);
                    controlDelay.sendMessageDelayed(message, 500);
                }else{
                    Toast.makeText(context, R.string.please_open_the_fresh_air_system_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at six cells, one per case in onBindViewHolder.
        return 6;
    }

    /**
     * Cancels a pending revert, then replaces curSta and staArray, so tap edits still on screen
     * give way to this state.
     */
    public void updateSta(String sta){
        freshLayoutHandler.removeMessages(1);
        curSta = sta;
        staArray = sta.replaceAll("(.{2})", "$1 ").split(" ");
        notifyDataSetChanged();
    }

    public class FAUButtonHolder extends RecyclerView.ViewHolder{

        private ImageView ivIcon;
        private TextView tvName;

        public FAUButtonHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The listener may stay null; both send paths then skip the call.
     */
    public void setOnButtonControlListener(IOnButtonControlListener listener){
        this.listener = listener;
    }

    /**
     * Receives the full status string as built by a tap.
     */
    public interface IOnButtonControlListener{
        void onControl(String sta);
    }
}
