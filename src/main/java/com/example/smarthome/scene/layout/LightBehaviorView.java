/*
 * Shows a bottom sheet for choosing a light behavior in a scene. The choice is either a "+" or "-"
 * step, or a brightness level set on a seek bar in percent but stored as hex on a scale where 100
 * percent maps to 255. The constructor converts incoming hex into a percentage for the bar, and
 * the seek bar listener converts back when a drag ends. Confirm broadcasts the resulting sta with
 * the SET_BEHAVIOR action, and the sta field is shared by the constructor and both listeners,
 * holding the latest choice.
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

public class LightBehaviorView {
    private final String TAG = "tester's logLightView";
    private Context context;
    private String sta;
    private BottomView bottomView;
    private View view;
    private TextView tv_progress;
    private SeekBar seekBar;
    private TextView btn_ensure, btn_cancel, btn_add, btn_sub;
    private LinearLayout ll_scene;

    public LightBehaviorView(Context context, String sta) {
        this.context = context;
        // Set first and then replaced with "00" when the input is null or empty, so the
        // constructor never leaves those values in the field.
        this.sta = sta;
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
        if (sta == null || sta.equals("")) {
            this.sta = "00";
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
                // Hex is scaled so 255 becomes 100% and then truncated: "80" is 128, 128 * 100 /
                // 255.0 is about 50.2, and the bar shows 50%. A non-hex string makes parseInt
                // throw NumberFormatException here.
                int progress = (int) (hex * 100 / 255.00);
                tv_progress.setText(progress + "%");
                seekBar.setProgress(progress);
            }
        }
        // Attached after the initial setProgress, so that call cannot reach the listener and sta
        // keeps the input string until a drag ends.
        seekBar.setOnSeekBarChangeListener(seekbarListener);
    }

    // 进度条事件监听
    private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the label follows the drag; sta is rewritten when the drag ends.
            tv_progress.setText(progress + "%");

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // The percent is scaled back toward 255, truncated and padded to two hex digits: 50
            // gives 127.5, then 127, "7f", and 2 gives 5.1, then 5, "05". Going from "80" to 50%
            // and back therefore yields "7f", one lower.
            sta = Integer.toHexString((int) (progress * 255 / 100.00));

            if (sta.length() == 1) {
                sta = "0" + sta;
            }

            // Any step selection is cleared because the new level replaces it.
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
                    // A step replaces the stored level, while the bar keeps showing the old
                    // percentage.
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
                    // Confirm broadcasts the current sta, "00" if nothing was chosen after empty
                    // input, then closes the sheet. Cancel only closes it.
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
