/*
 * Shows three read-only cells of air readings taken from a status string split into two-character
 * pairs; updateSta replaces the pairs and redraws.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.smarthome.R;

public class FAUEnvironmentalAdapter extends RecyclerView.Adapter<ButtonHolder> {

    private LayoutInflater inflater;
    private String[] staArray;

    public FAUEnvironmentalAdapter(Context context, String sta) {
        inflater = LayoutInflater.from(context);
        // sta must be non-null and hold at least 22 pairs, since index 21 is read.
        staArray = sta.replaceAll("(.{2})", "$1 ").split(" ");
    }

    @Override
    public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_fau_environmental, parent, false);
        ButtonHolder holder = new ButtonHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ButtonHolder holder, int position) {
        switch (position){
            case 0:
                holder.ivIcon.setImageResource(R.drawable.fau_pm25);
                // Pair 21 picks one of three level labels; any other value sets no text, leaving
                // the recycled label as it was.
                switch (staArray[21]){
                    case "00":
                        holder.tvName.setText(R.string.fau_air_level_0);
                        break;
                    case "01":
                        holder.tvName.setText(R.string.fau_air_level_1);
                        break;
                    case "02":
                        holder.tvName.setText(R.string.fau_air_level_2);
                        break;
                }
                break;
            case 1:
                holder.ivIcon.setImageResource(R.drawable.fau_ppm);
                // Pairs 17 and 18 are joined and read as base 16, e.g. "01" + "2C" gives 0x012C,
                // shown as 300.
                holder.tvName.setText(Integer.valueOf(staArray[17]+staArray[18], 16) + "");
                break;
            case 2:
                holder.ivIcon.setImageResource(R.drawable.fau_co2);
                // Same as above with pairs 19 and 20.
                holder.tvName.setText(Integer.valueOf(staArray[19]+staArray[20], 16) + "");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    public void updateSta(String sta){
        staArray = sta.replaceAll("(.{2})", "$1 ").split(" ");
        notifyDataSetChanged();
    }
}
