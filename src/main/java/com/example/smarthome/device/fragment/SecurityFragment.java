/*
 * Shows a home-security screen with a list of security devices, a horizontal strip of cameras,
 * four mode buttons and an alarm-record button. A mode button highlights itself and calls
 * changeMode, whose background thread sends one state command per cached device through
 * SocketOperations. Replies come back as PUSH_DEV_STA broadcasts in securityReceiver, which
 * tallies them in count and num until every device has answered or finishHandler fires after a 20
 * s timeout; either path ends in startFinishAnimation. onCreate builds the camera adapter and
 * registers three receivers before any view exists, onViewCreated binds the views, and onDestroy
 * unregisters the receivers and clears both handlers. While the fragment is the visible page,
 * refreashSta re-polls camera state every 10 s.
 */
package com.example.smarthome.device.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.camera.activity.AddContactActivity;
import com.example.smarthome.camera.activity.ApMonitorActivity;
import com.example.smarthome.camera.activity.CallActivity;
import com.example.smarthome.camera.activity.PlayBackListActivity;
import com.example.smarthome.camera.adapter.CameraAdapter;
import com.example.smarthome.camera.entity.Camera;
import com.example.smarthome.device.adapter.SecurityAdapter;
import com.example.smarthome.device.entity.AlertTime;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.scene.activity.RecordActivity;
import com.jwkj.data.Contact;
import com.jwkj.data.DataManager;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.LocalDevice;
import com.jwkj.global.FList;
import com.jwkj.global.NpcCommon;
import com.jwkj.thread.MainThread;
import com.jwkj.utils.T;

import java.util.List;
import java.util.Map;

/**
 * Holds shared mutable state across the UI thread, the changeMode worker thread and three
 * receivers, so the order in which count, num and changingMode are reset matters more than any
 * single method.
 */
public class SecurityFragment extends Fragment {


    /**
     * Log tag used only by the list-icon click; the other Log calls in this class pass their own
     * literal tags.
     */
    private final String TAG = "dev's logSecurity";

    /**
     * Taken once in onCreate and used both to register and to unregister the two context
     * receivers, so both calls go through the same object.
     */
    private Context context;
    /**
     * Each of the four mode layouts is assumed to hold an icon view at child 0 and a TextView at
     * child 1; every highlight routine indexes them that way and would throw ClassCastException if
     * the layout order changed.
     */
    private LinearLayout ll_diy_mode;
    private LinearLayout ll_go_out_mode;
    private LinearLayout ll_in_home_mode;
    private LinearLayout ll_disarm_mode;
    /**
     * Same child layout as the mode buttons: child 0 shows the alarm icon and child 1 is the
     * TextView recoloured by initView and updateView.
     */
    private RelativeLayout rl_check_record;
    private ListView lv_security_list;

    /**
     * Set to true only after both context receivers are registered, and onDestroy unregisters them
     * only when it is true.
     */
    private boolean isRegFilter = false;
    /**
     * Shared device list from MyApplication, handed to SecurityAdapter; its size is the number of
     * replies changeMode waits for, and finishHandler and updataDeviceNum rewrite its sta values
     * in place.
     */
    private List<Device> cacheSecurityList;
    private List<AlertTime> cacheAlertTime;
    private SecurityAdapter securityAdapter;
    private CameraAdapter cameraAdapter;
    private TextView tv_device_num;
    private TextView tv_started;
    private ImageView iv_animation;
    /**
     * During a mode change this counts qualifying replies; finishHandler and updataDeviceNum also
     * reuse it as a scratch tally and reset it to 0 afterwards.
     */
    private int count = 0;
    /**
     * Number of replies in the current mode change whose sta is "01". Example: with 3 devices
     * replying "01", "00", "01", count reaches 3, which equals the list size, and
     * startFinishAnimation(2) runs.
     */
    private int num = 0;
    /**
     * True from changeMode until either all replies are tallied or the timeout fires;
     * securityReceiver only tallies while it is true.
     */
    private boolean changingMode = false;
    /**
     * Mirrors the pager's visible hint; startFinishAnimation does nothing while this is false, so
     * a mode change that finishes while the page is hidden shows no result animation.
     */
    private boolean isVisible = false;
    /**
     * Frame animation taken from the finish background in startFinishAnimation.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Single receiver of alarm on/off changes; setAlertListener replaces any earlier one.
     */
    private AlertListener alertListener;

    /**
     * Horizontal camera strip, bound to cameraAdapter in onViewCreated.
     */
    private RecyclerView rcv_camera_list;//设备


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("dev's logSecurity", "SecurityFragment onCreate");
        context = getContext();

        // Both lists are references held by MyApplication, not copies made here; changes elsewhere
        // show up on the next redraw.
        cacheSecurityList = MyApplication.getInstance().getSecurityList();
        cacheAlertTime = MyApplication.getInstance().getAlertTimeList();
        // The click handler below re-reads the camera list on every click, so positions are
        // matched against the current list, not a snapshot.
        cameraAdapter = new CameraAdapter(context, MyApplication.getInstance().getCameraList());
        cameraAdapter.setOnItemClickListener(new CameraAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Log.i("RingTest", "position == " + position);
                List<Camera> cameraList = MyApplication.getInstance().getCameraList();
                // A position equal to the camera count is one past the last camera and opens
                // AddContactActivity; every smaller position is treated as a camera.
                if (position == cameraList.size()) {
                    Intent add_contact = new Intent(getActivity(), AddContactActivity.class);
                    getActivity().startActivity(add_contact);
                } else {
                    Camera camera = cameraList.get(position);
                    // Looks up the stored contact for the active account (NpcCommon.mThreeNum) and
                    // this camera's id.
                    Contact contact = DataManager.findContactByActiveUserAndContactId(
                            MyApplication.getInstance(), NpcCommon.mThreeNum, camera.getCam_id());
                    // If FList reports the contact as having no password set, a toast is shown and
                    // the call stops here. A null lookup result stops the call as well.
                    if (contact == null) {
                        return;
                    }
                    if (FList.getInstance().isContactUnSetPassword(contact.contactId) != null) {
                        T.showShort(getActivity(), R.string.unsetpassword);
                        return;
                    }
                    // Requires a non-empty contact id and then a non-empty password; each failure
                    // reports its own string resource through T.showShort.
                    if (contact.contactId != null && !contact.contactId.equals("")) {
                        if (contact.contactPassword != null && !contact.contactPassword.equals("")) {
                            // Any contactType other than 5 goes to CallActivity with the id, name,
                            // password and type 1; contactType 5 goes to ApMonitorActivity
                            // carrying the whole Contact and connectType 0.
                            if (contact.contactType != 5) {
                                Intent monitor = new Intent();
                                monitor.setClass(getActivity(), CallActivity.class);
                                monitor.putExtra("callId", contact.contactId);
                                monitor.putExtra("contactName", contact.contactName);
                                monitor.putExtra("password", contact.contactPassword);
                                monitor.putExtra("isOutCall", true);
                                monitor.putExtra("type", 1);
                                monitor.putExtra("contactType", contact.contactType);
                                getActivity().startActivity(monitor);
                            } else {
                                Intent monitor = new Intent();
                                monitor.setClass(context, ApMonitorActivity.class);
                                monitor.putExtra("contact", contact);
                                monitor.putExtra("connectType", 0);
                                // This path starts from the fragment's context instead of
                                // getActivity(), and FLAG_ACTIVITY_NEW_TASK lets startActivity
                                // work even when that context is not an Activity.
                                monitor.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(monitor);
                            }
                        }else {
                            T.showShort(getActivity(), R.string.password_error);
                        }
                    } else {
                        T.showShort(getActivity(), R.string.username_error);
                    }
                }
            }

            @Override
            public void onLongClick(Contact contact) {
                Intent playback = new Intent();
                playback.putExtra("contact", contact);
                playback.setClass(context, PlayBackListActivity.class);
                context.startActivity(playback);
            }
        });

        //注册广播
        regFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("dev's logSecurity", "SecurityFragment onCreateView");

        // Inflating with a null parent means the root's layout_* attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_security, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        updataDeviceNum();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv_camera_list.setLayoutManager(linearLayoutManager);

        rcv_camera_list.setAdapter(cameraAdapter);
    }

    /***
     * 初始化控件
     *
     * @param view
     */
    private void initLayout(View view) {
        Log.i("cam", "initLayout()");
        ll_diy_mode = (LinearLayout) view.findViewById(R.id.ll_diy_mode);
        ll_go_out_mode = (LinearLayout) view.findViewById(R.id.ll_go_out_mode);
        ll_in_home_mode = (LinearLayout) view.findViewById(R.id.ll_in_home_mode);
        ll_disarm_mode = (LinearLayout) view.findViewById(R.id.ll_disarm_mode);
        rl_check_record = (RelativeLayout) view.findViewById(R.id.rl_check_record);
        lv_security_list = (ListView) view.findViewById(R.id.lv_security_list);

        rcv_camera_list = (RecyclerView) view.findViewById(R.id.rcv_camera_list);//动态生成设备

        tv_device_num = (TextView) view.findViewById(R.id.tv_device_num);
        tv_started = (TextView) view.findViewById(R.id.tv_started);
        iv_animation = (ImageView) view.findViewById(R.id.iv_animation);

        ll_diy_mode.setOnClickListener(listener);
        ll_go_out_mode.setOnClickListener(listener);
        ll_in_home_mode.setOnClickListener(listener);
        ll_disarm_mode.setOnClickListener(listener);
        rl_check_record.setOnClickListener(listener);
        initView();
        securityAdapter = new SecurityAdapter(context, cacheSecurityList);
        lv_security_list.setAdapter(securityAdapter);
        securityAdapter.setSecurityClickListener(new SecurityAdapter.SecurityClickListener() {
            @Override
            public void onClickIcon(Device security) {
                Log.i(TAG, "点击了" + security.toString());
                Intent intent = new Intent(getActivity(), RecordActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("mac", security.getDev_mac());
                getActivity().startActivity(intent);
                DeviceControlUtils.updateAlertTime(security.getDev_mac(), security.getAlert_time());
                updateView(security);
            }

            @Override
            public void onClickSwitch(Device security) {
                ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
                ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
                ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
                ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

                ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
                ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
                ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
                ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);

            }
        });
        Log.i("CamearLog", rcv_camera_list.toString());
    }

    /**
     * 初始化报警记录的图标样式
     */
    public void initView() {
        if (rl_check_record == null) {
            return;
        }
        if (DeviceControlUtils.checkAllAlert()) {
            rl_check_record.getChildAt(0).setBackgroundResource(R.drawable.security_alarm_on);
            ((TextView) rl_check_record.getChildAt(1)).setTextColor(Color.parseColor("#e15151"));
            if (alertListener != null) {
                alertListener.alert(true);
            }
        } else {
            rl_check_record.getChildAt(0).setBackgroundResource(R.drawable.security_alarm_off);
            ((TextView) rl_check_record.getChildAt(1)).setTextColor(Color.parseColor("#ccFFFFFF"));
            if (alertListener != null) {
                alertListener.alert(false);
            }
        }
    }

    /**
     * 更新界面
     *
     * @param security
     */
    public void updateView(Device security) {


        if (cacheSecurityList == null)
            return;
        if (lv_security_list == null)
            return;
        // Every index with a matching mac is visited, so duplicate macs in the list each get their
        // row updated.
        for (int i = 0; i < cacheSecurityList.size(); i++) {
            if (cacheSecurityList.get(i).getDev_mac().equals(security.getDev_mac())) {
                // Converts the adapter index to a child index of the ListView. Example: device at
                // index 7 with first visible position 5 maps to child 2; an index outside the
                // visible range gives a null child from getChildAt and is skipped.
                int visiblePosition = lv_security_list.getFirstVisiblePosition();
                if (lv_security_list.getChildAt(i - visiblePosition) == null)
                    continue;
                SecurityAdapter.ViewHolder holder = (SecurityAdapter.ViewHolder) lv_security_list.getChildAt(i - visiblePosition).getTag();
                // Only "00" selects switch_close; "01" and any other value select switch_open.
                if (security.getSta().equals("00")) {
                    holder.iv_switch.setBackgroundResource(R.drawable.switch_close);
                } else if (security.getSta().equals("01")) {
                    holder.iv_switch.setBackgroundResource(R.drawable.switch_open);
                } else {
                    holder.iv_switch.setBackgroundResource(R.drawable.switch_open);
                }
            }
        }
        // Redraws the whole list as well, which also covers rows skipped above because they were
        // off screen.
        if (securityAdapter != null)
            securityAdapter.notifyDataSetChanged();

        if (rl_check_record == null) {
            return;
        }
        if (DeviceControlUtils.checkAllAlert()) {
            rl_check_record.getChildAt(0).setBackgroundResource(R.drawable.security_alarm_on);
            ((TextView) rl_check_record.getChildAt(1)).setTextColor(Color.parseColor("#e15151"));
            if (alertListener != null) {
                alertListener.alert(true);
            }
        } else {
            rl_check_record.getChildAt(0).setBackgroundResource(R.drawable.security_alarm_off);
            ((TextView) rl_check_record.getChildAt(1)).setTextColor(Color.parseColor("#ccFFFFFF"));
            if (alertListener != null) {
                alertListener.alert(false);
            }
        }

    }

    /**
     * 更新列表界面
     */
    public void updateSecurityList() {
        if (securityAdapter != null)
            securityAdapter.notifyDataSetChanged();
    }

    /**
     * 监听点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_diy_mode:
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_on);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);

                    // With no devices the button is still highlighted, but no thread, wait
                    // animation or timeout is started.
                    if (cacheSecurityList.size() == 0)
                        return;
                    changeMode(1);
                    break;

                case R.id.ll_go_out_mode:
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_on);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    if (cacheSecurityList.size() == 0)
                        return;
                    changeMode(2);
                    break;
                case R.id.ll_in_home_mode:
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_on);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    if (cacheSecurityList.size() == 0)
                        return;
                    changeMode(3);
                    break;

                case R.id.ll_disarm_mode:
                    ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
                    ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
                    ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
                    ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_on);

                    ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(ContextCompat.getColor(context, R.color.device_blue));

                    if (cacheSecurityList.size() == 0)
                        return;
                    changeMode(4);
                    break;

                // Opens RecordActivity with type 2 and no mac, records the current alert time of
                // every cached device, then repaints the alarm icon through initView.
                case R.id.rl_check_record:
                    Intent intent = new Intent(getActivity(), RecordActivity.class);
                    intent.putExtra("type", 2);
                    getActivity().startActivity(intent);
                    for (int i = 0; i < cacheSecurityList.size(); i++) {
                        Device device = cacheSecurityList.get(i);
                        DeviceControlUtils.updateAlertTime(device.getDev_mac(), device.getAlert_time());
                    }

                    initView();
                    break;
            }
        }
    };

    /**
     * 切换模式时
     *
     * @param mode
     */
    public void changeMode(int mode) {
        num = 0;
        count = 0;

        // Any exception from the wait animation is printed and ignored, so the commands are still
        // sent.
        try {
            startWaitAnimation();//开始等待动画
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before the thread starts so replies arriving during the send loop are already
        // tallied by securityReceiver.
        changingMode = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cacheSecurityList.size(); i++) {
                    Device security = cacheSecurityList.get(i);
                    String sta = "";
                    switch (mode) {
                        case 1:
                            // Device types containing "AQ" are always sent "01"; every other type
                            // takes the mode's own stored value from getA1 through getA4.
                            if (security.getType().contains("AQ"))
                                sta = "01";
                            else
                                sta = security.getA1();
                            break;
                        case 2:
                            if (security.getType().contains("AQ"))
                                sta = "01";
                            else
                                sta = security.getA2();
                            break;
                        case 3:
                            if (security.getType().contains("AQ"))
                                sta = "01";
                            else
                                sta = security.getA3();
                            break;
                        case 4:
                            if (security.getType().contains("AQ"))
                                sta = "01";
                            else
                                sta = security.getA4();
                            break;
                        default:
                            break;
                    }
                    String data = null;
                    // Types containing "ZB_" use getModel, which also takes the device port; all
                    // others use getRFModel with only mac and sta.
                    if (security.getType().contains("ZB_"))
                        data = DeviceControlUtils.getModel(security.getDev_mac(), security.getDev_port(), sta);
                    else
                        data = DeviceControlUtils.getRFModel(security.getDev_mac(), sta);

                    SocketOperations.setDevSta(data);
                    try {
                        // Pauses 300 ms after every send, the last one included. Example: 5
                        // devices keep the loop running for about 1.5 s before the timeout is
                        // posted.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posted from the worker thread but handled on the looper finishHandler was
                // created on; securityReceiver removes it when every device has replied in time,
                // so handleMessage there is the timeout path.
                finishHandler.sendEmptyMessageDelayed(1, 20 * 1000);
            }
        }).start();

    }//异步发送数据



    /**
     * 注册广播
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.smarthome.refresh.contants");
        filter.addAction("com.example.smarthome.GET_FRIENDS_STATE");
        filter.addAction("com.example.smarthome.LOCAL_DEVICE_SEARCH_END");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.example.smarthome.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.example.smarthome.RET_GET_REMOTE_DEFENCE");
        filter.addAction("com.example.smarthome.SETTING_WIFI_SUCCESS");
        filter.addAction("com.example.smarthome.DIAPPEAR_ADD");
        filter.addAction("com.example.smarthome.ADD_CONTACT_SUCCESS");
        filter.addAction("com.example.smarthome.DELETE_DEVICE_ALL");
        context.registerReceiver(mReceiver, filter);

        IntentFilter doorbellFilter = new IntentFilter();
        doorbellFilter.addAction("com.example.smarthome.RET_GET_BIND_ALARM_ID");
        doorbellFilter.addAction("com.example.smarthome.RET_SET_BIND_ALARM_ID");
        doorbellFilter.addAction("com.example.smarthome.ACK_RET_SET_BIND_ALARM_ID");
        doorbellFilter.addAction("com.example.smarthome.ACK_RET_GET_BIND_ALARM_ID");
        context.registerReceiver(mDoorbellReceiver, doorbellFilter);

        // Set between the two registration styles; onDestroy always calls
        // BroadcastUtils.unregisterReceiver, whatever this flag says.
        isRegFilter = true;

        IntentFilter filter1 = new IntentFilter(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        filter1.addAction(ConstantUtils.ACTION_NAME.UPDATE_CAMERA_LIST);
        BroadcastUtils.registerReceiver(securityReceiver, filter1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            context.unregisterReceiver(mReceiver);
            context.unregisterReceiver(mDoorbellReceiver);
        }
        BroadcastUtils.unregisterReceiver(securityReceiver);
        refreashSta.removeMessages(1);
        finishHandler.removeMessages(1);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i("CamearLog", "onPause");
        MainThread.setOpenThread(false);
        isActive = false;
    }
    @Override
    public void onResume(){
        Log.i("CamearLog", "onResume");
        super.onResume();
        isActive = true;
    }
    /**
     * True between onResume and onPause.
     */
    private boolean isActive;
    @Override
    public void onStart() {
        super.onStart();
        Log.i("CamearLog", "onStart");

    }

    /**
     * BroadcastReceiver 处理各种通知
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Asks FList to refresh online and mode state, then redraws the camera strip with
                // whatever state is present now.
                if (intent.getAction().equals("com.example.smarthome.refresh.contants")) {
                    Log.i("abc", "Constants.Action.REFRESH_CONTANTS");
                    FList fList = FList.getInstance();
                    fList.updateOnlineState();
                    fList.getModeState();
                    if (cameraAdapter != null)
                        cameraAdapter.notifyDataSetChanged();
                } else if (intent.getAction().equals("com.example.smarthome.GET_FRIENDS_STATE")) {
                    //在线状态改变
                    Log.i("abc", "Constants.Action.GET_FRIENDS_STATE");
                    if (cameraAdapter != null)
                        cameraAdapter.notifyDataSetChanged();
                } else if (intent.getAction().equals("com.example.smarthome.LOCAL_DEVICE_SEARCH_END")) {
                    Log.i("new log", "Constants.Action.LOCAL_DEVICE_SEARCH_END");
                    List<LocalDevice> localDevices = FList.getInstance().getLocalDevices();
                    Log.i("new log", "" + localDevices.size());
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.i("abc", "Constants.Action.ACTION_NETWORK_CHANGE");
                    //获取手机的连接服务管理器，这里是连接管理器类
                    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    // No active network reports network_error alone; an active but unconnected
                    // network adds its type name to the message.
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null) {
                        if (!info.isConnected()) {
                            T.showShort(getActivity(), getString(R.string.network_error) + " "
                                    + info.getTypeName());
                        }
                    } else {
                        T.showShort(getActivity(), R.string.network_error);
                    }
                } else if (intent.getAction().equals(
                        "com.example.smarthome.ACK_RET_CHECK_PASSWORD")) { // 错误密码返回
                    Log.i("abc", "Constants.P2P.ACK_RET_CHECK_PASSWORD");
                    if (isActive)
                        return;
                } else if (intent.getAction().equals("com.example.smarthome.RET_GET_REMOTE_DEFENCE")) {
                    Log.i("abc", "Constants.P2P.RET_GET_REMOTE_DEFENCE");
                    // Missing extras give state -1 and a null contactId; state 4 reports net_error
                    // and state 3 reports password_error, but only for a contact whose
                    // isClickGetDefenceState is set.
                    int state = intent.getIntExtra("state", -1);
                    String contactId = intent.getStringExtra("contactId");
                    Contact contact = FList.getInstance().isContact(contactId);
                    if (state == 4) {
                        if (contact != null) {
                            if (contact.isClickGetDefenceState) {
                                T.showShort(getActivity(), R.string.net_error);
                            }
                        }
                    } else if (state == 3) {
                        if (contact != null) {
                            if (contact.isClickGetDefenceState) {
                                T.showShort(getActivity(), R.string.password_error);
                            }
                        }
                    }
                    // The flag is cleared after any state, so later results for the same contact
                    // report nothing until it is set again.
                    if (contact != null) {
                        if (contact.isClickGetDefenceState) {
                            FList.getInstance().setIsClickGetDefenceState(contactId, false);
                        }
                    }
                    if (cameraAdapter != null)
                        cameraAdapter.notifyDataSetChanged();

                } else if (intent.getAction().equals("com.example.smarthome.SETTING_WIFI_SUCCESS")) {
                    Log.i("abc", "Constants.Action.SETTING_WIFI_SUCCESS");
                    FList fList = FList.getInstance();
                    fList.updateOnlineState();
                    fList.getModeState();
                } else if (intent.getAction().equals("com.example.smarthome.DIAPPEAR_ADD")) {
                    Log.i("abc", "Constants.Action.DIAPPEAR_ADD");
                } else if (intent.getAction().equals("com.example.smarthome.ADD_CONTACT_SUCCESS")) {
                    Log.i("abc", "Constants.Action.ADD_CONTACT_SUCCESS");
                } else if (intent.getAction().equals("com.example.smarthome.DELETE_DEVICE_ALL")) {
                    Log.i("abc", "Constants.Action.DELETE_DEVICE_ALL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Handler refreashSta = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; only that branch schedules the next poll.
            if (msg.what == 1) {
                Log.i("new log", "refreash camear Sta");
                FList fList = FList.getInstance();
                if (fList != null) {
                    fList.updateOnlineState();
                    fList.getModeState();
                }
                // Self-rescheduling 10 s poll of camera online and mode state. It is started when
                // the fragment becomes visible and stopped there when hidden, or in onDestroy.
                refreashSta.sendEmptyMessageDelayed(1, 10 * 1000);
            }
        }
    };

    /**
     * 处理门铃界面的通知
     */
    BroadcastReceiver mDoorbellReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.example.smarthome.RET_GET_BIND_ALARM_ID")) {
                String[] data = intent.getStringArrayExtra("data");
                String srcID = intent.getStringExtra("srcID");
                // A missing max_count defaults to 0, so any data array then takes the limit
                // branch. Example: with max_count 5, five ids take the limit branch and four go to
                // the adapter.
                int max_count = intent.getIntExtra("max_count", 0);
                if (data.length >= max_count) {
                    // The limit message is shown once per srcID; the flag stored in
                    // SharedPreferences suppresses it afterwards.
                    boolean isDoorBellToast = SharedPreferencesManager.getInstance().getIsDoorBellToast(context, srcID);
                    if (!isDoorBellToast) {
                        T.show(context, R.string.alarm_push_limit, 2000);
                        SharedPreferencesManager.getInstance().putIsDoorBellToast(srcID, true, context);
                    }
                } else {
                    cameraAdapter.setBindAlarmId(srcID, data);
                }
            } else if (intent.getAction().equals("com.example.smarthome.RET_SET_BIND_ALARM_ID")) {
                int result = intent.getIntExtra("result", -1);
                String srcID = intent.getStringExtra("srcID");
                // Only result 0 marks the set as successful in the adapter; other results leave
                // the adapter unchanged.
                if (result == 0) {
                    cameraAdapter.setBindAlarmIdSuccess(srcID);
                }
            } else if (intent.getAction().equals("com.example.smarthome.ACK_RET_SET_BIND_ALARM_ID")) {
                int result = intent.getIntExtra("result", -1);
                String srcID = intent.getStringExtra("srcID");
                // On result 9998 the set request is re-issued through the adapter for the same
                // srcID.
                if (result == 9999) {

                } else if (result == 9998) {
                    Log.e("my", "net error resend:set alarm bind id");
                    cameraAdapter.setBindAlarmId(srcID);
                }
            } else if (intent.getAction().equals("com.example.smarthome.ACK_RET_GET_BIND_ALARM_ID")) {
                int result = intent.getIntExtra("result", -1);
                String srcID = intent.getStringExtra("srcID");
                // On result 9998 the get request is re-issued for the same srcID.
                if (result == 9999) {

                } else if (result == 9998) {
                    cameraAdapter.getBindAlarmId(srcID);
                }
            }
        }
    };
    /***
     * 刷新设备状态，和消息
     */
    private BroadcastReceiver securityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantUtils.ACTION_NAME.UPDATE_CAMERA_LIST)) {
                if (cameraAdapter != null) {
                    Log.i("CamearLog", "UPDATE_CAMERA_LIST" + MyApplication.getInstance().getCameraList().size());
                    cameraAdapter.notifyDataSetChanged();
                }
            } else {

                Log.i("SecurityLog", "securityReceiver ");
                String dev_id = intent.getStringExtra("dev_id");
                String sta = intent.getStringExtra("sta");
                String port = intent.getStringExtra("port");
                Log.i("SecurityLog", "updateView " + dev_id);
                Map<String, Device> securityMap = MyApplication.getInstance().getSecurityMap();
                // Pushes for ids not in MyApplication's security map are ignored entirely,
                // including for the reply tally.
                if (securityMap.containsKey(dev_id)) {
                    Device security = securityMap.get(dev_id);
                    Log.i("SecurityLog", "updateView");
                    // Only replies on port "01" are tallied, and each such push adds one to count,
                    // so a repeated push from one device counts again toward the list size.
                    if (changingMode && port.equals("01")) {
                        if (sta.equals("01"))
                            num += 1;
                        count++;
                        // When count reaches the list size the result animation shows num, the
                        // tally resets and the pending timeout is cancelled. Example: 4 devices
                        // with only 3 replies leave count at 3, and finishHandler ends the change
                        // after 20 s.
                        if (count == cacheSecurityList.size()) {
                            startFinishAnimation(num);
                            num = 0;
                            count = 0;
                            changingMode = false;
                            Log.i("SecurityTest", "removeMessages");
                            finishHandler.removeMessages(1);
                        }
                    }
                    // Every known device push refreshes its row and the alarm icon, whether or not
                    // a mode change is running.
                    updateView(security);

                }


            }
        }
    };

    /**
     * Hides the started-count views and starts the waitting animation on iv_animation; it resets
     * count and num again, so it can also be called on its own.
     */
    public void startWaitAnimation() {
        count = 0;
        num = 0;
        tv_device_num.setVisibility(View.GONE);
        tv_started.setVisibility(View.GONE);
        iv_animation.setBackgroundResource(R.drawable.waiting1);
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.waitting);
        iv_animation.startAnimation(anim);
    }

    /**
     * The finish drawable must be a frame animation, since its background is cast to
     * AnimationDrawable; clearAnimation first stops the wait animation.
     */
    public void startFinishAnimation(int num) {
        if (!isVisible)
            return;
        iv_animation.clearAnimation();
        try {
            iv_animation.setBackgroundResource(R.drawable.finish);
        } catch (Exception e) {
            e.printStackTrace();
        }
        animationDrawable = (AnimationDrawable) iv_animation.getBackground();
        animationDrawable.start();
        // Shows num next to tv_started, each with its own entry animation.
        tv_device_num.setText(num + "");
        tv_device_num.setVisibility(View.VISIBLE);
        tv_started.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.finish_num);
        tv_device_num.startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.finish_text);
        tv_started.startAnimation(anim2);
    }

    public static final int ANIMATION_END = 2;
    public static final int ACCOUNT_NO_EXIST = 3;
    /**
     * Timeout path for a mode change: instead of using the reply tally, it recounts started
     * devices from the cached list and shows that number.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.i("SecurityTest", "finishHandler");


            // count is reset before the null check, so an early return still leaves the tally
            // cleared.
            count = 0;
            if (cacheSecurityList == null || tv_device_num == null)
                return;
            for (int i = 0; i < cacheSecurityList.size(); i++) {
                // Cached "AQ" devices at "00" are rewritten to "01" before counting. Example: [AQ
                // 00, X 01, Y 00] becomes [AQ 01, X 01, Y 00] and the animation shows 2.
                if (cacheSecurityList.get(i).getType().contains("AQ") && cacheSecurityList.get(i).getSta().equals("00")) {
                    cacheSecurityList.get(i).setSta("01");
                }
                if (cacheSecurityList.get(i).getSta().equals("01"))
                    count++;
            }
            startFinishAnimation(count);
            num = 0;
            count = 0;
            // Ends the mode change, so replies arriving later are no longer tallied.
            changingMode = false;
        }

    };

    /**
     * 根据设备状态更新已启动设备数目
     */
    public void updataDeviceNum() {
        count = 0;

        if (cacheSecurityList == null || tv_device_num == null)
            return;
        for (int i = 0; i < cacheSecurityList.size(); i++) {
            if (cacheSecurityList.get(i).getType().contains("AQ") && cacheSecurityList.get(i).getSta().equals("00")) {
                cacheSecurityList.get(i).setSta("01");
            }

            if (cacheSecurityList.get(i).getSta().equals("01"))
                count++;
        }
        tv_device_num.setVisibility(View.VISIBLE);
        tv_device_num.setText(count + "");
        ll_diy_mode.getChildAt(0).setBackgroundResource(R.drawable.diy_mode_off);
        ll_go_out_mode.getChildAt(0).setBackgroundResource(R.drawable.go_out_mode_off);
        ll_in_home_mode.getChildAt(0).setBackgroundResource(R.drawable.in_home_mode_off);
        ll_disarm_mode.getChildAt(0).setBackgroundResource(R.drawable.disarm_mode_off);

        ((TextView) ll_diy_mode.getChildAt(1)).setTextColor(Color.WHITE);
        ((TextView) ll_go_out_mode.getChildAt(1)).setTextColor(Color.WHITE);
        ((TextView) ll_in_home_mode.getChildAt(1)).setTextColor(Color.WHITE);
        ((TextView) ll_disarm_mode.getChildAt(1)).setTextColor(Color.WHITE);
    }
    @Override
    public void onDestroyView(){
        // View fields are not cleared here, so their null checks elsewhere only guard the time
        // before the first onViewCreated.
        super.onDestroyView();
        Log.i("CamearLog", "onDestroyView");
    }

    /**
     * 设置报警监听器
     *
     * @param alertListener
     */
    public void setAlertListener(AlertListener alertListener) {
        this.alertListener = alertListener;
    }

    /**
     * 报警接口
     */
    public interface AlertListener {
        void alert(boolean isAlert);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (securityAdapter != null) {
                securityAdapter.notifyDataSetChanged();
            }
            updataDeviceNum();
            if (cameraAdapter != null){
                Log.i("CamearLog", "" + MyApplication.getInstance().getCameraList().size());
                cameraAdapter.notifyDataSetChanged();
            }
            // Runs the first poll at once; it then repeats every 10 s until the page is hidden or
            // destroyed.
            refreashSta.sendEmptyMessage(1);
        } else {
            // A hidden page skips the finish animation for any mode change still running, and
            // clearing iv_animation stops the wait animation.
            isVisible = false;
            if (iv_animation != null)
                iv_animation.clearAnimation();
            // The hide path stops the poll; onDestroy also removes it.
            refreashSta.removeMessages(1);

        }
    }
}
