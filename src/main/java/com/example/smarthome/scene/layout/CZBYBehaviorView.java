/*
 * Shows a bottom sheet for picking a scene behavior for a blind with both height and angle, and
 * broadcasts the choice as one string when the user confirms. The choice lives in sta: either one
 * of four step commands (GD+, GD-, JD+, JD-) set by the buttons, or a value whose first two
 * characters are the height percentage in hex and whose last two are the angle in hex, or "**"
 * when no angle is set. The constructor decodes the incoming string to restore a button highlight
 * or the seek bar. The seek bar listener rewrites the height part, and flings over the angle area
 * step the angle through getAngle and setAngle. Confirm sends sta with the SET_BEHAVIOR action and
 * closes the sheet; cancel only closes it.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.entity.Device;
import com.tandong.bottomview.view.BottomView;

public class CZBYBehaviorView extends BottomView {
    private Context context;

    private View view;
    // 卷帘进度
    private SeekBar sb_blinds;
    // 卷帘百分比
    private TextView tv_thumb;
    // 卷帘图片
    private ImageView blinds;
    // 取消
    private TextView btn_cancle;
    // 确定
    private TextView btn_ensure;
    // 角度图
    private ImageView iv_angle;
    // 手势滑动布局
    private RelativeLayout rl_angle;
    // 高度增加
    private TextView btn_height_add;
    // 高度降低
    private TextView btn_height_sub;
    // 角度增加
    private TextView btn_angle_add;
    // 角度降低
    private TextView btn_angle_sub;
    // 控制布局
    private LinearLayout ll_scene;

    // 卷帘宽度
    private int blindsWidth;
    // 手势检测
    private GestureDetector mGestureDetector;

    // 状态
    private String preSta;

    // 记录状态
    private String sta;


    private Device device;

    /**
     * sta is the previously saved behavior string, or null or empty for none. The parameter
     * shadows the field, so every read of sta in this constructor uses the parameter until the
     * field is assigned at the end.
     */
    public CZBYBehaviorView(Context context, String sta) {
        super(context, R.style.BottomViewTheme_Defalut, R.layout.layout_czby);
        this.context = context;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);

        this.view = getView();

        sb_blinds = (SeekBar) view.findViewById(R.id.sb_blinds);
        tv_thumb = (TextView) view.findViewById(R.id.blinds_thumb);
        blinds = (ImageView) view.findViewById(R.id.blinds);
        btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        iv_angle = (ImageView) view.findViewById(R.id.iv_angle);
        rl_angle = (RelativeLayout) view.findViewById(R.id.rl_angle);

        btn_height_add = (TextView) view.findViewById(R.id.btn_height_add);
        btn_height_sub = (TextView) view.findViewById(R.id.btn_height_sub);
        btn_angle_add = (TextView) view.findViewById(R.id.btn_angle_add);
        btn_angle_sub = (TextView) view.findViewById(R.id.btn_angle_sub);

        ll_scene = (LinearLayout) view.findViewById(R.id.ll_scene);
        // The scene controls start visible and the gesture area for the angle starts hidden, so
        // flings only reach MyOnGestureListener once rl_angle is made visible.
        ll_scene.setVisibility(View.VISIBLE);
        rl_angle.setVisibility(View.GONE);

        btn_ensure.setOnClickListener(listener);
        btn_cancle.setOnClickListener(listener);
        btn_height_add.setOnClickListener(listener);
        btn_height_sub.setOnClickListener(listener);
        btn_angle_add.setOnClickListener(listener);
        btn_angle_sub.setOnClickListener(listener);

        // The listener is attached before the saved value is restored below. A setProgress that
        // changes the value therefore also runs onProgressChanged.
        sb_blinds.setOnSeekBarChangeListener(seekBarListener);

        // The sheet has not been laid out yet, so the blind image is measured with UNSPECIFIED
        // specs to get its natural width. That width scales every translation from a percentage.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        blinds.measure(w, h);
        blindsWidth = blinds.getMeasuredWidth();

        Log.i("new log", "blindsWidth == " + blindsWidth);


        mGestureDetector = new GestureDetector(context, new MyOnGestureListener());

        // Each touch on the angle area is handed to the gesture detector. Returning true keeps the
        // down, move and up events of a gesture coming, which the detector needs to report a
        // fling.
        rl_angle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // A command string only restores the highlight of its button. Any other non-empty string
        // is read as a height value.
        if (sta != null && !sta.equals("")) {
            if (sta.equals("GD+")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_height_add.setTextColor(Color.parseColor("#ffffff"));
                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_sub.setTextColor(Color.parseColor("#333333"));
                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_add.setTextColor(Color.parseColor("#333333"));
                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_sub.setTextColor(Color.parseColor("#333333"));
            }else
            if (sta.equals("GD-")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_add.setTextColor(Color.parseColor("#333333"));
                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_height_sub.setTextColor(Color.parseColor("#ffffff"));
                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_add.setTextColor(Color.parseColor("#333333"));
                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_sub.setTextColor(Color.parseColor("#333333"));
            }else
            if (sta.equals("JD+")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_add.setTextColor(Color.parseColor("#333333"));
                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_sub.setTextColor(Color.parseColor("#333333"));
                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_angle_add.setTextColor(Color.parseColor("#ffffff"));
                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_sub.setTextColor(Color.parseColor("#333333"));
            }else
            if (sta.equals("JD-")) {
                btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_add.setTextColor(Color.parseColor("#333333"));
                btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
                btn_height_sub.setTextColor(Color.parseColor("#333333"));
                btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
                btn_angle_add.setTextColor(Color.parseColor("#333333"));
                btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
                btn_angle_sub.setTextColor(Color.parseColor("#ffffff"));
            }else{
                // The first two characters are parsed as hex, so "3c**" gives 60. The thumb label
                // and the blind image are then shifted by the same share of blindsWidth that
                // onProgressChanged uses.
                int percent = Integer.parseInt(sta.substring(0, 2), 16);
                sb_blinds.setProgress(percent);
                tv_thumb.setText("" + percent);
                tv_thumb.setTranslationX(blindsWidth * percent / 100);
                blinds.setTranslationX(blindsWidth * percent / 100);
            }
        }else{
            // With no saved value the state becomes height 0 with no angle, so confirming right
            // away sends "00**".
            sta = "00**";
        }

        // This stores the decoded string, or the "00**" default, for the listeners and for
        // onFling.
        this.sta = sta;
    }

    /**
     * Each step button replaces the whole of sta with its command, which drops any height or angle
     * value, and highlights only itself. Confirm broadcasts whatever sta holds at that moment.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_height_add:// 高度++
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
                case R.id.btn_height_sub:// 高度--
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
                case R.id.btn_angle_add:// 角度++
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
                case R.id.btn_angle_sub:// 角度--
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
                // The receiver gets the behavior under the "sta" extra. The sheet is closed only
                // after the broadcast is sent.
                case R.id.btn_ensure:// 保存
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
                    intent.putExtra("sta", sta);
                    BroadcastUtils.sendBroadcast(intent);

                    dismissBottomView();
                    break;
                case R.id.btn_cancel:// 取消
                    dismissBottomView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only lifting the finger commits a height. Dragging moves the preview without touching sta.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The progress is written as two lowercase hex digits: 5 gives "05" and 60 gives "3c".
            String precent = Integer.toHexString(seekBar.getProgress());

            if (precent.length() == 1) {
                precent = "0" + precent;
            }

            // Committing a height resets the angle part to "**" and replaces any step command.
            sta = precent + "**";

            // A committed height clears the highlight on all four step buttons, because sta no
            // longer holds a command.
            btn_height_add.setBackgroundResource(R.drawable.btn_bg_default);
            btn_height_add.setTextColor(Color.parseColor("#333333"));
            btn_height_sub.setBackgroundResource(R.drawable.btn_bg_default);
            btn_height_sub.setTextColor(Color.parseColor("#333333"));
            btn_angle_add.setBackgroundResource(R.drawable.btn_bg_default);
            btn_angle_add.setTextColor(Color.parseColor("#333333"));
            btn_angle_sub.setBackgroundResource(R.drawable.btn_bg_default);
            btn_angle_sub.setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tv_thumb.setText(progress + "");
            // Integer math. With blindsWidth 200 and progress 30, both views shift right by 6000 /
            // 100 = 60 pixels.
            tv_thumb.setTranslationX(blindsWidth * progress / 100);
            blinds.setTranslationX(blindsWidth * progress / 100);
        }
    };

    /**
     * Shows the angle picture for the bucket that angle falls in. The bucket edges match the
     * levels getAngle returns: 0, 20, 40, 50, 60, 80 and 100 each land in their own bucket.
     */
    public void setAngle(int angle) {
        if (angle < 10) {
            iv_angle.setBackgroundResource(R.drawable.czby_0);

            String angle_str = Integer.toHexString(angle);

            if (angle_str.length() == 1) {
                angle_str = "0" + angle_str;
            }

            // Only angles below 10 write to sta here, and they replace the last two characters
            // with the angle, keeping the height: 5 on "3c**" gives "3c05". onFling writes the
            // angle into the last two characters itself after calling this method.
            sta = sta.substring(0, 2) + angle_str;
        } else if (angle >= 10 && angle < 30) {
            iv_angle.setBackgroundResource(R.drawable.czby_20);
        } else if (angle >= 30 && angle < 45) {
            iv_angle.setBackgroundResource(R.drawable.czby_40);
        } else if (angle >= 45 && angle < 55) {
            iv_angle.setBackgroundResource(R.drawable.czby_50);
        }else if (angle >= 55 && angle < 70) {
            iv_angle.setBackgroundResource(R.drawable.czby_60);
        } else if (angle >= 70 && angle < 90) {
            iv_angle.setBackgroundResource(R.drawable.czby_80);
        } else {
            iv_angle.setBackgroundResource(R.drawable.czby_100);
        }
    }

    /**
     * Steps an angle to the next level up or down in the sequence 0, 20, 40, 50, 60, 80, 100 by
     * the range it falls in. For example, 50 with add gives 60 and without add gives 40. Stepping
     * up from 70 or more stays at 100, and stepping down from below 30 stays at 0. An angle
     * between levels steps to the neighbor of its range: 35 up gives 50.
     */
    public int getAngle(int angle, boolean add) {

        Log.i("new log", "getAngle == " + angle + "add == " + add);

        return add ? angle < 10 ? 20 : angle >= 10 && angle < 30 ? 40
                        : angle >= 30 && angle < 45 ? 50
                                : angle >= 45 && angle < 55 ? 60
                                        : angle >= 55 && angle < 70 ? 80
                                                : (angle >= 70 && angle < 90 ? 100 : 100) : angle < 10 ? 0
                                                        : angle >= 10 && angle < 30 ? 0
                                                                : angle >= 30 && angle < 45 ? 20
                                                                        : angle >= 45 && angle < 55 ? 40
                                                                                : angle >= 55 && angle < 70 ? 50
                                                                                        : angle >= 70 && angle < 90 ? 60
                                                                                                : 80;

    }


    /**
     * Turns a horizontal fling over the angle area into one angle step and writes the result into
     * sta.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            int angle = 0;

            try{
                // Reads the angle from the last two characters. "**" is not hex, and a
                // three-character command string is too short for this substring, so both throw
                // and the angle falls back to 0.
                angle = Integer.parseInt(sta.substring(2, 4), 16);

                // 左滑减小角度
                if (e1.getX() > e2.getX()) {
                    // A fling ending left of where it started steps the angle down, and any other
                    // fling steps it up. Starting from "3c32" (angle 50), a right fling gives 60.
                    angle = getAngle(angle, false);
                } else {
                    // 右滑增大角度
                    angle = getAngle(angle, true);
                }
            }catch (Exception e){
                // On a parse failure the angle is 0 and no step is applied.
                angle = 0;
            }


            Log.i("new log", "angle == " + angle);

            // The picture is updated before sta is rewritten. For angles below 10, setAngle also
            // writes sta, and the next line writes the same value again.
            setAngle(angle);

            String angle_str = Integer.toHexString(angle);

            if (angle_str.length() == 1) {
                angle_str = "0" + angle_str;
            }

            // The height part is kept and the angle is stored as two hex digits, so 60 on "3c32"
            // gives "3c3c".
            sta = sta.substring(0, 2) + angle_str;

            // The base implementation's result is returned. The touch listener ignores it and
            // consumes every event anyway.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }


    @Override
    public void dismissBottomView() {
        super.dismissBottomView();
    }
}
