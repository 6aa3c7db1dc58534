/*
 * Shows a bottom sheet for a curtain whose status is a 0–100 percentage written in hex, drawn as
 * two images sliding apart. Two seek bars run in opposite directions and are kept as mirrors, so
 * left progress equals 100 minus right progress. Dragging either bar moves both images and the
 * number label, and releasing it sets the other bar and sends the value. The constructor measures
 * the background to size the slide, applies the current status, keeps it for cancel and registers
 * a receiver that applies pushed statuses the same way. Dismissing the sheet unregisters the
 * receiver.
 */
package com.example.smarthome.device.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.tandong.bottomview.view.BottomView;

public class SKCLView extends BottomView {

    private View view;
    private SeekBar sb_left, sb_right;
    private TextView tv_thumb;
    private ImageView iv_left, iv_right, bg;
    private TextView btn_ensure, btn_cancle;
    private Device device;
    private String preSta;
    /**
     * Pixels each curtain image moves at 100%.
     */
    private int blindsWidth;
    private MyBroadcastReceiver bcReceiver;
    private Context context;

    /**
     * Created by a field initializer, so it exists before the constructor attaches it to the
     * buttons.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ensure:
                    dismissBottomView();
                    break;
                case R.id.btn_cancel:
                    DeviceControlUtils.setByStatus(device, preSta);
                    dismissBottomView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both bars share this listener and are told apart by view id.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_left:
                    Log.i("new log", "left " + progress);
                    // Left progress counts the other way: progress 30 means 70%, so with
                    // blindsWidth 200 each image moves 140 pixels outward.
                    iv_left.setTranslationX(-(100 - progress) * blindsWidth / 100);
                    iv_right.setTranslationX((100 - progress) * blindsWidth / 100);
                    tv_thumb.setText(100 - progress + "");
                    break;
                case R.id.sb_right:
                    Log.i("new log", "right " + progress);
                    // With blindsWidth 200 and progress 40, the right image moves 80 pixels right
                    // and the left one 80 pixels left; integer division drops fractions.
                    iv_right.setTranslationX(blindsWidth * progress / 100);
                    iv_left.setTranslationX(-progress * blindsWidth / 100);
                    tv_thumb.setText(progress + "");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_left:
                    // Setting the opposite bar fires its onProgressChanged, which repeats the same
                    // translations and keeps both bars in step.
                    sb_right.setProgress(100 - seekBar.getProgress());
                    // The sent value is the open percentage in hex, padded to two digits: left
                    // progress 90 gives 10, hex "a", padded to "0a".
                    String precent = Integer.toHexString(100 - seekBar.getProgress());
                    if (precent.length() == 1) {
                        precent = "0" + precent;
                    }
                    DeviceControlUtils.setByStatus(device, precent);
                    break;
                case R.id.sb_right:
                    sb_left.setProgress(100 - seekBar.getProgress());
                    // Right progress already is the percentage, so 100 is sent as "64".
                    precent = Integer.toHexString(seekBar.getProgress());
                    if (precent.length() == 1) {
                        precent = "0" + precent;
                    }
                    DeviceControlUtils.setByStatus(device, precent);
                    break;
                default:
                    break;
            }
        }
    };

    public SKCLView(Context c, Device device) {
        super(c, R.style.BottomViewTheme_Defalut, R.layout.layout_skcl);
        this.context = c;
        this.device = device;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();
        // Binds every widget first, because everything below uses them.
        findViewById(view);
        // measure the background to get how far each curtain half can slide
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // An explicit measure with UNSPECIFIED specs gives the image's own content size without
        // waiting for a layout pass.
        bg.measure(w, h);
        // Half the measured width is the slide distance for each curtain half.
        blindsWidth = bg.getMeasuredWidth() / 2;

        btn_ensure.setOnClickListener(listener);
        btn_cancle.setOnClickListener(listener);
        // Listeners are attached before the two setProgress calls, so any change those calls make
        // already runs onProgressChanged with blindsWidth set.
        sb_left.setOnSeekBarChangeListener(seekBarListener);
        sb_right.setOnSeekBarChangeListener(seekBarListener);
        sb_left.setProgress(100);
        sb_right.setProgress(0);

        bcReceiver = new MyBroadcastReceiver();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);

        // A missing or empty status is written back to the Device as "00", which means 0%.
        if (device.getSta() == null || device.getSta().length() == 0) {
            device.setSta("00");
        }
        preSta = device.getSta();
        // Example: status "32" is 50, which puts both bars at 50 and moves each image half of
        // blindsWidth.
        int percent = Integer.parseInt(device.getSta(), 16);
        tv_thumb.setText(percent + "");
        iv_right.setTranslationX(blindsWidth * percent / 100);
        iv_left.setTranslationX(-percent * blindsWidth / 100);
        sb_left.setProgress(100 - percent);
        sb_right.setProgress(percent);

    }

    /**
     * Looks up each widget in the inflated sheet layout; the field btn_cancle is bound to
     * R.id.btn_cancel.
     */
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
            // Pushes for other devices are ignored. A null or non-hex status makes parseInt throw;
            // the exception is caught and printed and the view stays as it was.
            if (device.getDev_id().equals(d_id)) {
                try{
                    int percent = Integer.parseInt(sta, 16);
                    tv_thumb.setText(percent + "");
                    iv_right.setTranslationX(blindsWidth * percent / 100);
                    iv_left.setTranslationX(-percent * blindsWidth / 100);
                    // Both bars are set directly and onStopTrackingTouch does not run, so a pushed
                    // status is not sent back.
                    sb_left.setProgress(100 - percent);
                    sb_right.setProgress(percent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
