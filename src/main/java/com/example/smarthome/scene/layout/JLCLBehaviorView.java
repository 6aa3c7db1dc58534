/*
 * Shows a bottom sheet for choosing a blinds behavior for a scene. The choice is either a relative
 * step ("+" or "-") or an absolute position set on a vertical seek bar. The constructor decodes
 * the incoming sta string into that UI state. The seek bar listener moves the thumb label and the
 * blinds image as the position changes, and rewrites sta as two-digit hex when a drag ends. The
 * click listener either broadcasts the final sta with the SET_BEHAVIOR action or just closes the
 * sheet, and sta is the one result that every handler reads or overwrites.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.widget.VerticalSeekBar;
import com.example.smarthome.device.entity.Device;
import com.tandong.bottomview.view.BottomView;

public class JLCLBehaviorView extends BottomView {
    private Context context;
    private View view;
    private VerticalSeekBar vsb;
    private TextView tv_thumb;
    private ImageView blinds;
    private TextView btn_cancle, btn_ensure, btn_add, btn_sub;
    private LinearLayout ll_scene;

    /**
     * Natural pixel height of the blinds image. Position p shifts the image and the label up by p
     * * blindsHeight / 100 pixels, so at 100 they move up by the full height.
     */
    private int blindsHeight;
    /**
     * Current choice: "+" or "-" for a step, otherwise the seek bar position as a hex string, such
     * as "32" for 50. The confirm button broadcasts this value.
     */
    private String sta;
    private Device device;

    public JLCLBehaviorView(Context context, String sta) {
        super(context, R.style.BottomViewTheme_Defalut, R.layout.layout_jlcl);
        this.context = context;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();
        vsb = (VerticalSeekBar) view.findViewById(R.id.vsb);
        tv_thumb = (TextView) view.findViewById(R.id.blinds_thumb);
        blinds = (ImageView) view.findViewById(R.id.blinds);
        btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        btn_add = (TextView) view.findViewById(R.id.btn_add);
        btn_sub = (TextView) view.findViewById(R.id.btn_sub);
        ll_scene = (LinearLayout) view.findViewById(R.id.ll_scene);
        ll_scene.setVisibility(View.VISIBLE);
        blinds.setBackgroundResource(R.drawable.jlcl);

        // Measured here, before any layout pass, with unspecified specs so the image reports its
        // natural height instead of the zero height of a view not yet laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        blinds.measure(w, h);
        blindsHeight = blinds.getMeasuredHeight();//获取图片布局的高度
        // Null or empty input becomes "00", position zero, and leaves the buttons in their layout
        // defaults.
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
                // Any other value is read as hex, so "32" puts the bar at 50 and moves a 200 px
                // image 100 px up. A string that is not hex makes parseInt throw
                // NumberFormatException out of the constructor.
                int hex = Integer.parseInt(sta, 16);
                tv_thumb.setText("" + hex);
                vsb.setProgress(hex);
                tv_thumb.setTranslationY(-hex * blindsHeight / 100);
                blinds.setTranslationY(-hex * blindsHeight / 100);
            }
        }


        btn_ensure.setOnClickListener(clickListener);
        btn_cancle.setOnClickListener(clickListener);
        btn_add.setOnClickListener(clickListener);
        btn_sub.setOnClickListener(clickListener);

        // Attached after the initial setProgress, so that call cannot reach these handlers, which
        // is why the offsets above are set directly.
        vsb.setOnSeekBarChangeListener(seekBarListener);


        // Stored last so the field holds the "00" default rather than the null or empty input.
        this.sta = sta;
    }

    // 进度条事件监听
    private VerticalSeekBar.OnSeekBarChangeListener seekBarListener = new VerticalSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {
            // When a drag ends the position becomes two hex digits: 5 gives "5", padded to "05",
            // and 50 gives "32". Both step buttons are then shown unselected because an absolute
            // position replaces any step choice.
            int progress = seekBar.getProgress();
            sta = Integer.toHexString(progress);
            if (sta.length() == 1) {
                sta = "0" + sta;
            }
            btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
            btn_sub.setTextColor(Color.parseColor("#333333"));
            btn_add.setBackgroundResource(R.drawable.btn_bg_default);
            btn_add.setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            Log.i("new log", progress + "%");
            // Runs on every position change: the label shows the decimal value, and both label and
            // image move up in proportion, so 25 on a 200 px image gives -50 px.
            tv_thumb.setText("" + progress);
            tv_thumb.setTranslationY(-progress * blindsHeight / 100);
            blinds.setTranslationY(-progress * blindsHeight / 100);
        }
    };

    // 按钮事件监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_add:
                    // Selecting a step overwrites any stored position and highlights only the
                    // pressed button. The seek bar stays where it is.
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
                    // Confirm sends whatever sta currently holds, "00" if nothing was chosen after
                    // empty input, then closes the sheet. Cancel closes without broadcasting.
                    intent = new Intent(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
                    intent.putExtra("sta", sta);
                    BroadcastUtils.sendBroadcast(intent);
                    dismissBottomView();
                    break;
                case R.id.btn_cancel:
                    dismissBottomView();
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    public void dismissBottomView() {
        super.dismissBottomView();
    }
}
