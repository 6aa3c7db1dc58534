/*
 * Lets the user pick one music-box action as a scene behavior and hands it back to the calling
 * screen as a filled-in JSON command. The action can be a transport control, play mode, volume,
 * audio source or a specific song. onCreate reads the box MAC, the box name and any saved command
 * from the intent, builds four song-list tabs, registers for list broadcasts and asks the box for
 * its music list through SocketOperations. Every control tap and song tap writes the shared type,
 * sta and note fields, then calls updataLayout, which resets all widgets through initLayout and
 * highlights the one that matches. Pressing OK puts those fields into the command template and
 * returns it with setResult.
 */
package com.example.smarthome.scene.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.music.entity.Music;
import com.example.smarthome.music.fragment.MusicListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the song-click listener for all four list fragments, so tapping a song goes through
 * onClick to setMusic.
 */
public class MusicBehaviorActivity extends BaseActivity implements
		MusicListFragment.OnMusicClickListener {
	/**
	 * Template whose bracketed placeholders are filled with plain String.replace when OK is
	 * pressed; note and dev_mc go through SocketOperations.escapeJson first, while mac, type and
	 * sta are inserted as they are.
	 */
	private final String cmd = "{\"mac\":\"[mac]\",\"port\":\"MUSIC\",\"sta\":\"[sta]\",\"type\":\"[type]\",\"dev_mc\":\"[dev_mc]\",\"note\":\"[note]\", \"pic\":\"\"}";

	private TextView tv_title;
	private ImageView btn_back;
	private ImageView btn_ok;

	/** 播放模式 */
	private LinearLayout ll_playmode;
	private ImageView iv_previous;
	private ImageView iv_play;
	private ImageView iv_pause;
	private ImageView iv_next;
	/** 播放模式标识 */
	private int playmode = 0;

	/** 音量展示界面 */
	private ImageView iv_vol_add;
	private ImageView iv_vol_sub;
	private ImageView iv_music_vol;
	private SeekBar sb_music_vol;
	private RelativeLayout rl_vol_tips;
	private TextView tv_music_vol;
	/**
	 * Number of delayed dismiss messages still pending for the volume tip; the tip hides only when
	 * this count drops back to zero.
	 */
	private int count = 0;
	/**
	 * True only between the start and the end of a user drag, so setProgress calls made by
	 * updataLayout never show the volume tip.
	 */
	private boolean touching = false;

	/** 更多界面 */
	private LinearLayout ll_more;
	private ImageView iv_more;
	private ImageView more_bg;
	private TextView tv_blue;
	private TextView tv_aux;
	private TextView tv_dlna;

	/** 动画 */
	private Animation animation_show;
	private Animation animation_hide;
	/** 标识动画是否正常执行 **/
	private boolean showing = false;

	/** 音乐列表界面 */
	private TabLayout tab_title;
	private ViewPager vp_music_list;
	private MusicListFragment localFragment;
	private MusicListFragment usbFragment;
	private MusicListFragment sdFragment;
	private MusicListFragment favoriteFragment;
	private ListFragmentPagerAdapter adapter;
	private List<Fragment> fragmentList;
	private ArrayList<Music> localList;
	private ArrayList<Music> usbList;
	private ArrayList<Music> sdList;
	private ArrayList<Music> favoriteList;

	/** 自定义组件所需字段 */
	private String xh;
	/**
	 * Returned unchanged in the result intent together with xh.
	 */
	private int operation;
	private String music_mac;// 音乐盒的MAC地址
	private String box_name;// 音乐盒的名称
	/**
	 * type, sta and note hold the current selection; they start from the saved command or "" and
	 * each control tap overwrites all three, so only the last tap before OK is returned.
	 */
	private String type;
	private String sta;
	private String note;

	/**
	 * Shown in onCreate and dismissed only when a list broadcast carrying this box's MAC arrives.
	 */
	private ProgressDialog pDialog;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_behavior);
		context = this;

		findViewById();
		setListener();

		// The local cmd read below is the previously saved behavior, separate from the template
		// field of the same name.
		Intent intent = getIntent();
		xh = intent.getStringExtra("xh");
		operation = intent.getIntExtra("operation", 0);
		music_mac = intent.getStringExtra("mac");
		box_name = intent.getStringExtra("mc");
		String cmd = intent.getStringExtra("cmd");
		Log.i("new log", "cmd == " + cmd);

		if (box_name != null) {
			tv_title.setText(box_name);
		}
		if (cmd != null) {
			type = JsonUtils.jsonStringToString(cmd, "type");
			sta = JsonUtils.jsonStringToString(cmd, "sta");
			note = JsonUtils.jsonStringToString(cmd, "note");
		}
		// Empty strings stand for nothing selected; the OK handler and updataLayout call equals on
		// these fields, so they must not stay null.
		if (type == null)
			type = "";
		if (sta == null)
			sta = "";
		if (note == null)
			note = "";

		// These same list objects are given to the fragments, later cleared and refilled in place
		// by initList, passed to updateList and searched by findMusic.
		usbList = new ArrayList<Music>();
		localList = new ArrayList<Music>();
		sdList = new ArrayList<Music>();
		favoriteList = new ArrayList<Music>();
		fragmentList = new ArrayList<Fragment>();

		localFragment = MusicListFragment.newInstance(localList, music_mac);
		usbFragment = MusicListFragment.newInstance(usbList, music_mac);
		sdFragment = MusicListFragment.newInstance(sdList, music_mac);
		favoriteFragment = MusicListFragment.newInstance(favoriteList,
				music_mac);

		// Page order is Local, SD, USB, Favorite and must match titleList below, because the
		// adapter pairs fragments with titles by index.
		fragmentList.add(localFragment);
		fragmentList.add(sdFragment);
		fragmentList.add(usbFragment);
		fragmentList.add(favoriteFragment);
		List<String> titleList = new ArrayList<String>();
		titleList.add(getString(R.string.local));
		titleList.add("SD");
		titleList.add("USB");
		titleList.add(getString(R.string.collection));
		tab_title.setTabMode(TabLayout.MODE_FIXED);
		tab_title.addTab(tab_title.newTab().setText(titleList.get(0)));
		tab_title.addTab(tab_title.newTab().setText(titleList.get(1)));
		tab_title.addTab(tab_title.newTab().setText(titleList.get(2)));
		tab_title.addTab(tab_title.newTab().setText(titleList.get(3)));

		adapter = new ListFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList, titleList);
		vp_music_list.setAdapter(adapter);
		tab_title.setupWithViewPager(vp_music_list);

		localFragment.setOnMusicClickListener(this);
		usbFragment.setOnMusicClickListener(this);
		sdFragment.setOnMusicClickListener(this);
		favoriteFragment.setOnMusicClickListener(this);

		// Registered before the list request is sent so the reply broadcast has a receiver; it is
		// unregistered in onDestroy.
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.UPDATE_MUSIC_LIST);
		// 注册广播执行动作
		BroadcastUtils.registerReceiver(myBroadcastReceiver,
				intentToReceiveFilter);

		pDialog = new ProgressDialog(context);
		pDialog.setTitle("加载中");
		pDialog.setMessage("正在加载音乐列表，请稍候...");
		pDialog.show();
		// The selection from the saved command is not drawn here; the first updataLayout call
		// comes when the list broadcast arrives, and by then findMusic can locate a saved song in
		// the filled lists.
		SocketOperations.getMusicList(music_mac);
	}

	/**
	 * Binds every widget and loads the two panel animations; it must run before setListener, which
	 * uses these fields.
	 */
	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok = (ImageView) findViewById(R.id.btn_ok);

		tab_title = (TabLayout) findViewById(R.id.tab_title);
		ll_playmode = (LinearLayout) findViewById(R.id.ll_playmode);
		vp_music_list = (ViewPager) findViewById(R.id.vp_music_list);

		sb_music_vol = (SeekBar) findViewById(R.id.sb_music_vol);
		rl_vol_tips = (RelativeLayout) findViewById(R.id.rl_vol_tips);
		tv_music_vol = (TextView) findViewById(R.id.tv_music_vol);

		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		iv_more = (ImageView) findViewById(R.id.iv_more);

		tv_blue = (TextView) findViewById(R.id.tv_blue);
		tv_aux = (TextView) findViewById(R.id.tv_aux);
		tv_dlna = (TextView) findViewById(R.id.tv_dlna);

		iv_previous = (ImageView) findViewById(R.id.iv_previous);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		iv_next = (ImageView) findViewById(R.id.iv_next);

		iv_vol_add = (ImageView) findViewById(R.id.iv_vol_add);
		iv_vol_sub = (ImageView) findViewById(R.id.iv_vol_sub);
		iv_music_vol = (ImageView) findViewById(R.id.iv_music_vol);

		animation_show = AnimationUtils.loadAnimation(context,
				R.anim.music_more_show);
		animation_hide = AnimationUtils.loadAnimation(context,
				R.anim.music_more_hide);
	}

	/**
	 * Attaches the shared click listener to all controls, plus the seek bar handler and the
	 * end-of-animation handlers for the more panel.
	 */
	private void setListener() {
		btn_back.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);

		ll_playmode.setOnClickListener(listener);
		iv_more.setOnClickListener(listener);

		tv_blue.setOnClickListener(listener);
		tv_aux.setOnClickListener(listener);
		tv_dlna.setOnClickListener(listener);

		iv_previous.setOnClickListener(listener);
		iv_play.setOnClickListener(listener);
		iv_pause.setOnClickListener(listener);
		iv_next.setOnClickListener(listener);

		iv_vol_add.setOnClickListener(listener);
		iv_vol_sub.setOnClickListener(listener);

		sb_music_vol
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					/* 停止拖动 */
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Only the final drop position becomes the behavior, as a numeric sta such
						// as "35"; updataLayout then parses it back into the seek bar.
						type = "volume";
						sta = seekBar.getProgress() + "";
						note = "";
						touching = false;
						updataLayout();
					}

					/* 开始拖动 */
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						touching = true;

					}

					/* 拖动中 */
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (touching) {
							tv_music_vol.setText("" + progress);
							if (rl_vol_tips.getVisibility() == View.GONE)
								rl_vol_tips.setVisibility(View.VISIBLE);
							// Each progress step queues its own dismiss message 1500 ms later and
							// increments count; three steps give a count of 3, so the tip hides
							// only when the third message arrives, 1500 ms after the last step.
							count++;
							tipsDismissHandler
									.sendEmptyMessageDelayed(0, 1500);
						}
					}
				});

		animation_show.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("new log", "onAnimationStart show");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showing = false;
			}
		});

		animation_hide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("new log", "onAnimationStart hide");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showing = false;
				// The panel stays VISIBLE during the hide animation and is set GONE only when the
				// animation ends, and the iv_more toggle checks this visibility on its next tap.
				ll_more.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * One listener serves every control and switches on the view id; each branch except back, OK
	 * and more sets type, sta and note and then redraws.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				// onCreate turns a missing type or sta into "", so "" means nothing was chosen.
				if (type.equals("") || sta.equals("")) {
					toast(R.string.you_have_not_select_any_behavior);
				} else {
					String b_cmd = cmd.replace("[mac]", music_mac);
					b_cmd = b_cmd.replace("[type]", type);
					b_cmd = b_cmd.replace("[sta]", sta);
					b_cmd = b_cmd.replace("[note]", SocketOperations.escapeJson(note));
					b_cmd = b_cmd.replace("[dev_mc]", SocketOperations.escapeJson(box_name));

					// 正常设置，跳转回设备行为列表
					Intent data = new Intent();
					data.putExtra("xh", xh);
					data.putExtra("operation", operation);
					data.putExtra("cmd", b_cmd);
					// Result code 1 carries xh, operation and the finished cmd back to the calling
					// activity as extras.
					setResult(1, data);
					finish();
				}
				break;

			case R.id.ll_playmode:

				// Each tap advances the mode in a cycle: 0 to 1 (sjbf), 1 to 2 (dqxf), 2 to 3
				// (xfbf), then 3 back to 0 (sxbf); updataLayout maps the same sta values back to
				// these numbers.
				switch (playmode) {
				case 0:
					playmode = 1;
					type = "play_mode";
					sta = "sjbf";
					note = "";
					updataLayout();
					break;
				case 1:
					playmode = 2;
					type = "play_mode";
					sta = "dqxf";
					note = "";
					updataLayout();
					break;
				case 2:
					playmode = 3;
					type = "play_mode";
					sta = "xfbf";
					note = "";
					updataLayout();
					break;
				case 3:
					playmode = 0;
					type = "play_mode";
					sta = "sxbf";
					note = "";
					updataLayout();
					break;
				}
				break;

			case R.id.iv_previous:
				type = "play";
				sta = "previous";
				note = "";
				updataLayout();
				break;
			case R.id.iv_play:
				type = "play";
				sta = "play";
				note = "";
				updataLayout();
				break;
			case R.id.iv_pause:
				type = "play";
				// The pause button is stored as sta "stop", and updataLayout highlights iv_pause
				// for "stop".
				sta = "stop";
				note = "";
				updataLayout();
				break;
			case R.id.iv_next:
				type = "play";
				sta = "next";
				note = "";
				updataLayout();
				break;

			case R.id.iv_vol_add:
				type = "volume";
				sta = "+";
				note = "";
				updataLayout();
				break;
			case R.id.iv_vol_sub:
				type = "volume";
				sta = "-";
				note = "";
				updataLayout();
				break;

			case R.id.iv_more:
				// Opens the panel when it is hidden and starts the hide animation when it is
				// visible; neither branch runs while showing is true.
				if (ll_more.getVisibility() == View.GONE && !showing) {
					Log.i("new log", "animation_show");
					iv_more.setBackgroundResource(R.drawable.music_more_pressed);
					ll_more.setVisibility(View.VISIBLE);
					ll_more.setClickable(true);
					ll_more.setFocusable(true);
					ll_more.requestFocus();
					ll_more.startAnimation(animation_show);
				} else if (ll_more.getVisibility() == View.VISIBLE && !showing) {
					iv_more.setBackgroundResource(R.drawable.music_more_normal);
					Log.i("new log", "animation_hide");
					ll_more.setClickable(true);
					ll_more.setFocusable(true);
					ll_more.requestFocus();
					ll_more.startAnimation(animation_hide);
				}
				break;

			case R.id.tv_blue:
				type = "store";
				sta = "bt";
				note = "";
				updataLayout();
				break;

			case R.id.tv_aux:
				type = "store";
				sta = "aux";
				note = "";
				updataLayout();
				break;

			case R.id.tv_dlna:
				type = "store";
				sta = "dlna";
				note = "";
				updataLayout();
				break;
			}
		}
	};

	/**
	 * Handles the box's music-list reply; replies whose mac differs from this box's MAC are
	 * ignored, so they cannot change these tabs.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConstantUtils.ACTION_NAME.UPDATE_MUSIC_LIST)) {
				String data = intent.getStringExtra("data");
				String music_list = JsonUtils.jsonStringToString(data,
						"music_list");
				String mac = JsonUtils.jsonStringToString(data, "mac");
				if (mac.equals(music_mac)) {
					fragmentList = new ArrayList<Fragment>();
					// Each source key is optional, and a missing key leaves that tab's list as it
					// was; the flag given to initList for each source (0, 1, 2, 6) is passed on to
					// the Music constructor.
					String str = JsonUtils
							.jsonStringToString(music_list, "LOCAL");
					if (str != null) {
						List<Map<String, Object>> list111 = JsonUtils
								.jsonStringToList(str,
										ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD,
										"list");
						initList(list111, localList, 0);
						localFragment.updateList(localList);
					}
					str = JsonUtils.jsonStringToString(music_list, "SD");
					if (str != null) {
						List<Map<String, Object>> list111 = JsonUtils
								.jsonStringToList(str,
										ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD,
										"list");
						initList(list111, sdList, 1);
						sdFragment.updateList(sdList);
					}
					str = JsonUtils.jsonStringToString(music_list, "USB");
					if (str != null) {
						List<Map<String, Object>> list111 = JsonUtils
								.jsonStringToList(str,
										ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD,
										"list");
						initList(list111, usbList, 2);
						usbFragment.updateList(usbList);
					}
					str = JsonUtils.jsonStringToString(music_list, "FAVORITE");
					if (str != null) {
						List<Map<String, Object>> list111 = JsonUtils
								.jsonStringToList(str,
										ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD,
										"list");
						initList(list111, favoriteList, 6);
						favoriteFragment.updateList(favoriteList);
					}

					// Redraws so that the current selection, including a song taken from the saved
					// command, is highlighted against the new lists.
					updataLayout();
					pDialog.dismiss();
				}

			}
		}
	};

	/**
	 * Handles the delayed what-0 messages queued by the seek bar; each one decrements count, and
	 * the tip is hidden only when no messages remain pending.
	 */
	private Handler tipsDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				count--;
				if (count == 0) {
					rl_vol_tips.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Replaces the contents of musicList in place with one Music per map, keeping the order; an
	 * empty input leaves musicList empty.
	 */
	public void initList(List<Map<String, Object>> list, List<Music> musicList,
			int flag) {
		musicList.clear();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			Music music = new Music(map, flag);
			musicList.add(music);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so that the receiver does not outlive the
		// activity.
		BroadcastUtils.unregisterReceiver(myBroadcastReceiver);
	}

	/**
	 * A song behavior is type "play" with the song's data as sta and its name as note; because
	 * that sta is none of play, stop, previous or next, updataLayout falls through to findMusic.
	 */
	public void setMusic(Music music) {
		type = "play";
		sta = music.getData();
		note = music.getName();
		updataLayout();
	}

	public static int curSource = 0;

	/** 在每一次播放动作后，需要更新界面，以切换显示不同的图标等等 */
	public void updataLayout() {
		// Always resets first, so at most one control of each kind appears selected; for play_mode
		// it also sets playmode from sta, which matters when sta came from the saved command.
		initLayout();

		if (type.equals("play")) {
			if (sta.equals("play")) {
				iv_play.setImageResource(R.drawable.music_play_selected);
			} else if (sta.equals("stop")) {
				iv_pause.setImageResource(R.drawable.music_pause_selected);
			} else if (sta.equals("previous")) {
				iv_previous
						.setImageResource(R.drawable.music_play_previous_selected);
			} else if (sta.equals("next")) {
				iv_next.setImageResource(R.drawable.music_play_next_selected);
			} else {
				findMusic(sta);
			}
		} else if (type.equals("play_mode")) {
			if (sta.equals("sxbf")) {
				playmode = 0;
				ll_playmode.getChildAt(0).setBackgroundResource(
						R.drawable.music_play_order_selected);
				((TextView) ll_playmode.getChildAt(1))
						.setText(R.string.playmode_order);
			} else if (sta.equals("sjbf")) {
				playmode = 1;
				ll_playmode.getChildAt(0).setBackgroundResource(
						R.drawable.music_play_random_selected);
				((TextView) ll_playmode.getChildAt(1))
						.setText(R.string.playmode_random);
			} else if (sta.equals("dqxf")) {
				playmode = 2;
				ll_playmode.getChildAt(0).setBackgroundResource(
						R.drawable.music_play_single_selected);
				((TextView) ll_playmode.getChildAt(1))
						.setText(R.string.playmode_single);
			} else if (sta.equals("xfbf")) {
				playmode = 3;
				ll_playmode.getChildAt(0).setBackgroundResource(
						R.drawable.music_play_circle_selected);
				((TextView) ll_playmode.getChildAt(1))
						.setText(R.string.playmode_circle);
			}
		} else if (type.equals("volume")) {
			if (sta.equals("+")) {
				iv_vol_add.setImageResource(R.drawable.music_volume_add_selected);
			} else if (sta.equals("-")) {
				iv_vol_sub.setImageResource(R.drawable.music_volume_sub_selected);
			} else {
				// Any other sta is read as a volume level; a non-numeric value is caught and only
				// logged, and the seek bar keeps its position.
				try {
					sb_music_vol.setProgress(Integer.valueOf(sta));
					iv_music_vol.setBackgroundResource(R.drawable.music_volume_selected);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type.equals("store")) {
			if (sta.equals("aux")) {
				tv_aux.setTextColor(Color.parseColor("#008aff"));
			} else if (sta.equals("bt")) {
				tv_blue.setTextColor(Color.parseColor("#008aff"));
			} else if (sta.equals("dlna")) {
				tv_dlna.setTextColor(Color.parseColor("#008aff"));
			}
		}
	}

	/** 让界面中所有的控件回到正常状态 */
	public void initLayout() {
		// Draws the unselected icon for the current playmode, so the mode label stays correct even
		// when a different kind of behavior is chosen.
		switch (playmode) {
		case 0:
			ll_playmode.getChildAt(0).setBackgroundResource(
					R.drawable.music_play_order);
			((TextView) ll_playmode.getChildAt(1))
					.setText(R.string.playmode_order);
			break;
		case 1:
			ll_playmode.getChildAt(0).setBackgroundResource(
					R.drawable.music_play_random);
			((TextView) ll_playmode.getChildAt(1))
					.setText(R.string.playmode_random);
			break;
		case 2:
			ll_playmode.getChildAt(0).setBackgroundResource(
					R.drawable.music_play_single);
			((TextView) ll_playmode.getChildAt(1))
					.setText(R.string.playmode_single);
			break;
		case 3:
			ll_playmode.getChildAt(0).setBackgroundResource(
					R.drawable.music_play_circle);
			((TextView) ll_playmode.getChildAt(1))
					.setText(R.string.playmode_circle);
			break;
		}

		iv_music_vol.setBackgroundResource(R.drawable.music_volume);

		tv_blue.setTextColor(Color.parseColor("#ffffff"));
		tv_aux.setTextColor(Color.parseColor("#ffffff"));
		tv_dlna.setTextColor(Color.parseColor("#ffffff"));

		iv_play.setImageResource(R.drawable.music_play);
		iv_pause.setImageResource(R.drawable.music_pause);
		iv_previous.setImageResource(R.drawable.music_play_previous);
		iv_next.setImageResource(R.drawable.music_play_next);

		iv_vol_add.setImageResource(R.drawable.music_volume_add);
		iv_vol_sub.setImageResource(R.drawable.music_volume_sub);

		// "-1" clears the playing highlight in all four lists before findMusic may set it again.
		localFragment.setPlayingId("-1");
		sdFragment.setPlayingId("-1");
		usbFragment.setPlayingId("-1");
		favoriteFragment.setPlayingId("-1");
	}

	/** 高灯显示正在播放的音乐 */
	private void findMusic(String data) {
		// Compares sta with each song's data across all four lists and calls setPlayingId for each
		// match, so the same song can be marked in several tabs; within one list, the last
		// matching entry is the one passed last.
		Music music;
		for (int i = 0; i < localList.size(); i++) {
			music = localList.get(i);
			if (data.equals(music.getData())) {
				localFragment.setPlayingId(music.getId());
			}
		}
		for (int i = 0; i < sdList.size(); i++) {
			music = sdList.get(i);
			if (data.equals(music.getData())) {
				sdFragment.setPlayingId(music.getId());
			}
		}
		for (int i = 0; i < usbList.size(); i++) {
			music = usbList.get(i);
			if (data.equals(music.getData())) {
				usbFragment.setPlayingId(music.getId());
			}
		}
		for (int i = 0; i < favoriteList.size(); i++) {
			music = favoriteList.get(i);
			if (data.equals(music.getData())) {
				favoriteFragment.setPlayingId(music.getId());
			}
		}
	}

	/**
	 * Called by any of the four fragments when a song is tapped.
	 */
	@Override
	public void onClick(Music music) {
		setMusic(music);
	}
}
