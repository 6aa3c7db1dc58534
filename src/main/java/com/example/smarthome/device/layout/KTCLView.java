/*
 * Shows a bottom sheet with one seek bar that sets a device's status as a percentage written in
 * hex. The constructor loads the current status into the bar and label, keeps a copy for cancel,
 * and registers a receiver for pushed status changes. The receiver only moves the bar, and the
 * seek bar listener then refreshes the label. Values go to DeviceControlUtils.setByStatus only
 * when a drag ends or cancel is pressed, so pushed updates are not sent back. Dismissing the sheet
 * unregisters the receiver.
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

public class KTCLView extends BottomView {

    private Context context;
    private Device device;
    private View.OnClickListener clickListener;
    private SeekBar.OnSeekBarChangeListener seekbarListener;
    private SeekBar seekBar;
    private View view;
    private TextView tv_progress, btn_ensure, btn_cancel;
    /**
     * Status as it was when the sheet opened; cancel resends it to undo what dragging sent.
     */
    private String preSta;
    private MyBroadcastReceiver bcReceiver;
    private final String TAG = "abc's logLightView";

    public KTCLView(Context context, Device device) {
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

        // clickListener is already assigned here because the instance initializer block at the end
        // of the class runs before this constructor body.
        btn_ensure.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);

        // A missing or empty status is replaced on the shared Device object with "00", so the
        // parse below gives 0.
        if (device.getSta() == null || device.getSta().length() == 0) {
            device.setSta("00");
        }
        preSta = device.getSta();
        // status is the percentage as a hex string
        int percent =Integer.parseInt(device.getSta(), 16);
        // Example: status "32" parses to 50, so the label reads 50% and the bar sits at 50.
        tv_progress.setText(percent + "%");
        seekBar.setProgress(percent);
        seekBar.setOnSeekBarChangeListener(seekbarListener);

        // The receiver stays registered until dismissBottomView runs.
        bcReceiver = new MyBroadcastReceiver();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);
    }

    @Override
    public void dismissBottomView() {
        super.dismissBottomView();
        // Releases the receiver registered in the constructor after the parent has hidden the
        // sheet.
        BroadcastUtils.unregisterReceiver(bcReceiver);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pushes for other devices are ignored, and a null dev_id fails the equals check.
            String d_id = intent.getStringExtra("dev_id");
            String sta = intent.getStringExtra("sta");
            if (device.getDev_id().equals(d_id)) {
                try{
                    // A null or non-hex status makes parseInt throw; the exception is caught and
                    // printed and the bar keeps its position.
                    int percent = Integer.parseInt(sta, 16);
                    // setProgress fires onProgressChanged, which updates the label, but not
                    // onStopTrackingTouch, so nothing is sent.
                    seekBar.setProgress(percent);
                }catch (Exception e){
                    e.printStackTrace();
                }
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
                // Converts the final position to lowercase hex: 10 becomes "a", padded below to
                // "0a", and 100 becomes "64".
                String hex = Integer.toHexString(precent);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }

                Log.i(TAG, "device.setSta() == " + hex);
                DeviceControlUtils.setByStatus(device,hex);
            }
        };

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Confirm keeps what dragging already sent and only closes the sheet.
                    case R.id.btn_ensure:
                        dismissBottomView();
                        break;
                    case R.id.btn_cancel:
                        // Cancel resends the opening status before closing.
                        DeviceControlUtils.setByStatus(device, preSta);
                        dismissBottomView();
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
