/*
 * Shows a bottom sheet with a horizontal seek bar and "+"/"-" step buttons for choosing a
 * percentage behavior for a scene, and reports the choice as a sta string. It wraps a BottomView
 * instead of extending one, inflating the light layout and revealing its scene row. The
 * constructor turns the incoming sta into button highlights or a seek bar position. The seek bar
 * listener keeps the percent label current and stores a two-digit hex of the position when a drag
 * ends, while the click listener broadcasts sta with the SET_BEHAVIOR action on confirm. All three
 * share the sta field, and the last write wins.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.tandong.bottomview.view.BottomView;

public class KTCLBehaviorView {
    private final String TAG = "tester's logLightView";
    /**
     * Either "+", "-" or the seek bar position in hex, where the hex value equals the percentage,
     * so "64" means 100.
     */
    private String sta;

    private Context context;
    private BottomView bottomView;
    private View view;
    private TextView tv_progress;
    private SeekBar seekBar;
    private TextView btn_ensure, btn_cancel, btn_add, btn_sub;
    private LinearLayout ll_scene;

    public KTCLBehaviorView(Context context, String sta) {
        this.context = context;
        bottomView = new BottomView(this.context, R.style.BottomViewTheme_Defalut,R.layout.layout_light);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.showBottomView(true);
        view = bottomView.getView();
        tv_progress = (TextView) view.findViewById(R.id.tv_progress_light);
        seekBar = (SeekBar) view.findViewById(R.id.sb_light);
        btn_ensure =  (TextView) view.findViewById(R.id.btn_ensure);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_add = (TextView) view.findViewById(R.id.btn_add);
        btn_sub = (TextView) view.findViewById(R.id.btn_sub);
        ll_scene = (LinearLayout) view.findViewById(R.id.ll_scene);
        ll_scene.setVisibility(View.VISIBLE);
        btn_ensure.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
        btn_add.setOnClickListener(clickListener);
        btn_sub.setOnClickListener(clickListener);
        // Null or empty becomes "00", and "+" and "-" only set the button highlights. Anything
        // else is parsed as hex and used directly as the percentage, so "1e" shows 30%, while a
        // non-hex string throws NumberFormatException from the constructor.
        if (sta == null || sta.equals("")) {
            sta = "00";
        } else {
            if (sta.equals("+")) {
                btn_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_add.setTextColor(Color.parseColor("#ffffff"));
                btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_sub.setTextColor(Color.parseColor("#333333"));
            } else if (sta.equals("-")) {
                btn_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_sub.setTextColor(Color.parseColor("#ffffff"));
                btn_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_add.setTextColor(Color.parseColor("#333333"));
            } else {
                int hex = Integer.parseInt(sta, 16);
                tv_progress.setText(hex + "%");
                seekBar.setProgress(hex);
            }
        }
        // Written after normalization so the field holds "00" rather than null or empty. The
        // listener is attached afterwards, so the initial setProgress cannot reach it and sta
        // keeps the input string until a drag ends.
        this.sta = sta;
        seekBar.setOnSeekBarChangeListener(seekbarListener);
    }

    // 进度条事件监听
    private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updates only the label while dragging; sta changes only when the drag ends.
            tv_progress.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // At the end of a drag the percent is stored as hex, with a leading zero for values
            // below 16: 7 gives "07" and 45 gives "2d". The step buttons lose their highlight
            // because the position now replaces any step.
            sta = Integer.toHexString(progress);
            if (sta.length() == 1) {
                sta = "0" + sta;
            }

            btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
            btn_sub.setTextColor(Color.parseColor("#333333"));
            btn_add.setBackgroundResource(R.drawable.btn_bg_default);
            btn_add.setTextColor(Color.parseColor("#333333"));
            Log.i(TAG, "device.setSta() == " + sta);
        }
    };

    // 按钮事件监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_add:
                    // A step choice replaces the stored position but leaves the seek bar and label
                    // showing the last value.
                    sta = "+";
                    btn_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                    btn_add.setTextColor(Color.parseColor("#ffffff"));
                    btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_sub.setTextColor(Color.parseColor("#333333"));
                    break;
                case R.id.btn_sub:
                    sta = "-";
                    btn_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                    btn_sub.setTextColor(Color.parseColor("#ffffff"));
                    btn_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_add.setTextColor(Color.parseColor("#333333"));
                    break;
                case R.id.btn_ensure:
                    // Confirm broadcasts the current sta and closes the sheet; cancel only closes
                    // it.
                    intent = new Intent(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
                    intent.putExtra("sta", sta);
                    BroadcastUtils.sendBroadcast(intent);
                    bottomView.dismissBottomView();
                    break;
                case R.id.btn_cancel:
                    bottomView.dismissBottomView();
                    break;
                default:
                    break;
            }
        }
    };
}
