/*
 * Shows a bottom pop-up that controls one device whose status is a four-character hex string: the
 * first two characters are an open percentage and the last two a slat angle. The constructor
 * inflates the layout and wires the buttons, seek bar and fling detector. It also registers a
 * receiver for pushed status and draws the starting state from the device. Dragging the seek bar
 * rewrites the percentage half of sta, and a horizontal fling on the angle area rewrites the angle
 * half; each change is sent to the device at once. Cancel resends the status saved at opening, and
 * dismissing unregisters the receiver.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.tandong.bottomview.view.BottomView;

/**
 * @class content:窗帘百叶 自定义底部弹出对话框
 */
public class CZBYView extends BottomView{
    private Context context;
    private Device device;
    private View view;
    private SeekBar sb_blinds;//窗帘滑动条
    private TextView tv_thumb;//窗帘滑动条滑块 显示控制百分比
    private ImageView blinds;//窗帘
    private TextView btn_cancle;
    private TextView btn_ensure;
    /**
     * Width of the curtain image, measured in the constructor; each percentage becomes a pixel
     * offset against it.
     */
    private int blindsWidth;
    /**
     * Current four-character status. Seek bar, fling and pushed updates each replace one or both
     * halves, and later edits build on it.
     */
    private String sta;
    private ImageView iv_angle;
    private RelativeLayout rl_angle;
    private GestureDetector mGestureDetector;
    private MyBroadcastReceiver bcReceiver;

    /**
     * Status as it was when the view opened, sent again by cancel to undo any changes made since.
     */
    private String preSta;

    public CZBYView(Context c, Device device) {
        super(c, R.style.BottomViewTheme_Defalut, R.layout.layout_czby);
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
        iv_angle = (ImageView) view.findViewById(R.id.iv_angle);
        rl_angle = (RelativeLayout) view.findViewById(R.id.rl_angle);
        btn_cancle.setOnClickListener(listener);
        btn_ensure.setOnClickListener(listener);
        sb_blinds.setOnSeekBarChangeListener(seekBarListener);
        // Measuring with UNSPECIFIED specs gives the image's own size before layout has run, so
        // blindsWidth can be used right away.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        blinds.measure(w, h);
        blindsWidth = blinds.getMeasuredWidth();
        Log.i("new log","blindsWidth == "+blindsWidth);
        mGestureDetector = new GestureDetector(context ,new MyOnGestureListener());
        rl_angle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning true consumes every event, so the detector sees the whole gesture from
                // its down event, which onFling depends on.
                return true;
            }
        });
        bcReceiver = new MyBroadcastReceiver();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        BroadcastUtils.registerReceiver(bcReceiver, intentToReceiveFilter);
        // A null or empty status is written back to the device as "0000", so the parsing below has
        // input.
        if (device.getSta() != null&&device.getSta().length()!=0) {
            preSta = device.getSta();
        }else{
            device.setSta("0000");
            preSta = device.getSta();
        }
        // A two-character status holds only the percentage. Appending "64" gives an angle of 100
        // once parsed as hex, which shows the czby_100 image.
        if(preSta.length()==2){
            preSta=preSta+"64";//有可能推送只是百分比 所以角度设置为64
        }
        sta = preSta;
        // For example "3214" gives percent 0x32 = 50 and angle 0x14 = 20.
        int percent = Integer.parseInt(preSta.substring(0,2), 16);
        int angle = Integer.parseInt(preSta.substring(2,4), 16);
        tv_thumb.setText(""+percent);
        // Integer math: with a width of 300 and percent 50, the thumb and image both move 150 px.
        tv_thumb.setTranslationX(blindsWidth * percent / 100);
        blinds.setTranslationX(blindsWidth * percent / 100);
        sb_blinds.setProgress(percent);
        setAngle(angle);
    }

    /**
     * Picks one of seven fixed images by range, so angles 45 to 54 all show czby_50 and anything
     * 90 or more shows czby_100.
     */
    public void setAngle(int angle){
        if(angle<10){
            iv_angle.setBackgroundResource(R.drawable.czby_0);
        }else if(angle>=10&&angle<30){
            iv_angle.setBackgroundResource(R.drawable.czby_20);
        }else if(angle>=30&&angle<45){
            iv_angle.setBackgroundResource(R.drawable.czby_40);
        }else if(angle>=45&&angle<55){
            iv_angle.setBackgroundResource(R.drawable.czby_50);
        }else if(angle>=55&&angle<70){
            iv_angle.setBackgroundResource(R.drawable.czby_60);
        }else if(angle>=70&&angle<90){
            iv_angle.setBackgroundResource(R.drawable.czby_80);
        }else{
            iv_angle.setBackgroundResource(R.drawable.czby_100);
        }
    }

    /**
     * Steps the angle to the next image level over the same ranges setAngle uses. Adding gives 20,
     * 40, 50, 60, 80 or 100; subtracting gives 0, 0, 20, 40, 50, 60 or 80. For example 50 becomes
     * 60 when adding and 40 when subtracting, and 100 stays 100 when adding.
     */
    public int getAngle(int angle,boolean add){
        Log.i("new log","getAngle == "+angle+"add == "+add);
        if(add) {
            //增加
            return (angle < 10) ? 20 : (angle >= 10 && angle < 30) ? 40 : (angle >= 30 && angle < 45) ? 50 : (angle >= 45 && angle < 55) ? 60 : (angle >= 55 && angle < 70) ? 80 : (angle >= 70 && angle < 90) ? 100 : 100;
        }else{
            //减少
            return (angle < 10) ? 0 : (angle >= 10 && angle < 30) ? 0 : (angle >= 30 && angle < 45) ? 20 : (angle >= 45 && angle < 55) ? 40 : (angle >= 55 && angle < 70) ? 50 : (angle >= 70 && angle < 90) ? 60 : 80;
        }
    }
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only moves the label and image, and also runs for setProgress calls made in code;
            // the command is sent when a drag ends.
            Log.i("new log",""+progress);
            tv_thumb.setText(""+progress);
            tv_thumb.setTranslationX(blindsWidth * progress / 100);
            blinds.setTranslationX(blindsWidth * progress / 100);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Called only after a user drag, so progress set from a push is not sent back to the
            // device.
            try {
                // Progress becomes two hex digits, e.g. 5 gives "05" and 100 gives "64". They are
                // then joined with the current angle half.
                String precent = Integer.toHexString(seekBar.getProgress());
                if(precent.length()==1){
                    precent="0"+precent;
                }
                sta = precent+sta.substring(2, 4);
                DeviceControlUtils.setByStatus(device, sta);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Ensure only closes, because every change was already sent while editing.
                case R.id.btn_ensure:
                    dismissBottomView();
                    break;
                case R.id.btn_cancel:
                    DeviceControlUtils.setByStatus(device,preSta);
                    dismissBottomView();
                    break;
                default:
                    break;

            }
        }
    };
    @Override
    public void dismissBottomView() {
        // Unregisters the receiver so pushes stop touching this view once it is closed.
        super.dismissBottomView();
        BroadcastUtils.unregisterReceiver(bcReceiver);
    }
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String dev_id = intent.getStringExtra("dev_id");
            String sta = intent.getStringExtra("sta");
            if (sta.length() == 4) {//如果推送的不是两个16进制数 那就是错误的信息格式 忽略处理
                if (device.getDev_id().equals(dev_id)) {//如果id相等才去更改sta和百分比
                    // Keeping the pushed value in sta makes later drags and flings build on the
                    // device's reported percentage and angle.
                    CZBYView.this.sta = sta;
                    int percent = Integer.parseInt(sta.substring(0, 2), 16);
                    int angle = Integer.parseInt(sta.substring(2, 4), 16);
                    tv_thumb.setText("" + percent);
                    tv_thumb.setTranslationX(blindsWidth * percent / 100);
                    blinds.setTranslationX(blindsWidth * percent / 100);
                    // setProgress passes through onProgressChanged, but no command is sent because
                    // onStopTrackingTouch is not called.
                    sb_blinds.setProgress(percent);
                    setAngle(angle);
                }
            }
        }
    }
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int angle;
            try {
                angle = Integer.parseInt(sta.substring(2, 4), 16);
                // A fling from right to left (start x greater than end x) lowers the angle, and
                // any other direction raises it. If the angle half cannot be parsed, the angle
                // falls back to 0.
                if (e1.getX() > e2.getX()) {
                    angle = getAngle(angle,false);
                } else {
                    angle = getAngle(angle,true);
                }
            }catch (Exception e){
                angle = 0;
            }
            Log.i("new log", "angle == " + angle);
            setAngle(angle);
            //发网关控制角度
            String angle_str=Integer.toHexString(angle);
            if(angle_str.length()==1){
                angle_str="0"+angle_str;
            }
            sta=sta.substring(0,2)+angle_str;
            DeviceControlUtils.setByStatus(device, sta);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
