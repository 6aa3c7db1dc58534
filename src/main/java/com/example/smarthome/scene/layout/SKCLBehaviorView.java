/*
 * Shows a bottom sheet for picking a curtain scene action, kept in sta as "+", "-" or a two-digit
 * hex opening percentage. Two seek bars mirror each other, with the left reading 100 minus the
 * right. Each change slides two panel images apart by that percentage of a travel distance taken
 * from the background image. The constructor, the click listener and the seek bar listener all
 * read and write the same sta field. Confirming broadcasts whatever sta holds at that moment under
 * ConstantUtils.ACTION_NAME.SET_BEHAVIOR, then closes the sheet.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.entity.Device;
import com.tandong.bottomview.view.BottomView;

public class SKCLBehaviorView extends BottomView {
    private View view;
    private TextView btn_cancle, btn_ensure;
    private Device device;
    private Context context;
    private String sta;
    private SeekBar sb_left, sb_right;
    private ImageView iv_left, iv_right, bg;
    private TextView tv_thumb;
    private TextView btn_add, btn_sub;
    private int blindsWidth;                            //窗帘的宽度
    private LinearLayout ll_scene;

    public SKCLBehaviorView(Context context, String sta) {
        super(context, R.style.BottomViewTheme_Defalut, R.layout.layout_skcl);
        this.context = context;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();
        findViewById(view);
        //获取卷帘的宽度
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs lets the image report its own size before any layout
        // pass has run. Without this call getMeasuredWidth would still be 0, and no panel would
        // move.
        bg.measure(w, h);
        // Half of the background's measured width is used as the full travel distance of each
        // panel; for example, a width of 400 px gives a travel of 200, and 50 % moves each panel
        // 100 px.
        blindsWidth = bg.getMeasuredWidth() / 2;
        btn_add=(TextView)view.findViewById(R.id.btn_add);
        btn_sub=(TextView)view.findViewById(R.id.btn_sub);
        ll_scene = (LinearLayout) view.findViewById(R.id.ll_scene);
        ll_scene.setVisibility(View.VISIBLE);
        btn_ensure.setOnClickListener(listener);
        btn_cancle.setOnClickListener(listener);
        btn_add.setOnClickListener(listener);
        btn_sub.setOnClickListener(listener);
        sb_left.setOnSeekBarChangeListener(seekBarListener);
        sb_right.setOnSeekBarChangeListener(seekBarListener);
        // Null or empty sta takes the default branch. "+" and "-" only highlight a button and
        // leave the bars and panels where the layout puts them.
        if (sta != null && !sta.equals("")) {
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
                    // Any other value is read as base 16. "32" gives 50, so both bars are set to
                    // 50 and, with a travel of 200, each panel moves 100 px. A string that is not
                    // hex makes parseInt throw NumberFormatException out of the constructor.
                    int percent = Integer.parseInt(sta, 16);
                    sb_left.setProgress(100 - percent);
                    sb_right.setProgress(percent);
                    iv_left.setTranslationX(-percent * blindsWidth / 100);
                    iv_right.setTranslationX(percent * blindsWidth / 100);
                    tv_thumb.setText("" + percent);
                }
        } else {
            // This assigns the parameter, not the field, so the default reaches the field only
            // through the assignment at the end of the constructor. Only the panels and the label
            // are reset here; the bars keep their layout progress.
            sta = "00";
            int percent = Integer.parseInt(sta, 16);
            iv_left.setTranslationX(-percent * blindsWidth / 100);
            iv_right.setTranslationX(percent * blindsWidth / 100);
            tv_thumb.setText("" + percent);
        }
        // Storing the settled value means that confirming without touching any control broadcasts
        // the incoming state, or "00" when none was given.
        this.sta=sta;
    }

    private void findViewById(View v) {
        sb_left = (SeekBar) v.findViewById(R.id.sb_left);
        sb_right = (SeekBar) v.findViewById(R.id.sb_right);
        iv_left = (ImageView) v.findViewById(R.id.iv_left);
        iv_right = (ImageView) v.findViewById(R.id.iv_right);
        tv_thumb = (TextView) v.findViewById(R.id.tv_thumb);
        btn_ensure = (TextView) v.findViewById(R.id.btn_ensure);
        btn_cancle = (TextView) v.findViewById(R.id.btn_cancel);
        bg = (ImageView) v.findViewById(R.id.bg);
    }

    /**
     * Confirm sends sta in the "sta" extra. The add and subtract buttons overwrite sta with "+" or
     * "-" and swap which one is drawn pressed, so only one is highlighted after either tap.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ensure:
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
                    intent.putExtra("sta", sta);
                    BroadcastUtils.sendBroadcast(intent);
                    dismissBottomView();
                    break;
                case R.id.btn_cancel:
                    dismissBottomView();
                    break;
                case R.id.btn_add:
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
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs both for drags and for the setProgress calls made on release. Left progress p
            // stands for an opening of 100 - p: with p 30 and a travel of 200, both panels sit 70
            // * 200 / 100 = 140 px out and the label shows 70.
            switch (seekBar.getId()) {
                case R.id.sb_left:
                    Log.i("new log", "left " + progress);
                    iv_left.setTranslationX(-(100 - progress) * blindsWidth / 100);
                    iv_right.setTranslationX((100 - progress) * blindsWidth / 100);
                    tv_thumb.setText("" + (100 - progress));
                    break;
                case R.id.sb_right:
                    Log.i("new log", "right " + progress);
                    iv_right.setTranslationX(progress * blindsWidth / 100);
                    iv_left.setTranslationX(-progress * blindsWidth / 100);
                    tv_thumb.setText("" + progress);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // sta changes only on release, and both cases store the right bar's value as hex.
            // Releasing the left bar at 30 stores toHexString(70) = "46" and moves the right bar
            // to 70. Releasing the right bar at 70 gives progress1 30, again "46", and moves the
            // left bar to 30. In both cases the add and subtract buttons lose their highlight.
            switch (seekBar.getId()) {
                case R.id.sb_left:
                    int progress = seekBar.getProgress();
                    sta = Integer.toHexString(100 - progress);
                    // A value under 16 yields a single digit, e.g. 10 gives "a", so a zero is
                    // prefixed to keep the two-character form "0a" that the constructor parses
                    // back.
                    if (sta.length() == 1) {
                        sta = "0" + sta;
                    }
                    btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_sub.setTextColor(Color.parseColor("#333333"));
                    btn_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_add.setTextColor(Color.parseColor("#333333"));
                    sb_right.setProgress(100 - progress);
                    break;
                case R.id.sb_right:
                    int progress1 = 100 - seekBar.getProgress();
                    sta = Integer.toHexString(100 - progress1);
                    if (sta.length() == 1) {
                        sta = "0" + sta;
                    }
                    btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_sub.setTextColor(Color.parseColor("#333333"));
                    btn_add.setBackgroundResource(R.drawable.btn_bg_default);
                    btn_add.setTextColor(Color.parseColor("#333333"));
                    sb_left.setProgress(progress1);
                    break;
            }
        }
    };

    public void dismissBottomView() {
        super.dismissBottomView();
    }
}
