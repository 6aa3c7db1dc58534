/*
 * Shows a bottom pop-up that sets how far an electric curtain is open, using a horizontal seek
 * bar. The device status is read as a single hex number giving the percentage. That number drives
 * the label text, the horizontal offset of the label and curtain image, and the bar position. The
 * percentage is sent when a drag ends, and pushed status for the same device redraws the view.
 * Cancel resends the status saved at opening, and dismissing unregisters the receiver.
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

/**
 * @class content:电控窗帘 自定义底部弹出对话框
 */
public class DKCLView extends BottomView{
    private Context context;
    private Device device;
    private View view;
    private SeekBar sb_blinds;//窗帘滑动条
    private TextView tv_thumb;//窗帘滑动条滑块 显示控制百分比
    private ImageView blinds;//窗帘
    private TextView btn_cancle;
    private TextView btn_ensure;
    /**
     * Measured width of the curtain image, used as the full travel for 100 percent.
     */
    private int blindsWidth;
    private MyBroadcastReceiver bcReceiver;

    /**
     * Status when the view opened, resent by cancel; pushes do not change it.
     */
    private String preSta;

    public DKCLView(Context c, Device device) {
        super(c, R.style.BottomViewTheme_Defalut, R.layout.layout_dkcl);
        context = c;
        this.device = device;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();
        sb_blinds = (SeekBar) view.findViewById(R.id.sb_blinds);
        tv_thumb = (TextView) view.findViewById(R.id.blinds_thumb);
        blinds = (ImageView) view.findViewById(R.id.blinds);
        btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        // UNSPECIFIED specs give the image's own size before layout, so the width is known in the
        // constructor.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        blinds.measure(w, h);
        blindsWidth = blinds.getMeasuredWidth();
        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ensure just closes, since the position was already sent when the drag ended.
                dismissBottomView();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceControlUtils.setByStatus(device,preSta);
                dismissBottomView();
            }
        });
        sb_blinds.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for drags and for setProgress calls made in code, moving only the label and
                // image. For example, a width of 400 and progress 25 give a 100 px offset.
                tv_thumb.setText(""+progress);
                tv_thumb.setTranslationX(blindsWidth * progress / 100);
                blinds.setTranslationX(blindsWidth * progress / 100);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs only after a user drag, so positions applied from pushes are not sent back.
                Log.i("new log","onStopTrackingTouch");
                try {
                    // Progress 10 gives "a", padded to "0a", and 100 gives "64"; the two hex
                    // digits are the whole status.
                    String precent = Integer.toHexString(seekBar.getProgress());
                    if(precent.length()==1){
                        precent="0"+precent;
                    }
                    DeviceControlUtils.setByStatus(device,  precent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bcReceiver = new MyBroadcastReceiver();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);
        // A null or empty status is stored as "00", so the parse below has input and the curtain
        // starts at 0.
        if (device.getSta() != null&&device.getSta().length()!=0) {
            preSta = device.getSta();
        }else{
            device.setSta("00");
            preSta = device.getSta();
        }
        // The whole status is one hex value, e.g. "32" gives 50.
        int percent = Integer.parseInt(device.getSta(), 16);
        tv_thumb.setText(""+percent);
        tv_thumb.setTranslationX(blindsWidth * percent / 100);
        blinds.setTranslationX(blindsWidth * percent / 100);
        sb_blinds.setProgress(percent);
    }
    @Override
    public void dismissBottomView() {
        super.dismissBottomView();
        if (bcReceiver != null) {
            BroadcastUtils.unregisterReceiver(bcReceiver);
        }
    }
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String dev_id = intent.getStringExtra("dev_id");
            String sta = intent.getStringExtra("sta");
            // For the matching device, the pushed string is parsed as one hex value with errors
            // caught, so a bad push leaves the view unchanged.
            if (device.getDev_id().equals(dev_id)) {//如果id相等才去更改sta和百分比
                try {
                    int percent = Integer.parseInt(sta, 16);
                    tv_thumb.setText(""+percent);
                    tv_thumb.setTranslationX(blindsWidth * percent / 100);
                    blinds.setTranslationX(blindsWidth * percent / 100);
                    sb_blinds.setProgress(percent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
