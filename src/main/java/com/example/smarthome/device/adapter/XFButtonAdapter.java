/*
 * Shows a fixed grid or list of six control buttons whose label, icon and click value all come
 * from one array of string resource ids. onCreateViewHolder inflates the item layout,
 * onBindViewHolder asks the holder to fill in the label and icon for that position, then attaches
 * a click handler that reports the position's string id to the listener. The listener can be set
 * at any time, because it is read only when a click happens.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;

public class XFButtonAdapter extends RecyclerView.Adapter<XFButtonAdapter.XFButtonHolder>{

    private LayoutInflater inflater;
    /**
     * Display order and item count both come from this array; each id also needs a matching case
     * in handleDate, since the switch has no default and would leave the icon unchanged.
     */
    private int []dates = new int[]{R.string.user_fau1_mode, R.string.user_fau1_wind, R.string.user_fau1_air, R.string.user_fau1_switch, R.string.user_fau1_add, R.string.user_fau1_sub};
    private IOnButtonClickListener buttonClickListener;

    public XFButtonAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public XFButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user_fau1_button, parent, false);
        return new XFButtonHolder(view);
    }

    @Override
    public void onBindViewHolder(XFButtonHolder holder, final int position) {
        holder.handleDate(position);
        // A new handler is made on every bind; it reports the string resource id at this position,
        // not the position itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null){
                    buttonClickListener.onClick(dates[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dates.length;
    }

    class XFButtonHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvName;

        public XFButtonHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        /**
         * The string id sets the label text and also chooses the drawable; for example position 2
         * gives user_fau1_air for both.
         */
        public void handleDate(int position){
            tvName.setText(dates[position]);
            switch (dates[position]) {
                case R.string.user_fau1_mode:
                    ivIcon.setImageResource(R.drawable.user_fau1_mode);
                    break;
                case R.string.user_fau1_wind:
                    ivIcon.setImageResource(R.drawable.user_fau1_wind);
                    break;
                case R.string.user_fau1_air:
                    ivIcon.setImageResource(R.drawable.user_fau1_air);
                    break;
                case R.string.user_fau1_switch:
                    ivIcon.setImageResource(R.drawable.user_fau1_switch);
                    break;
                case R.string.user_fau1_add:
                    ivIcon.setImageResource(R.drawable.user_fau1_add);
                    break;
                case R.string.user_fau1_sub:
                    ivIcon.setImageResource(R.drawable.user_fau1_sub);
                    break;
            }
        }
    }

    public void setButtonClickListener(IOnButtonClickListener buttonClickListener){
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Receivers get one of the string resource ids from the dates array and can compare it with
     * R.string constants.
     */
    public interface IOnButtonClickListener{
        void onClick(int name);
    }
}
