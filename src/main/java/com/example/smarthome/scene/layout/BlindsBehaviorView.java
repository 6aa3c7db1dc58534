/*
 * A bottom sheet that lets the user pick one blinds behavior for a scene and sends it out as a
 * status string. The constructor inflates the layout, measures the blinds image and restores the
 * incoming status. One of the four command codes "GD+", "GD-", "JD+" or "JD-" highlights its
 * matching button; any other value is read as a two-hex-digit percent that positions the seek bar,
 * the thumb label and the blinds image. The click listener and the seek bar listener both
 * overwrite the shared field sta, and the confirm button broadcasts whatever sta holds at that
 * moment before closing. setAngle and getAngle map an angle onto fixed steps for the angle image
 * and label, which the constructor hides.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.widget.VerticalSeekBar;
import com.tandong.bottomview.view.BottomView;

public class BlindsBehaviorView extends BottomView  {

    private String preSta;

    private View view;

    private VerticalSeekBar vsb;
    private TextView tv_thumb;
    private ImageView blinds;
    /**
     * Natural pixel height of the blinds image, measured once in the constructor. It turns a 0–100
     * percent into a vertical pixel offset for both the image and the thumb label.
     */
    private int blindsHeight;

    private TextView btn_cancle;
    private TextView btn_ensure;

    private TextView btn_height_add;
    private TextView btn_height_sub;
    private TextView btn_angle_add;
    private TextView btn_angle_sub;

    private ImageView iv_angle;
    private TextView tv_angle_tips;

    private RelativeLayout rl_angle;
    private LinearLayout ll_scene;

    private Context context;

    /**
     * Current behavior code: a command such as "GD+", or a percent such as "32**". It is only sent
     * out when the confirm button is pressed.
     */
    private String sta;

    public BlindsBehaviorView(Context c, String sta) {
        super(c, R.style.BottomViewTheme_Defalut, R.layout.layout_blinds);
        this.context = c;
        //bottom animation
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();
        //init with view
        vsb = view.findViewById(R.id.vsb);
        tv_thumb = view.findViewById(R.id.blinds_thumb);
        blinds = view.findViewById(R.id.blinds);

        btn_cancle = view.findViewById(R.id.btn_cancel);
        btn_ensure = view.findViewById(R.id.btn_ensure);

        iv_angle = view.findViewById(R.id.iv_angle);
        rl_angle = view.findViewById(R.id.rl_angle);
        tv_angle_tips = view.findViewById(R.id.tv_angle_tips);

        btn_height_add = view.findViewById(R.id.btn_height_add);
        btn_height_sub = view.findViewById(R.id.btn_height_sub);
        btn_angle_add = view.findViewById(R.id.btn_angle_add);
        btn_angle_sub = view.findViewById(R.id.btn_angle_sub);

        ll_scene = view.findViewById(R.id.ll_scene);

        tv_angle_tips.setVisibility(View.GONE);
        ll_scene.setVisibility(View.VISIBLE);
        rl_angle.setVisibility(View.GONE);

        //获取高度
        //measureView
        int w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The view is not laid out yet inside the constructor, so its laid-out height would still
        // be 0. Measuring with UNSPECIFIED specs gives the image's unconstrained height instead.
        blinds.measure(w1,h1);
        blindsHeight = blinds.getMeasuredHeight();

        // A null or empty status skips all highlighting and falls to the default "00**", which
        // means zero percent.
        if(sta != null && !sta.equals("")) {
            if(sta.equals("GD+")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_height_add.setTextColor(Color.parseColor("#ffffff"));

                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_sub.setTextColor(Color.parseColor("#333333"));

                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_add.setTextColor(Color.parseColor("#333333"));

                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_sub.setTextColor(Color.parseColor("#333333"));
            } else if(sta.equals("GD-")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_add.setTextColor(Color.parseColor("#333333"));

                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_height_sub.setTextColor(Color.parseColor("#ffffff"));

                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_add.setTextColor(Color.parseColor("#333333"));

                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_sub.setTextColor(Color.parseColor("#333333"));
            } else if(sta.equals("JD+")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_add.setTextColor(Color.parseColor("#333333"));

                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_sub.setTextColor(Color.parseColor("#333333"));

                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_angle_add.setTextColor(Color.parseColor("#ffffff"));

                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_sub.setTextColor(Color.parseColor("#333333"));
            } else if(sta.equals("JD-")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_add.setTextColor(Color.parseColor("#333333"));

                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_sub.setTextColor(Color.parseColor("#333333"));

                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_add.setTextColor(Color.parseColor("#333333"));

                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_angle_sub.setTextColor(Color.parseColor("#ffffff"));
            } else {
                // The first two characters are read as hex, e.g. "32**" gives 0x32 = 50. Each
                // value that is not a command must have at least two hex characters, otherwise
                // substring or parseInt throws.
                int percent = Integer.parseInt(sta.substring(0, 2), 16);
                vsb.setProgress(percent);
                tv_thumb.setText("" + percent);
                // Multiplying before dividing keeps integer precision. With percent 50 and
                // blindsHeight 400, the offset is -50*400/100 = -200 pixels, and the negative
                // value shifts the views upward.
                tv_thumb.setTranslationY(-percent * blindsHeight / 100);
                blinds.setTranslationY(-percent * blindsHeight / 100);
            }

        } else {
            // This matches the string onStopTrackingTouch builds for progress 0, so the confirm
            // button always has a well-formed value to send.
            sta = "00**";
        }


        btn_ensure.setOnClickListener(listener);
        btn_cancle.setOnClickListener(listener);

        btn_height_add.setOnClickListener(listener);
        btn_height_sub.setOnClickListener(listener);
        btn_angle_add.setOnClickListener(listener);
        btn_angle_sub.setOnClickListener(listener);

        vsb.setOnSeekBarChangeListener(seekBarListener);

        // Assigned last because the parameter may have been replaced by the default above. Both
        // listeners and the confirm button read this field, not the parameter.
        this.sta = sta;
    }

    /**
     * Instance field initializers run before the constructor body, so this listener and
     * seekBarListener already exist when the constructor registers them.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    // Cancel closes without broadcasting, so any choice made since opening is
                    // dropped.
                    dismissBottomView();
                    break;
                case R.id.btn_ensure:
                    // Receivers get the last chosen behavior under the extra key "sta". That is
                    // either a command code or a percent string from the seek bar.
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
                    intent.putExtra("sta", sta);
                    BroadcastUtils.sendBroadcast(intent);
                    dismissBottomView();
                    break;
                //高度调节
                case R.id.btn_height_add:
                    // Each command button stores its code and restyles all four buttons, so
                    // exactly one looks pressed. This repeats the pattern used in the constructor.
                    sta = "GD+";
                    btn_height_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                    btn_height_add.setTextColor(Color.parseColor("#ffffff"));

                    btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_height_sub.setTextColor(Color.parseColor("#333333"));

                    btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_angle_add.setTextColor(Color.parseColor("#333333"));

                    btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_angle_sub.setTextColor(Color.parseColor("#333333"));
                    break;
                case R.id.btn_height_sub:
                    sta = "GD-";
                    btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_height_add.setTextColor(Color.parseColor("#333333"));

                    btn_height_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                    btn_height_sub.setTextColor(Color.parseColor("#ffffff"));

                    btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_angle_add.setTextColor(Color.parseColor("#333333"));

                    btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_angle_sub.setTextColor(Color.parseColor("#333333"));
                    break;
                //角度调节
                case R.id.btn_angle_add:
                    // The angle buttons only record "JD+" or "JD-"; they do not call setAngle or
                    // getAngle.
                    sta = "JD+";
                    btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_height_add.setTextColor(Color.parseColor("#333333"));

                    btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_height_sub.setTextColor(Color.parseColor("#333333"));

                    btn_angle_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                    btn_angle_add.setTextColor(Color.parseColor("#ffffff"));

                    btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_angle_sub.setTextColor(Color.parseColor("#333333"));
                    break;
                case R.id.btn_angle_sub:
                    sta = "JD-";
                    btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_height_add.setTextColor(Color.parseColor("#333333"));

                    btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_height_sub.setTextColor(Color.parseColor("#333333"));

                    btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_angle_add.setTextColor(Color.parseColor("#333333"));

                    btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                    btn_angle_sub.setTextColor(Color.parseColor("#ffffff"));
                    break;


            }
        }
    };

    /**
     * Dragging gives a live preview only. sta is not changed until the drag ends in
     * onStopTrackingTouch.
     */
    private VerticalSeekBar.OnSeekBarChangeListener seekBarListener = new VerticalSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            tv_thumb.setText(progress + "");
            // Uses the same offset formula as the constructor, so a restored percent and a dragged
            // percent place the image identically.
            tv_thumb.setTranslationY(-progress * blindsHeight / 100);
            blinds.setTranslationY(-progress * blindsHeight / 100);
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {
            // Progress is stored as lowercase hex padded to two digits: 5 becomes "05**" and 50
            // becomes "32**". The constructor reads back only two characters, so the round trip
            // holds only for progress up to 255 (0xff).
            String precent = Integer.toHexString(seekBar.getProgress());
            if(precent.length() == 1) {
                precent = "0" + precent;
            }
            sta = precent + "**";

            // A finished drag replaces any command choice, so all four buttons return to their
            // default look.
            btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
            btn_height_add.setTextColor(Color.parseColor("#333333"));
            btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
            btn_height_sub.setTextColor(Color.parseColor("#333333"));
            btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
            btn_angle_add.setTextColor(Color.parseColor("#333333"));
            btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
            btn_angle_sub.setTextColor(Color.parseColor("#333333"));
        }
    };

    //设置角度
    public void setAngle(int angle) {
        // Buckets an angle into seven images and labels. For example, 50 falls in 45–55 and shows
        // "50%", 95 shows "100%", and negative input shows "0%".
        if(angle < 10) {
            iv_angle.setBackgroundResource(R.drawable.blinds_0);
            tv_angle_tips.setText("0%");
        } else if(angle >=10 && angle < 30) {
            iv_angle.setBackgroundResource(R.drawable.blinds_20);
            tv_angle_tips.setText("20%");
        } else if(angle >=30 && angle < 45) {
            iv_angle.setBackgroundResource(R.drawable.blinds_40);
            tv_angle_tips.setText("40%");
        } else if(angle >=45 && angle < 55) {
            iv_angle.setBackgroundResource(R.drawable.blinds_50);
            tv_angle_tips.setText("50%");
        } else if(angle >=55 && angle < 70) {
            iv_angle.setBackgroundResource(R.drawable.blinds_60);
            tv_angle_tips.setText("60%");
        } else if(angle >=70 && angle < 90) {
            iv_angle.setBackgroundResource(R.drawable.blinds_80);
            tv_angle_tips.setText("80%");
        } else {
            iv_angle.setBackgroundResource(R.drawable.blinds_100);
            tv_angle_tips.setText("100%");
        }
    }

    //获取角度
    public int getAngle(int angle, boolean isAdd) {
        // Returns the next step up or down from the bucket that setAngle would pick, so
        // setAngle(getAngle(a, isAdd)) moves the picture by one step. For example, 50 goes up to
        // 60 and down to 40.
        if(isAdd) {
            if(angle < 10) {
                return 20;
            } else if(angle >=10 && angle < 30) {
                return 40;
            } else if(angle >=30 && angle < 45) {
                return 50;
            } else if(angle >=45 && angle < 55) {
                return 60;
            } else if(angle >=55 && angle < 70) {
                return 80;
            } else if(angle >=70 && angle < 90) {
                return 100;
            } else {
                // At the top bucket, adding stays at 100.
                return 100;
            }
        } else {
            if(angle < 10) {
                // At the bottom bucket, subtracting stays at 0. Inputs 10–29 also step down to 0,
                // since 0 is the step just below 20.
                return 0;
            } else if(angle >=10 && angle < 30) {
                return 0;
            } else if(angle >=30 && angle < 45) {
                return 20;
            } else if(angle >=45 && angle < 55) {
                return 40;
            } else if(angle >=55 && angle < 70) {
                return 50;
            } else if(angle >=70 && angle < 90) {
                return 60;
            } else {
                return 80;
            }
        }
    }
}
