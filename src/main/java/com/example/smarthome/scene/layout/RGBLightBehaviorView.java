/*
 * Builds a bottom sheet for choosing an RGB light colour and brightness, held as one
 * eight-hex-digit string: six colour digits followed by two brightness digits. The constructor
 * shows the sheet at once, restores the earlier colour and brightness from the string passed in,
 * and registers listeners on the colour picker, the brightness bar, six preset swatches and two
 * buttons. Each listener rewrites either the colour part or the brightness part of that string.
 * Confirming broadcasts the string under the SET_BEHAVIOR action and then closes the sheet.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.widget.HSVPicker;
import com.tandong.bottomview.view.BottomView;

public class RGBLightBehaviorView {

    private View view;
    private final String TAG = "dev's logRGBLightView";
    private Context context;
    private SeekBar seekBar;
    /**
     * Brightness as two hex digits, kept apart so colour changes can append it; it stays "00" when
     * no valid earlier state is given.
     */
    private String light = "00";
    private String sta;
    private HSVPicker colorPicker;
    private ImageView iv_color1, iv_color2, iv_color3, iv_color4, iv_color5, iv_color6;
    private TextView btn_ensure, btn_cancel;
    private BottomView bottomView;

    public RGBLightBehaviorView(Context context, String sta) {
        this.context = context;

        bottomView = new BottomView(this.context, R.style.BottomViewTheme_Defalut, R.layout.layout_rgb_light);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.showBottomView(true);
        view = bottomView.getView();

        seekBar = (SeekBar) view.findViewById(R.id.sb_light);
        colorPicker = (HSVPicker) view.findViewById(R.id.color_picker);
        iv_color1 = (ImageView) view.findViewById(R.id.color1);
        iv_color2 = (ImageView) view.findViewById(R.id.color2);
        iv_color3 = (ImageView) view.findViewById(R.id.color3);
        iv_color4 = (ImageView) view.findViewById(R.id.color4);
        iv_color5 = (ImageView) view.findViewById(R.id.color5);
        iv_color6 = (ImageView) view.findViewById(R.id.color6);
        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        iv_color1.setOnClickListener(clickListener);
        iv_color2.setOnClickListener(clickListener);
        iv_color3.setOnClickListener(clickListener);
        iv_color4.setOnClickListener(clickListener);
        iv_color5.setOnClickListener(clickListener);
        iv_color6.setOnClickListener(clickListener);
        btn_ensure.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
        //恢复之前的颜色和亮度
        if (sta == null || sta.equals("") || sta.length() != 8) {
            this.sta = "00000000";
            // The parameter is reset as well, because the colour lookup below reads the parameter
            // and not the field.
            sta = "00000000";
        } else {
            this.sta = sta;
            light = sta.substring(6, 8);
            int light_ = Integer.parseInt(light, 16);
            // Converts brightness from 0–255 to a percentage and truncates: "80" is 128, and 128 *
            // 100 / 255.0 is 50.2, so the bar shows 50.
            int percent = (int) (light_ * 100 / 255.0);
            seekBar.setProgress(percent);
        }

        String color = "#" + sta.substring(0, 6);
        colorPicker.findRGB(Color.parseColor(color));
        seekBar.setOnSeekBarChangeListener(seekbarListener);
        colorPicker.setSelectListener(new HSVPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, int cx, int cy, boolean b) {
                // change pads each component to two hex digits, for example 5 becomes "05", so the
                // colour part stays six characters long.
                String r = change(Color.red(color));
                String g = change(Color.green(color));
                String b_ = change(Color.blue(color));
                String color_ = r + g + b_;
                Log.i(TAG, "color == " + color_);
                RGBLightBehaviorView.this.sta = color_ + light;
            }
        });
    }


    /**
     * 亮度seekbar的监听器
     */

    private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Maps the progress, taken as a percentage, back to 0–255 and truncates: 50 gives
            // 127.5, so 127, written as "7f"; toHexString gives lowercase digits.
            light = Integer.toHexString((int) (progress * 255 / 100.0));
            // Pads a single digit: for example, progress 2 gives 5, which becomes "05".
            if (light.length() == 1) {
                light = "0" + light;
            }
            Log.i("new log", "sta == " + sta);
            // Keeps the first six characters as the colour and replaces the rest, so sta must
            // already hold at least six characters.
            sta = sta.substring(0, 6) + light;
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.color1:
                case R.id.color2:
                case R.id.color3:
                case R.id.color4:
                case R.id.color5:
                case R.id.color6:
                    // Skips the tag's first character and takes the next six as the colour, so
                    // each swatch tag needs at least seven characters; the current brightness
                    // digits are appended.
                    String tag = v.getTag().toString();
                    sta = (tag.substring(1, 7)) + light;
                    break;
                case R.id.btn_ensure:
                    Log.i("new log", "sta == " + sta);
                    // Rejects null, the empty string and the literal text "null" with a toast and
                    // leaves the sheet open.
                    if (sta == null || !(!sta.equals("") && (!sta.equals("null")))) {
                        Toast.makeText(context, "你还没选择任何操作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The result reaches the receiver only as the "sta" extra of this broadcast.
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
                    intent.putExtra("sta", sta);
                    BroadcastUtils.sendBroadcast(intent);
                    bottomView.dismissBottomView();
                    break;
                case R.id.btn_cancel:
                    bottomView.dismissBottomView();
                    break;
            }
        }
    };

    /**
     * Returns lowercase hex padded to at least two digits; colour channel values from 0 to 255
     * always give exactly two.
     */
    public String change(int color) {
        String str = Integer.toHexString(color);
        if (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }
}
