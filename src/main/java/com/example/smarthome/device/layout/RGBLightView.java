/*
 * Shows a bottom sheet for a colour light whose status is eight hex digits, colour then
 * brightness. The field sta holds the current full status. The colour picker, six preset swatches
 * and the brightness bar each replace their part of it, keep the other part, and send the whole
 * string through DeviceControlUtils.setByStatus at once. light caches the brightness digits so
 * colour changes keep them. A receiver registered in the constructor syncs the picker and bar with
 * pushed statuses. Cancel resends the status saved at opening before closing, and dismissing
 * unregisters the receiver.
 */
package com.example.smarthome.device.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.widget.HSVPicker;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.tandong.bottomview.view.BottomView;

public class RGBLightView extends BottomView {

    private Context context;
    private Device device;
    private View.OnClickListener clickListener;
    private SeekBar.OnSeekBarChangeListener seekbarListener;
    private SeekBar seekBar;
    private View view;
    private HSVPicker colorPicker;
    private ImageView iv_color1,iv_color2,iv_color3,iv_color4,iv_color5,iv_color6;
    private TextView btn_ensure,btn_cancel;
    /**
     * sta is the full eight-digit status last built or received; preSta is the status at opening,
     * kept for cancel; light holds the two brightness digits.
     */
    private String sta,preSta,light;
    private MyBroadcastReceiver bcReceiver;

    private final String TAG = "abc's logRGBLightView";

    public RGBLightView(Context context, Device device) {
        super(context, R.style.BottomViewTheme_Defalut, R.layout.layout_rgb_light);
        this.context = context;
        this.device = device;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();

        seekBar = (SeekBar) view.findViewById(R.id.sb_light);
        colorPicker=(HSVPicker)view.findViewById(R.id.color_picker);
        iv_color1= (ImageView) view.findViewById(R.id.color1);
        iv_color2= (ImageView) view.findViewById(R.id.color2);
        iv_color3= (ImageView) view.findViewById(R.id.color3);
        iv_color4= (ImageView) view.findViewById(R.id.color4);
        iv_color5= (ImageView) view.findViewById(R.id.color5);
        iv_color6= (ImageView) view.findViewById(R.id.color6);
        btn_ensure= (TextView) view.findViewById(R.id.btn_ensure);
        btn_cancel= (TextView) view.findViewById(R.id.btn_cancel);

        // clickListener is already assigned here because the instance initializer block runs
        // before the constructor body.
        iv_color1.setOnClickListener(clickListener);
        iv_color2.setOnClickListener(clickListener);
        iv_color3.setOnClickListener(clickListener);
        iv_color4.setOnClickListener(clickListener);
        iv_color5.setOnClickListener(clickListener);
        iv_color6.setOnClickListener(clickListener);
        btn_ensure.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);

        // status layout: RRGGBB followed by a brightness byte
        if (device.getSta() == null || device.getSta().length() != 8 || device.getSta().equals("null")) {
            // Null, wrong-length or the literal text "null" fall back to all zeros in these fields
            // only; the Device's own status is not overwritten here.
            sta = "00000000";
            preSta = sta;
        }else {
            sta = device.getSta();
            preSta = sta;
        }
        // The first six digits become a "#RRGGBB" string that Color.parseColor accepts, for
        // example "ff8000" for orange.
        String color = "#"+ sta.substring(0,6);
        Log.i(TAG, "color == " + color);
        colorPicker.findRGB(Color.parseColor(color));
        light = sta.substring(6,8);
        // Example: light "80" is 128, and 128 * 100 / 255.0 is about 50.2, which the cast
        // truncates to 50.
        int percent = (int) (Integer.parseInt(light, 16) * 100 / 255.0);
        seekBar.setProgress(percent);

        seekBar.setOnSeekBarChangeListener(seekbarListener);
        colorPicker.setSelectListener(new HSVPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, int cx, int cy,boolean isFromUser) {
                // Selections reported as not from the user are ignored, so only touches on the
                // picker send a status.
                if (isFromUser) {
                    String str = change(Color.red(color)) + change(Color.green(color)) + change(Color.blue(color));
                    Log.i(TAG, "color == " + str);
                    // The new colour keeps the current brightness digits: red 255, green 128 and
                    // blue 0 with light "80" give "ff800080".
                    sta = str + light;
                    DeviceControlUtils.setByStatus(device,sta);
                }
            }
        });

        bcReceiver = new MyBroadcastReceiver();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);
    }

    /**
     * Formats one colour channel as two lowercase hex digits when it is 0 to 255: 5 gives "05" and
     * 200 gives "c8".
     */
    public String change(int value){
        String hex = Integer.toHexString(value);
        return (hex.length() < 2)?("0"+hex):hex;
    }

    @Override
    public void dismissBottomView() {
        // Hides the sheet first, then releases the receiver registered in the constructor.
        super.dismissBottomView();
        if(bcReceiver != null) {
            BroadcastUtils.unregisterReceiver(bcReceiver);
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String d_id = intent.getStringExtra("dev_id");
            String sta = intent.getStringExtra("sta");
            // A missing status or a push for another device is ignored. The local sta shadows the
            // field, so the field is written only through RGBLightView.this.sta.
            if (sta != null && device.getDev_id().equals(d_id)) {
                // A two-character push carries brightness only and is shown with the colour black.
                // Any other push must have at least eight characters, and its colour becomes the
                // field's, which the brightness bar sends on.
                if(sta.length() == 2){
                    light = sta;
                    sta = "000000" + light;
                }else{
                    light = sta.substring(6,8);
                    RGBLightView.this.sta = sta;
                }
                // In both branches the local sta now starts with six colour digits, which the
                // picker shows.
                String color = "#"+ sta.substring(0,6);
                colorPicker.findRGB(Color.parseColor(color));
                int percent = (int) (Integer.parseInt(light, 16) * 100 / 255.0);
                // Only the picker and bar move. The seek bar listener sends nothing until a drag
                // ends.
                seekBar.setProgress(percent);
            }

        }
    }

    {
        seekbarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int precent = seekBar.getProgress();
                // Scales 0–100 to 0–255 with truncation: 50 gives 127, hex "7f"; 0 gives "0",
                // padded below to "00".
                light = Integer.toHexString((int) (precent * 255/ 100.0));
                if (light.length() == 1) {
                    light = "0" + light;
                }
                // Keeps the current colour digits, replaces only the brightness and sends the
                // result at once.
                sta = sta.substring(0, 6) + light;

                DeviceControlUtils.setByStatus(device,sta);
            }
        };

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ensure:
                        dismissBottomView();
                        break;
                    case R.id.btn_cancel:
                        // Cancel restores the full status saved at opening, colour and brightness
                        // together.
                        DeviceControlUtils.setByStatus(device,preSta);
                        dismissBottomView();
                        break;
                    case R.id.color1:
                    case R.id.color2:
                    case R.id.color3:
                    case R.id.color4:
                    case R.id.color5:
                    case R.id.color6:
                        // tag holds the preset color as "#RRGGBB"
                        sta = v.getTag().toString().substring(1,7) + light;
                        // A swatch sends its colour with the current brightness straight away and
                        // leaves the sheet open.
                        DeviceControlUtils.setByStatus(device,sta);
                        break;
                    default:
                        break;
                }
            }
        };
    }

}
