package com.example.smarthome.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.socket.NettyClient;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.device.fragment.DeviceFragment;
import com.example.smarthome.device.fragment.SecurityFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home: connects the cloud link, which signs in and loads the gateway's data, and shows the
 * device and security tabs. It receives the sign-in and data broadcasts that no other screen
 * does, and gives each top-level screen its entry.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/** Last sign of life of the cloud link: its connect time or the last "pong". */
	public static long lastClickTime;

	private TextView tv_title, tv_warning;
	private TabLayout tab_title;
	private DeviceFragment deviceFragment;
	private SecurityFragment securityFragment;
	private String headimgurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent intent = getIntent();
		if (intent.getStringExtra("unionid") != null) {
			MyApplication.getInstance().setUnionid(intent.getStringExtra("unionid"));
		}
		headimgurl = intent.getStringExtra("headimgurl");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_warning = (TextView) findViewById(R.id.tv_warning);
		tab_title = (TabLayout) findViewById(R.id.tab_title);
		ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);

		deviceFragment = DeviceFragment.newInstance(DeviceFragment.TYPE_HOME);
		securityFragment = new SecurityFragment();
		securityFragment.setAlertListener(new SecurityFragment.AlertListener() {
			@Override
			public void alert(boolean isAlert) {
				TabLayout.Tab tab = tab_title.getTabAt(1);
				if (tab != null) {
					tab.setText(isAlert ? R.string.security_alert : R.string.security);
				}
			}
		});
		List<Fragment> fragmentList = new ArrayList<>();
		fragmentList.add(deviceFragment);
		fragmentList.add(securityFragment);
		List<String> titleList = new ArrayList<>();
		titleList.add(getString(R.string.device));
		titleList.add(getString(R.string.security));
		view_pager.setAdapter(new ListFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
		tab_title.setupWithViewPager(view_pager);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtils.ACTION_NAME.BACK_TO_SCAN);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_AFTER_LOGIN);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_WARNING);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_TYPE_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST);
		filter.addAction(ConstantUtils.ACTION_NAME.UPDATE_DEV_STA);
		BroadcastUtils.registerReceiver(receiver, filter);

		NettyClient.getInstance().connect();
	}

	@Override
	public void onClick(View v) {
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConstantUtils.ACTION_NAME.BACK_TO_SCAN.equals(action)) {
				// No gateway yet: the user claims one first, and ScanActivity opens a new home.
				Intent scan = new Intent(MainActivity.this, ScanActivity.class);
				scan.putExtra("headimgurl", headimgurl);
				startActivity(scan);
				finish();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_AFTER_LOGIN.equals(action)) {
				tv_title.setText(intent.getStringExtra("gw_name"));
			} else if (ConstantUtils.ACTION_NAME.UPDATE_WARNING.equals(action)) {
				tv_warning.setVisibility(MyApplication.getInstance().isGwOnline() ? View.GONE : View.VISIBLE);
			} else if (ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST.equals(action)) {
				deviceFragment.updateRoomList();
				deviceFragment.updateTypeList();
				securityFragment.updateSecurityList();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_TYPE_LIST.equals(action)) {
				deviceFragment.updateTypeList();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST.equals(action)) {
				deviceFragment.updateRoomList();
			} else if (ConstantUtils.ACTION_NAME.UPDATE_DEV_STA.equals(action)) {
				deviceFragment.notifyDataSetChanged();
				securityFragment.updateSecurityList();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregisterReceiver(receiver);
		NettyClient.getInstance().stop();
	}
}
