/*
 * Shows a bottom sheet with a brightness seek bar for a light whose status is eight hex digits, of
 * which only the last two are read or written. The constructor turns that byte into a 0–100
 * percentage for the bar and label, keeps the original byte for cancel, and registers a receiver
 * for pushed status changes. When a drag ends, the percentage is scaled back to 0–255 and sent as
 * six zeros plus that byte. Pushed updates only move the bar. Dismissing the sheet unregisters the
 * receiver.
 */
package com.example.smarthome.device.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.tandong.bottomview.view.BottomView;

import java.text.DecimalFormat;

public class LightView extends BottomView {
    /**
     * The last two hex digits of the status at opening, which cancel resends.
     */
    private String preSta;
    private View view;
    private TextView tv_progress, btn_ensure, btn_cancel;
    private Device device;
    private SeekBar seekBar;
    private View.OnClickListener clickListener;
    private MyBroadcastReceiver bcReceiver;
    private SeekBar.OnSeekBarChangeListener seekbarListener;
    private Context context;
    private final String TAG = "abc's logLightView";

    public LightView(Context context, Device device) {
        super(context, R.style.BottomViewTheme_Defalut, R.layout.layout_light);
        this.context = context;
        this.device = device;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();

        tv_progress = (TextView) view.findViewById(R.id.tv_progress_light);
        seekBar = (SeekBar) view.findViewById(R.id.sb_light);
        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

        // clickListener is non-null here because the instance initializer block runs before the
        // constructor body.
        btn_ensure.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);

        // A status that is null or not exactly eight characters is replaced on the shared Device
        // object with all zeros, so the substring calls below stay in range.
        if (device.getSta() == null || device.getSta().length() != 8) {
            device.setSta("00000000");
        }
        // the last byte of the status holds the brightness (0-255)
        preSta = device.getSta().substring(device.getSta().length() - 2, device.getSta().length());
        // Example: byte "80" is 128, and 128 * 100 / 255.0 is about 50.2, which DecimalFormat("0")
        // rounds to "50", so the bar shows 50%.
        int percent = Integer.valueOf(new DecimalFormat("0").format(Integer.parseInt(device.getSta().substring(6, 8), 16) * 100 / 255.0));
        tv_progress.setText(percent + "%");
        seekBar.setProgress(percent);
        seekBar.setOnSeekBarChangeListener(seekbarListener);

        bcReceiver = new MyBroadcastReceiver();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);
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
            // Only pushes for this device count. A status that is null or not eight characters
            // moves the bar to 0.
            if (device.getDev_id().equals(d_id)) {
                int percent = 0;
                if (sta != null && sta.length() == 8) {
                    percent = Integer.valueOf(new DecimalFormat("0").format(Integer.parseInt(sta.substring(6, 8), 16) * 100 / 255.0));
                }
                // Moving the bar refreshes the label through onProgressChanged without sending
                // anything.
                seekBar.setProgress(percent);
            }

        }
    }

    {
        seekbarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_progress.setText((progress + "%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int precent = seekBar.getProgress();
                // Scales 0–100 back to 0–255 and truncates: 50 gives 127.5, cast to 127, hex "7f";
                // 100 gives "ff"; 0 gives "0", padded below to "00".
                String hex = Integer.toHexString((int) (precent * 255 / 100.0));
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }

                Log.i(TAG, "device.setSta() == " + hex);
                // The first six digits are always sent as zeros, so only the brightness byte
                // carries the setting.
                DeviceControlUtils.setByStatus(device,"000000" + hex);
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
                        // Cancel rebuilds an eight-digit status from the saved byte before
                        // closing.
                        DeviceControlUtils.setByStatus(device,"000000" + preSta);
                        dismissBottomView();
                        break;
                    default:
                        break;
                }
            }
        };
    }

}
