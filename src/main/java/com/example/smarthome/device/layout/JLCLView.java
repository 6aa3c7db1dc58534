/*
 * Shows a bottom pop-up for a curtain that moves vertically, controlled by a VerticalSeekBar. The
 * device status is read as one hex number giving the percentage. That value sets the label text,
 * the upward offset of the label and curtain image, and the bar position. The percentage is sent
 * when a drag ends, and pushes for the same device redraw the view. Cancel resends the status
 * saved at opening, and dismissing unregisters the receiver.
 */
package com.example.smarthome.device.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.widget.VerticalSeekBar;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.tandong.bottomview.view.BottomView;

/**
 * @class content:窗帘 自定义底部弹出对话框
 */
public class JLCLView extends BottomView{
    private Context context;
    private Device device;
    private View view;
    private VerticalSeekBar vsb;//窗帘滑动条
    private TextView tv_thumb;//窗帘滑动条滑块 显示控制百分比
    private ImageView blinds;//窗帘
    private TextView btn_cancle;
    private TextView btn_ensure;
    /**
     * Measured height of the curtain image, used as the full upward travel for 100 percent.
     */
    private int blindsHeight;
    private MyBroadcastReceiver bcReceiver;

    /**
     * Status when the view opened, resent by cancel so the curtain goes back to where it was.
     */
    private String preSta;

    public JLCLView(Context c, Device device) {
        super(c, R.style.BottomViewTheme_Defalut, R.layout.layout_blinds);
        context = c;
        this.device = device;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();
        vsb = (VerticalSeekBar) view.findViewById(R.id.vsb);
        tv_thumb = (TextView) view.findViewById(R.id.blinds_thumb);
        blinds = (ImageView) view.findViewById(R.id.blinds);
        btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        // The drawable is set before measuring, so the height measured below already includes it.
        blinds.setBackgroundResource(R.drawable.jlcl);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs give the image's own size before layout has run, so the height is
        // known in the constructor.
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        blinds.measure(w, h);
        blindsHeight = blinds.getMeasuredHeight();
        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ensure only closes, because the position was already sent at the end of each
                // drag.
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
        vsb.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                // Runs for drags and for setProgress calls made in code, moving only the label and
                // image, never sending.
                Log.i("new log",progress+"%");
                tv_thumb.setText(""+progress);
                // A negative offset moves upward: with height 200 and progress 25, -25*200/100
                // gives -50 px.
                tv_thumb.setTranslationY(-progress* blindsHeight /100);
                blinds.setTranslationY(-progress* blindsHeight /100);
            }
            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                // Called only after a user drag, so values applied from pushes are not sent back
                // to the device.
                Log.i("new log","onStopTrackingTouch");
                try {
                    // Progress becomes two hex digits, e.g. 7 gives "07" and 100 gives "64", which
                    // form the whole status.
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
        // starts fully down.
        if (device.getSta() != null&&device.getSta().length()!=0) {
            preSta = device.getSta();
        }else{
            device.setSta("00");
            preSta = device.getSta();
        }
        // For example "64" gives 100, which moves the image up by its full measured height.
        int percent = Integer.parseInt(device.getSta(), 16);
        tv_thumb.setText(""+percent);
        tv_thumb.setTranslationY(-percent* blindsHeight /100);
        blinds.setTranslationY(-percent* blindsHeight /100);
        vsb.setProgress(percent);
    }
    @Override
    public void dismissBottomView() {
        super.dismissBottomView();
        // Unregisters the receiver so pushes no longer update this view after it closes.
        BroadcastUtils.unregisterReceiver(bcReceiver);
    }
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String dev_id = intent.getStringExtra("dev_id");
            String sta = intent.getStringExtra("sta");
            // For the matching device, the pushed string is parsed as one hex value with errors
            // caught. A malformed push leaves the view as it was, and preSta is not changed.
            if (device.getDev_id().equals(dev_id)) {//如果id相等才去更改sta和百分比
                try {
                    int percent = Integer.parseInt(sta, 16);
                    tv_thumb.setText(""+percent);
                    tv_thumb.setTranslationY(-percent* blindsHeight /100);
                    blinds.setTranslationY(-percent* blindsHeight /100);
                    vsb.setProgress(percent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
