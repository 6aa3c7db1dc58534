/*
 * Shows the song lists of one speaker, picked by the "mac" intent extra, and controls playback on
 * it. onCreate builds four MusicListFragment pages (local, SD, USB, favourites) in a tabbed
 * ViewPager, registers for list and status broadcasts, shows a progress dialog and asks
 * SocketOperations for the lists. The receiver refills the four lists from the list broadcast,
 * hands them to their fragments and then asks for status. The status broadcast sets play state,
 * title, volume, play mode, current page and source highlight, and closes the dialog. Taps,
 * flings, tab changes, search picks and buttons all become controlMusic calls carrying music_mac;
 * choosing another speaker swaps music_mac and reloads.
 */
package com.example.smarthome.music.activity;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SharedPreferencesUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.adapter.ListFragmentPagerAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.music.entity.Music;
import com.example.smarthome.music.fragment.MusicListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragments report a tapped song through onClick(Music), which each of the four pages is wired to
 * in onCreate.
 */
public class MusicListActivity extends BaseActivity implements MusicListFragment.OnMusicClickListener{

	private TextView tv_title;
	private TabLayout tab_title;
	private ImageView btn_back, iv_music_search, btn_chose;
	private LinearLayout ll_playmode, ll_playing_music, ll_search_music, ll_more;
	private ViewPager vp_music_list;
	private SeekBar sb_music_vol;
	private TextView tv_musci_title, tv_music_vol, tv_blue, tv_aux, tv_dlna;
	private ImageView iv_music_image, iv_music_play, iv_more;
	private RelativeLayout rl_vol_tips;
	private EditText et_search_keyword;
	private TextView tv_cancle_search;
	private ListView lv_search_result;
	private Context context;
	
	private Animation music_image_animate;
	
	//加载对话框
	private ProgressDialog pDialog;
	
	private List<Device> musicBoxList;
	/**
	 * Speaker every command targets; onActivityResult replaces it and pushes the new value into
	 * every fragment.
	 */
	private String music_mac;
	
	private List<Music> searchResult;
	private MusicAdapter searchAdapter;
	
	private List<Fragment> fragmentList;
	private ListFragmentPagerAdapter adapter;
	
	/**
	 * Page whose song is playing, set only by a status push; the fling handler steps through this
	 * page.
	 */
	private MusicListFragment curFragment, usbFragment, localFragment, sdFragment, favoriteFragment;
	
	/**
	 * The same instances are given to the fragments, searched by search() and refilled in place by
	 * initList, so they are never reassigned after onCreate.
	 */
	private ArrayList<Music> usbList, localList, sdList, favoriteList;
	
	/**
	 * Last play state reported by a status push; the play button sends "stop" when true and "play"
	 * otherwise, so before the first status it always sends "play".
	 */
	private boolean isPlaying = false;
	
	/**
	 * Play mode 0 to 3; each tap on ll_playmode advances it with 3 wrapping to 0, and each status
	 * push overwrites it with ex_PlayMode.
	 */
	private int playmode = 0;
	
	/**
	 * Pending hide messages for the volume tip. Moves at 0, 200 and 400 ms raise it to 3; messages
	 * at 1500, 1700 and 1900 ms lower it to 2, 1, 0, so the tip hides 1.5 s after the last move.
	 */
	private int count = 0;
	
	/**
	 * True only between start and stop of a user drag, so setProgress from a status push never
	 * shows the volume tip.
	 */
	private boolean touching = false;
	
	private GestureDetector mGestureDetector;
	
	//更多菜单的显示/隐藏动画
	private Animation animation_show, animation_hide;
	/**
	 * Checked with ll_more's visibility before either animation starts; cleared when either
	 * animation ends.
	 */
	private boolean showing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_list);
		context = MusicListActivity.this;
		// Without a mac the activity finishes at once and none of the fields below are set.
		music_mac = getIntent().getStringExtra("mac");
		if(null != music_mac){
			// findViewById must run before setListener, which attaches listeners to the views and
			// to animation_show and animation_hide loaded there.
			findViewById();
			setListener();
			
			//获取网关下的音箱列表
			musicBoxList = MyApplication.getInstance().getMusicBoxList();
			// The title becomes dev_mc of the box whose mac matches; if none matches, the layout's
			// text stays.
			for (int i = 0; i < musicBoxList.size(); i++) {
				Device musicBox = musicBoxList.get(i);
				if(musicBox.getDev_mac().equals(music_mac)){
					tv_title.setText(musicBox.getDev_mc());
					break;
				}
			}
			
			//初始化各个歌单列表
			usbList = new ArrayList<Music>();
			localList = new ArrayList<Music>();
			sdList = new ArrayList<Music>();
			favoriteList = new ArrayList<Music>();
			searchResult = new ArrayList<Music>();
			
			//初始化歌曲图标加载动画
			music_image_animate=AnimationUtils.loadAnimation(context, R.anim.music_iamge_rotate);
			
			//搜索结果默认为空，需要适配器
			searchAdapter = new MusicAdapter(searchResult);	
			// The adapter holds searchResult itself, so search() mutates that list and only
			// notifyDataSetChanged is needed.
			lv_search_result.setAdapter(searchAdapter);
			
			//初始化Fragment
			fragmentList = new ArrayList<Fragment>();
			localFragment = MusicListFragment.newInstance(localList, music_mac);
			usbFragment = MusicListFragment.newInstance(usbList, music_mac);
			sdFragment = MusicListFragment.newInstance(sdList, music_mac);
			favoriteFragment = MusicListFragment.newInstance(favoriteList, music_mac);
			// Page order local, SD, USB, favourites: positions 0 to 3 must match titleList, the
			// flag-to-page switch in the status handler (0, 1, 2, 6 to pages 0 to 3) and
			// onPageSelected.
			fragmentList.add(localFragment);
			fragmentList.add(sdFragment);
			fragmentList.add(usbFragment);
			fragmentList.add(favoriteFragment);
			//初始化标题
			List<String> titleList = new ArrayList<String>();
			titleList.add(getString(R.string.local));
			titleList.add("SD");
			titleList.add("USB");
			titleList.add(getString(R.string.collection));
			
			//初始化TabLayout
			tab_title.setTabMode(TabLayout.MODE_FIXED);
			tab_title.addTab(tab_title.newTab().setText(titleList.get(0)));
			tab_title.addTab(tab_title.newTab().setText(titleList.get(1)));
			tab_title.addTab(tab_title.newTab().setText(titleList.get(2)));
			tab_title.addTab(tab_title.newTab().setText(titleList.get(3)));
			
			//初始化ViewPager
			adapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
			vp_music_list.setAdapter(adapter);
			tab_title.setupWithViewPager(vp_music_list);
			// Every page change, including one made by setCurrentItem in a status push, sends a
			// store command for that page's source.
			vp_music_list.addOnPageChangeListener(pagerChangerListener);
			
			//注册广播
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.UPDATE_MUSIC_LIST);
			intentToReceiveFilter.addAction(ConstantUtils.ACTION_NAME.PUSH_MUSIC_STA);
			// Unregistered in onDestroy.
			BroadcastUtils.registerReceiver(myBroadcastReceiver, intentToReceiveFilter);
			
			//设置监听
			localFragment.setOnMusicClickListener(this);
			usbFragment.setOnMusicClickListener(this);
			sdFragment.setOnMusicClickListener(this);
			favoriteFragment.setOnMusicClickListener(this);;
			
			//设置加载对话框
			pDialog = new ProgressDialog(this);
			pDialog.setTitle("加载中");
			pDialog.setMessage("正在加载音乐列表，请稍候...");
			pDialog.show();
			
			//获取音乐盒所有列表
			SocketOperations.getMusicList(music_mac);		
		}else{
			finish();
		}
	}
	
	/**
	 * Sends all button clicks to the shared listener and sets up the gesture, volume, search and
	 * more-menu animation callbacks.
	 */
	private void setListener(){
		btn_back.setOnClickListener(listener);
		btn_chose.setOnClickListener(listener);
		iv_music_search.setOnClickListener(listener);
		ll_playmode.setOnClickListener(listener);
		iv_music_play.setOnClickListener(listener);
		tv_cancle_search.setOnClickListener(listener);
		iv_more.setOnClickListener(listener);
		tv_blue.setOnClickListener(listener);
		tv_aux.setOnClickListener(listener);
		tv_dlna.setOnClickListener(listener);
		
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		// Returning true keeps the whole touch sequence on this strip, so the GestureDetector sees
		// the down through to the fling; false would drop the later events.
		ll_playing_music.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//手势监听
				if(mGestureDetector != null){
					mGestureDetector.onTouchEvent(event);
				}
				return true;
			}
		});
		
		sb_music_vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is sent once on release as the progress text, e.g. progress 35 sends
				// "35".
				SocketOperations.controlMusic("volume", seekBar.getProgress() + "", music_mac);
				touching = false;	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				touching = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(touching){
					tv_music_vol.setText(progress + "");
					if(rl_vol_tips.getVisibility() == View.GONE){
						rl_vol_tips.setVisibility(View.VISIBLE);
					}
					count ++;
					// Each move posts a new message instead of replacing one, which is why count
					// is needed.
					tipsDismissHandler.sendEmptyMessageDelayed(0, 1500);
				}
			}
		});
		
		et_search_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit; empty text leaves results empty.
				search(s.toString());
				searchAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same source mapping as onClick(Music): a store command for the song's flag
				// first, then play by id; flags other than 0, 1, 2 and 6 send only play.
				Music music = searchResult.get(position);
				switch (music.getFlag()) {
				case 0:
					SocketOperations.controlMusic("store", "local", music_mac);
					break;
				case 1:
					SocketOperations.controlMusic("store", "sd", music_mac);
					break;
				case 2:
					SocketOperations.controlMusic("store", "usb", music_mac);
					break;
				case 6:
					SocketOperations.controlMusic("store", "doc", music_mac);
					break;
				default:
					break;
				}
				SocketOperations.controlMusic("play", music.getId(), music_mac);
				// After playing, the results and panel are cleared so the next search starts
				// empty.
				searchResult.clear();
				searchAdapter.notifyDataSetChanged();
				ll_search_music.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(
						INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard, so it hides only if the keyboard is showing
				// at this point.
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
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
				// Only the hide animation sets ll_more to GONE, so the menu stays visible until
				// the animation ends.
				showing = false;
				ll_more.setVisibility(View.GONE);				
			}
		});
	}
	
	/**
	 * Looks up every view and loads the two more-menu animations; context must already be set
	 * because loadAnimation uses it.
	 */
	private void findViewById(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		iv_music_search = (ImageView)findViewById(R.id.iv_music_search);
		btn_chose = (ImageView) findViewById(R.id.btn_chose);
		tab_title = (TabLayout) findViewById(R.id.tab_title);
		ll_playmode = (LinearLayout) findViewById(R.id.ll_playmode);
		vp_music_list = (ViewPager) findViewById(R.id.vp_music_list);
		sb_music_vol = (SeekBar) findViewById(R.id.sb_music_vol);
		iv_music_image = (ImageView) findViewById(R.id.iv_music_image);
		tv_musci_title = (TextView) findViewById(R.id.tv_musci_title);
		iv_music_play = (ImageView) findViewById(R.id.iv_music_play);
		ll_playing_music = (LinearLayout) findViewById(R.id.ll_playing_music);
		rl_vol_tips = (RelativeLayout) findViewById(R.id.rl_vol_tips);
		tv_music_vol = (TextView) findViewById(R.id.tv_music_vol);
		ll_search_music = (LinearLayout) findViewById(R.id.ll_search_music);
		tv_cancle_search = (TextView) findViewById(R.id.tv_cancle_search);
		et_search_keyword = (EditText)findViewById(R.id.et_search_keyword);
		lv_search_result = (ListView) findViewById(R.id.lv_search_result);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_blue = (TextView)findViewById(R.id.tv_blue);
		tv_aux = (TextView)findViewById(R.id.tv_aux);
		tv_dlna = (TextView)findViewById(R.id.tv_dlna);
		
		animation_show = AnimationUtils.loadAnimation(context, R.anim.music_more_show);
		animation_hide = AnimationUtils.loadAnimation(context, R.anim.music_more_hide);
	}
	
	/**
	 * One click listener for every button, dispatching on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;				
			case R.id.ll_playmode:
				// Each tap moves to the next mode, sets child 0 of ll_playmode to its icon and
				// child 1, which must be a TextView, to its label, and sends the matching
				// play_mode value.
				switch (playmode) {
				case 0:
					//顺序播放
					playmode = 1;
					ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_random);
					TextView tv1 = (TextView) ll_playmode.getChildAt(1);
					tv1.setText(R.string.playmode_random);
					SocketOperations.controlMusic("play_mode", "sjbf", music_mac);		
					break;
				case 1:
					//随机播放
					playmode = 2;
					ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_single);
					TextView tv2 = (TextView) ll_playmode.getChildAt(1);
					tv2.setText(R.string.playmode_single);
					SocketOperations.controlMusic("play_mode", "dqxf", music_mac);
					break;
				case 2:
					playmode = 3;
					ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_circle);
					TextView tv3 = (TextView) ll_playmode.getChildAt(1);
					tv3.setText(R.string.playmode_circle);
					SocketOperations.controlMusic("play_mode", "xfbf", music_mac);
					break;
				case 3:
					playmode = 0;
					ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_order);
					TextView tv4 = (TextView) ll_playmode.getChildAt(1);
					tv4.setText(R.string.playmode_order);
					SocketOperations.controlMusic("play_mode", "sxbf", music_mac);
					break;
				default:
					break;
				}
				break;
			case R.id.btn_chose:
				Intent intent = new Intent(MusicListActivity.this, ChoseMusicBoxActivity.class);
				intent.putExtra("mac", music_mac);
				// Request code 1; onActivityResult acts only when result code is also 1.
				startActivityForResult(intent, 1);
				break;
			case R.id.iv_music_search:
				ll_search_music.setVisibility(View.VISIBLE);
				et_search_keyword.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(
						INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
				break;
			case R.id.iv_music_play:
				// The icon does not change here; it follows the next status push.
				if(isPlaying){
					SocketOperations.controlMusic("play", "stop", music_mac);
				}else{
					SocketOperations.controlMusic("play", "play", music_mac);
				}
				break;
			case R.id.tv_cancle_search:
				searchResult.clear();
				searchAdapter.notifyDataSetChanged();
				ll_search_music.setVisibility(View.GONE);
				InputMethodManager imm2 = (InputMethodManager) context.getSystemService(
						INPUT_METHOD_SERVICE);
				imm2.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
				break;
			case R.id.iv_more:
				// To open, the menu is made visible before the show animation starts; to close, it
				// stays visible until the hide animation's end listener sets it GONE.
				if(ll_more.getVisibility() == View.GONE && !showing){
					Log.i("new log", "animation_show");
					iv_more.setBackgroundResource(R.drawable.music_more_pressed);
					ll_more.setVisibility(View.VISIBLE);
					ll_more.setClickable(true);
					ll_more.setFocusable(true);
					ll_more.requestFocus();
					ll_more.startAnimation(animation_show);
				}else if(ll_more.getVisibility() == View.VISIBLE && !showing){
					iv_more.setBackgroundResource(R.drawable.music_more_normal);
					Log.i("new log", "animation_hide");
					ll_more.setClickable(true);
					ll_more.setFocusable(true);
					ll_more.requestFocus();
					ll_more.startAnimation(animation_hide);
				}
				break;
			case R.id.tv_blue:
				// These three source buttons send only a store command; their highlight changes
				// when a status push reports flag 5, 3 or 4.
				SocketOperations.controlMusic("store", "bt", music_mac);
				break;
			case R.id.tv_aux:
				SocketOperations.controlMusic("store", "aux", music_mac);
				break;
			case R.id.tv_dlna:
				SocketOperations.controlMusic("store", "dlna", music_mac);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Clears musicList and rebuilds it with one Music per map, in order, all tagged with flag; an
	 * empty mapList leaves it empty. musicList is the instance the fragment and search already
	 * hold.
	 */
	public void initList(List<Map<String, Object>> mapList, List<Music> musicList, int flag){
		musicList.clear();
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, Object> map = mapList.get(i);
			Music music = new Music(map, flag);
			musicList.add(music);
		}
	}
	
	/**
	 * Handles the list and status broadcasts; both are ignored unless the payload's mac equals
	 * music_mac.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ConstantUtils.ACTION_NAME.UPDATE_MUSIC_LIST)){
				String json = intent.getStringExtra("data");
				String music_list = JsonUtils.jsonStringToString(json, "music_list");
				String mac = JsonUtils.jsonStringToString(json, "mac");
				// Lists for other speakers are dropped.
				if(mac.equals(music_mac)){
					String localJson = JsonUtils.jsonStringToString(music_list, "LOCAL");
					// A missing section leaves that list and its fragment as they were.
					if(localJson != null){
						List<Map<String, Object>> local = JsonUtils.jsonStringToList(localJson, ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD, 
								"list");
						initList(local, localList, 0);
						localFragment.updateList(localList);	
					}
					String sdJson = JsonUtils.jsonStringToString(music_list, "SD");
					if(sdJson != null){
						List<Map<String, Object>> sd = JsonUtils.jsonStringToList(sdJson, ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD,
								"list");
						initList(sd, sdList, 1);
						sdFragment.updateList(sdList);
					}
					String usbJson = JsonUtils.jsonStringToString(music_list, "USB");
					if(usbJson != null){
						List<Map<String, Object>> usb = JsonUtils.jsonStringToList(usbJson, ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD, 
								"list");
						initList(usb, usbList, 2);
						usbFragment.updateList(usbList);
					}
					String favoriteJson = JsonUtils.jsonStringToString(music_list, "FAVORITE");
					if(favoriteJson != null){
						List<Map<String, Object>> favorite = JsonUtils.jsonStringToList(favoriteJson, ConstantUtils.ENTITY_KEYWORD.MUSIC_LIST_KEYWORD, 
								"list");
						// Favourites use flag 6, which onClick maps to the "doc" store and the
						// status handler maps to page 3.
						initList(favorite, favoriteList, 6);
						favoriteFragment.updateList(favoriteList);
					}
					// Status is requested after the lists are filled, so the playing id is applied
					// to the refreshed lists.
					SocketOperations.getMusicSta(music_mac);
				}
			}else if(action.equals(ConstantUtils.ACTION_NAME.PUSH_MUSIC_STA)){
				String json = intent.getStringExtra("data");
				String mac = JsonUtils.jsonStringToString(json, "mac");
				Log.i("new log", "mac == " + mac+"music_mac == " + music_mac);
				if(mac.equals(music_mac)){
					try {
						String music_sta = JsonUtils.jsonStringToString(json, "music_sta");
						String playing = JsonUtils.jsonStringToString(music_sta, "playing");
						// Only "1" counts as playing (pause icon, spinning cover); any other value
						// or a missing one counts as stopped.
						if(playing != null && playing.equals("1")){
							isPlaying = true;
							iv_music_play.setBackgroundResource(R.drawable.music_pause);
							if(music_image_animate != null){
								iv_music_image.startAnimation(music_image_animate);
							}
						}else{
							isPlaying = false;
							iv_music_play.setBackgroundResource(R.drawable.music_play);
							iv_music_image.clearAnimation();
						}
						String name = JsonUtils.jsonStringToString(music_sta, "name");
						if(name != null){
							tv_musci_title.setText(name);
						}
						String ex_VolumeCur = JsonUtils.jsonStringToString(music_sta, "ex_VolumeCur");
						Log.i("abc", "ex_VolumeCur == " + ex_VolumeCur);
						if(ex_VolumeCur != null){
							// A non-numeric value throws NumberFormatException, which the catch
							// below handles by logging and closing the dialog.
							sb_music_vol.setProgress(Integer.valueOf(ex_VolumeCur));
							tv_music_vol.setText(ex_VolumeCur + "");
						}
						String ex_PlayMode = JsonUtils.jsonStringToString(music_sta, "ex_PlayMode");
						if(ex_PlayMode != null){
							// Taking the speaker's mode keeps the next ll_playmode tap cycling on
							// from it.
							playmode = Integer.valueOf(ex_PlayMode);
							switch (playmode) {
							case 0:
								ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_order);
								TextView tv4 = (TextView) ll_playmode.getChildAt(1);
								tv4.setText(R.string.playmode_order);
								break;
							case 1:
								ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_random);
								TextView tv1 = (TextView) ll_playmode.getChildAt(1);
								tv1.setText(R.string.playmode_random);
								break;
							case 2:
								ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_single);
								TextView tv2 = (TextView) ll_playmode.getChildAt(1);
								tv2.setText(R.string.playmode_single);
								break;
							case 3:
								ll_playmode.getChildAt(0).setBackgroundResource(R.drawable.music_play_circle);
								TextView tv3 = (TextView) ll_playmode.getChildAt(1);
								tv3.setText(R.string.playmode_circle);
								break;
							default:
								break;
							}
						}
						
						String id = JsonUtils.jsonStringToString(music_sta, "musicid");
						String ex_FlagLocal = JsonUtils.jsonStringToString(music_sta, "ex_FlagLocal");
						// Both values are needed. Flags 0, 1, 2 and 6 set curFragment, move to its
						// page, mark the playing id and reset all three source labels to white;
						// flags 3, 4 and 5 highlight aux, dlna or bluetooth and leave curFragment
						// unchanged.
						if(ex_FlagLocal != null && id != null){
							switch (Integer.valueOf(ex_FlagLocal)) {
							case 0:
								curFragment = localFragment;
								vp_music_list.setCurrentItem(0);
								localFragment.setPlayingId(id);
								tv_blue.setTextColor(Color.parseColor("#ffffff"));
								tv_aux.setTextColor(Color.parseColor("#ffffff"));
								tv_dlna.setTextColor(Color.parseColor("#ffffff"));
								break;
							case 1:
								curFragment = sdFragment;
								vp_music_list.setCurrentItem(1);
								sdFragment.setPlayingId(id);
								tv_blue.setTextColor(Color.parseColor("#ffffff"));
								tv_aux.setTextColor(Color.parseColor("#ffffff"));
								tv_dlna.setTextColor(Color.parseColor("#ffffff"));
								break;
							case 2:
								curFragment = usbFragment;
								vp_music_list.setCurrentItem(2);
								usbFragment.setPlayingId(id);
								tv_blue.setTextColor(Color.parseColor("#ffffff"));
								tv_aux.setTextColor(Color.parseColor("#ffffff"));
								tv_dlna.setTextColor(Color.parseColor("#ffffff"));
								break;
							case 3:
								tv_blue.setTextColor(Color.parseColor("#ffffff"));
								tv_aux.setTextColor(Color.parseColor("#00a8ff"));
								tv_dlna.setTextColor(Color.parseColor("#ffffff"));
								break;
							case 4:
								tv_blue.setTextColor(Color.parseColor("#ffffff"));
								tv_aux.setTextColor(Color.parseColor("#ffffff"));
								tv_dlna.setTextColor(Color.parseColor("#00a8ff"));
								break;
							case 5:
								tv_blue.setTextColor(Color.parseColor("#00a8ff"));
								tv_aux.setTextColor(Color.parseColor("#ffffff"));
								tv_dlna.setTextColor(Color.parseColor("#ffffff"));
								break;
							case 6:
								curFragment = favoriteFragment;
								vp_music_list.setCurrentItem(3);
								favoriteFragment.setPlayingId(id);
								tv_blue.setTextColor(Color.parseColor("#ffffff"));
								tv_aux.setTextColor(Color.parseColor("#ffffff"));
								tv_dlna.setTextColor(Color.parseColor("#ffffff"));
								break;
							default:
								break;
							}	
						}
						// The dialog closes on the first status push for this mac, whether parsing
						// succeeds or fails.
						pDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("new log", e.toString());
						pDialog.dismiss();
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregisterReceiver(myBroadcastReceiver);
	}

	/**
	 * Called by a fragment when a song is tapped: sends the store command for the song's flag,
	 * then plays it by id; other flags send only play.
	 */
	@Override
	public void onClick(Music music) {
		switch (music.getFlag()) {
		case 0:
			SocketOperations.controlMusic("store", "local", music_mac);
			break;
		case 1:
			SocketOperations.controlMusic("store", "sd", music_mac);
			break;
		case 2:
			SocketOperations.controlMusic("store", "usb", music_mac);
			break;
		case 6:
			SocketOperations.controlMusic("store", "doc", music_mac);
			break;
		default:
			break;
		}
		SocketOperations.controlMusic("play", music.getId(), music_mac);
	}
	
	/**
	 * Caches the row's views and stores itself as the row's tag, so a recycled row reuses it
	 * instead of finding views again.
	 */
	private class MusicHolder{
		private ImageView iv_palying;
		private TextView tv_music_name;
		private ImageView iv_music_new;
		private ImageView line;
		
		public MusicHolder(View v) {
			iv_palying = (ImageView) v.findViewById(R.id.iv_playing);
			tv_music_name = (TextView) v.findViewById(R.id.tv_music_name);
			iv_music_new = (ImageView) v.findViewById(R.id.iv_music_new);
			line = (ImageView) v.findViewById(R.id.line);
			v.setTag(this);
		}
	}
	
	/**
	 * Lists search results; datas is the same list as searchResult.
	 */
	class MusicAdapter extends BaseAdapter{
		private List<Music> datas;
		public MusicAdapter(List<Music> datas){
			this.datas = datas;
		}
		@Override
		public int getCount() {
			return datas.size();
		}
		
		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_music_list, null);
				holder = new MusicHolder(convertView);
			}else{
				holder = (MusicHolder) convertView.getTag();
			}
			// Hides the divider under the last row only; recycled rows need it set VISIBLE again
			// explicitly.
			if(position == (datas.size() - 1)){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			Music music = datas.get(position);
			holder.tv_music_name.setText(music.getName());
			return convertView;
		}
	}
	
	/**
	 * Rebuilds searchResult from local, SD, USB and favourites, in that order, adding each song
	 * whose name contains keyword case-sensitively. A song in two lists shows twice; "love"
	 * matches "glove" but not "Lovely".
	 */
	private void search(String keyword){
		searchResult.clear();
		if(keyword.equals("")){
			
		}else{
			if(localList != null){
				for (int i = 0; i < localList.size(); i++) {
					Music music = localList.get(i);
					if(music.getName().contains(keyword)){
						searchResult.add(music);
					}		
				}
			}
			
			if(sdList != null){
				for (int i = 0; i < sdList.size(); i++) {
					Music music = sdList.get(i);
					if(music.getName().contains(keyword)){
						searchResult.add(music);
					}		
				}
			}
			
			if(usbList != null){
				for (int i = 0; i < usbList.size(); i++) {
					Music music = usbList.get(i);
					if(music.getName().contains(keyword)){
						searchResult.add(music);
					}		
				}
			}	
			
			if(favoriteList != null){
				for (int i = 0; i < favoriteList.size(); i++) {
					Music music = favoriteList.get(i);
					if(music.getName().contains(keyword)){
						searchResult.add(music);
					}		
				}
			}		
		}	
	}
	
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling counts only if it moves over 10 pixels horizontally; from x 300 to x 120
			// (right to left) goes to the previous song, left to right goes to the next.
			if(Math.abs(e1.getX() - e2.getX()) > 10){
				if(e1.getX() > e2.getX()){
					// In mode 1 the speaker picks the next or previous song. Otherwise the current
					// fragment steps through its own list. curFragment is set only by a status
					// push with flag 0, 1, 2 or 6; before that (or on bt/aux/dlna) a fling does nothing.
					if(playmode == 1){
						SocketOperations.controlMusic("play", "previous", music_mac);
					}else if(curFragment != null){
						if(curFragment == localFragment){
							Log.i("MusicLog", "music.size == " + curFragment.getMusicSize());
						}
						curFragment.playPrevious();
					}
				}else{
					if(playmode == 1){
						SocketOperations.controlMusic("play", "next", music_mac);
					}else if(curFragment != null){
						curFragment.playNext();						
					}
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
	
	/**
	 * Runs the delayed messages from the volume drag; the tip hides only when count drops back to
	 * 0.
	 */
	private Handler tipsDismissHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				count --;
				if(count == 0){
					rl_vol_tips.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	
	private ViewPager.OnPageChangeListener pagerChangerListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Page 3 sends "doc", the same store value that flag 6 songs send.
			switch (position) {
			case 0:
				SocketOperations.controlMusic("store", "local", music_mac);
				break;
			case 1:
				SocketOperations.controlMusic("store", "sd", music_mac);
				break;
			case 2:
				SocketOperations.controlMusic("store", "usb", music_mac);
				break;
			case 3:
				SocketOperations.controlMusic("store", "doc", music_mac);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean pause = false;
		// Back closes an open search panel and consumes the key; otherwise the default back
		// handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && ll_search_music.getVisibility() == View.VISIBLE){
			ll_search_music.setVisibility(View.GONE);
			pause = true;
		}else{
			pause = super.onKeyDown(keyCode, event);
		}
		return pause;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with a non-null mac switches speakers.
		if(requestCode == 1 && resultCode == 1){
			String mac = data.getStringExtra("mac");
			if(mac != null){
				music_mac = mac;
				
				SharedPreferencesUtils spu = new SharedPreferencesUtils(context,
						"SmartHomeVer");
				// Stores the chosen speaker's mac under the gateway mac as key in the
				// "SmartHomeVer" preferences.
				spu.putString(MyApplication.getInstance().getGw_mac(), mac);
				Log.i("SetMac", "fragmentList.size() == " + fragmentList.size());
				// Each fragment gets the new mac so its own commands go to the new speaker.
				for (int i = 0; i < fragmentList.size(); i++) {
					((MusicListFragment)fragmentList.get(i)).setMusic_mac(music_mac);;
				}
				
				for (int i = 0; i < musicBoxList.size(); i++) {
					Device musicBox = musicBoxList.get(i);
					if(musicBox.getDev_mac().equals(music_mac)){
						tv_title.setText(musicBox.getDev_mc());
						break;
					}
				}
				
				//设置加载对话框
				pDialog = new ProgressDialog(this);
				pDialog.setTitle(R.string.loading);
				pDialog.setMessage(getString(R.string.music_loading_tips));
				pDialog.show();
				
				// Reloads as in onCreate; the receiver now accepts only broadcasts for the new
				// mac.
				SocketOperations.getMusicList(music_mac);
			}
		}
	}
}
