/*
 * Bottom sheet for setting a blind's open percentage and slat angle. The device status is a
 * four-character hex string: the first pair holds the percentage and the second pair the angle.
 * The vertical seek bar rewrites the first pair, an up or down fling on the angle area steps the
 * second, and each change is sent through DeviceControlUtils.setByStatus. A broadcast receiver is
 * registered in the constructor and unregistered in dismissBottomView; it copies pushed status for
 * this device into the views. Cancelling resends the status captured when the sheet opened.
 */
package com.example.smarthome.device.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.widget.VerticalSeekBar;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.tandong.bottomview.view.BottomView;

public class BlindsView extends BottomView{

    private View view;
    private TextView tv_thumb;
    private VerticalSeekBar vsb;
    private ImageView blinds;
    private TextView btn_cancle;
    private TextView btn_ensure;
    private Context context;
    private Device device;
    /**
     * Status captured when the sheet opened; the cancel button resends it.
     */
    private String preSta;
    private MyBroadcastReceiver bcReceiver;
    private ImageView iv_angle;
    private TextView tv_angle_tips;
    private RelativeLayout rl_angle;
    /**
     * Current four-hex-character status. The seek bar, the fling handler and the receiver each
     * replace half or all of it.
     */
    private String sta;
    private GestureDetector mGestureDetector;
    /**
     * Height of the blinds image, measured once; a progress of 100 moves the image up by this many
     * pixels.
     */
    private int blindsHeight;

    public BlindsView(Context context,final Device device) {
        super(context, R.style.BottomViewTheme_Defalut,R.layout.layout_blinds);
        this. context = context;
        this.device = device;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);
        view = getView();
        vsb = (VerticalSeekBar) view.findViewById(R.id.vsb);
        tv_thumb = (TextView) view.findViewById(R.id.blinds_thumb);
        blinds = (ImageView) view.findViewById(R.id.blinds);
        btn_cancle = (TextView)view.findViewById(R.id.btn_cancel);
        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        iv_angle = (ImageView) view.findViewById(R.id.iv_angle);
        rl_angle = (RelativeLayout) view.findViewById(R.id.rl_angle);
        tv_angle_tips = (TextView) view.findViewById(R.id.tv_angle_tips);
        tv_angle_tips.setVisibility(View.GONE);
        // Measuring with UNSPECIFIED specs gives the image's natural height before layout, and the
        // translation maths below relies on it.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        blinds.measure(w, h);
        blindsHeight = blinds.getMeasuredHeight();

        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBottomView();
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resends the status from when the sheet opened, undoing any changes
                // already sent while it was shown.
                DeviceControlUtils.setByStatus(device,preSta);
                dismissBottomView();
            }
        });

        vsb.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                tv_thumb.setText(progress+"");
                // This uses integer maths, so the offset truncates: with blindsHeight 250 and
                // progress 33, -33*250/100 gives -82 pixels, moving the label and image up.
                tv_thumb.setTranslationY(-progress*blindsHeight/100);
                blinds.setTranslationY(-progress*blindsHeight/100);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                Log.i("new log", "onStopTrackingTouch");
                try{
                    // The progress becomes two hex digits, for example 37 gives 25 and 5 gives 05.
                    // That pair replaces the first pair of sta while the angle pair is kept. A
                    // failure here is only printed.
                    String precent = Integer.toHexString(seekBar.getProgress());
                    if(precent.length() == 1){
                        precent = "0"+precent;
                    }
                    sta = precent+sta.substring(2,4);
                    DeviceControlUtils.setByStatus(device,sta);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        mGestureDetector = new GestureDetector(this.context,new MyOnGestureListener());

        // Returning true consumes every touch, so the gesture detector receives the whole
        // sequence, starting with the down event, that it needs to report a fling.
        rl_angle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        bcReceiver = new MyBroadcastReceiver();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);

        // A missing or empty status is replaced on the device itself with 0000, which means 0
        // percent and angle 0.
        if (device.getSta() == null || device.getSta().length() == 0) {
            device.setSta("0000");
            preSta = device.getSta();
        }else {
            preSta = device.getSta();
        }

        // A two-character status holds only the percentage, so 64 is appended as the angle. Parsed
        // as hex it gives 100, which shows the 100% image. For example, 32 becomes 3264: 50
        // percent, angle 100.
        if(preSta.length()==2){
            preSta +="64";
        }


        sta = preSta;

        int percent = Integer.parseInt(preSta.substring(0,2), 16);
        int angle = Integer.parseInt(preSta.substring(2,4), 16);

        tv_thumb.setText(percent+"");
        tv_thumb.setTranslationY(-percent*blindsHeight/100);
        blinds.setTranslationY(-percent*blindsHeight/100);
        vsb.setProgress(percent);
        setAngle(angle);

        Log.i("BYLog", "preSta == "+preSta);

    }

    /**
     * Unregistering here pairs with the registration in the constructor, and both the ensure and
     * cancel buttons close through this method.
     */
    @Override
    public void dismissBottomView() {
        super.dismissBottomView();
        BroadcastUtils.unregisterReceiver(bcReceiver);

    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            int angle;
            try{

                // Screen Y grows downward, so a start point lower on screen than the end point is
                // an upward fling and steps the angle up. Any parse or substring failure falls
                // back to angle 0.
                angle = Integer.parseInt(sta.substring(2,4), 16);
                if(e1.getY()>e2.getY()){
                    angle = getAngle( angle,true);
                }else{
                    angle = getAngle( angle,false);
                }
            }catch (Exception e){
                angle = 0;
            }
            Log.i("new log","angle == "+angle);
            setAngle(angle);
            // The angle is padded to two hex digits and replaces the second pair of sta. For
            // example, from 3232 (angle 50) an upward fling gives 60, which is 3c, so sta becomes
            // 323c.
            String angle_str = Integer.toHexString(angle);
            if(angle_str.length() == 1){
                angle_str = "0"+angle_str;
            }
            sta = sta.substring(0,2)+angle_str;

            DeviceControlUtils.setByStatus(device,sta);

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Maps a raw angle to one of seven images and labels: below 10 shows 0%, 10-29 shows 20%,
     * 30-44 shows 40%, 45-54 shows 50%, 55-69 shows 60%, 70-89 shows 80%, and 90 or more shows
     * 100%.
     */
    public void setAngle(int angle){
        if (angle<10){
            iv_angle.setBackgroundResource(R.drawable.blinds_0);
            tv_angle_tips.setText("0%");
        }else if(angle >=10 && angle < 30){
            iv_angle.setBackgroundResource(R.drawable.blinds_20);
            tv_angle_tips.setText("20%");
        }else if(angle >=30 && angle < 45){
            iv_angle.setBackgroundResource(R.drawable.blinds_40);
            tv_angle_tips.setText("40%");
        }else if(angle >=45 && angle < 55){
            iv_angle.setBackgroundResource(R.drawable.blinds_50);
            tv_angle_tips.setText("50%");
        }else if(angle >=55 && angle < 70){
            iv_angle.setBackgroundResource(R.drawable.blinds_60);
            tv_angle_tips.setText("60%");
        }else if(angle >=70 && angle < 90){
            iv_angle.setBackgroundResource(R.drawable.blinds_80);
            tv_angle_tips.setText("80%");
        }else{
            iv_angle.setBackgroundResource(R.drawable.blinds_100);
            tv_angle_tips.setText("100%");
        }
    }

    /**
     * Steps to the neighbouring bucket value used by setAngle: adding from 50 gives 60 and
     * subtracting from 50 gives 40. Adding stops at 100 and subtracting stops at 0, and any angle
     * of 90 or more steps down to 80.
     */
    public int getAngle(int angle,boolean add){
        Log.i("new log","getAngle == "+angle+"add == "+add);
        if (add){
            return angle<10?20:(angle >=10 && angle < 30)?40:(angle >=30 && angle < 45)?50:(angle >=45 && angle < 55)?60:
                    (angle >=55 && angle < 70)?80:(angle >=70 && angle < 90)?100:100;
        }else{
            return angle<10?0:(angle >=10 && angle < 30)?0:(angle >=30 && angle < 45)?20:(angle >=45 && angle < 55)?40:
                    (angle >=55 && angle < 70)?50:(angle >=70 && angle < 90)?60:80;
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dev_id = intent.getStringExtra("dev_id");
            String sta = intent.getStringExtra("sta");
            Log.i("BYLog", "sta == "+sta);
            // Only a four-character status for this device's id is applied. It replaces sta and
            // moves the thumb, image, seek bar and angle image the same way the constructor does.
            if (sta.length() == 4 && device.getDev_id().equals(dev_id)) {
                BlindsView.this.sta = sta;
                int percent = Integer.parseInt(sta.substring(0,2), 16);
                int angle = Integer.parseInt(sta.substring(2,4), 16);
                tv_thumb.setText(percent+"");
                tv_thumb.setTranslationY(-percent*blindsHeight/100);
                blinds.setTranslationY(-percent*blindsHeight/100);
                vsb.setProgress(percent);
                setAngle(angle);
            }
        }
    }

}
