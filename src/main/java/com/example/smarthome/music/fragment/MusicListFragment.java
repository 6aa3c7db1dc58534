/*
 * Groups a music list by initial letter and shows one row per letter, each row holding a nested
 * list of that letter's songs. A side letter bar jumps to a group and briefly shows a floating
 * letter overlay. getList builds charList (sorted initials) and mapDatas (songs per initial) from
 * musicList; both adapters read them, and getList runs when the view is created and on updateList.
 * playing_id, set by taps and by setPlayingId, marks the playing song. playNext and playPrevious
 * step through musicList in its own order, not the grouped order, and send a play command to
 * music_mac through SocketOperations.
 */
package com.example.smarthome.music.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.app.utils.TextUtils;
import com.example.smarthome.app.widget.MyLetterListView;
import com.example.smarthome.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MusicListFragment extends Fragment {
    private Handler handler;
    private OverlayThread overlayThread;
    /**
     * Starts as "-1" so no row shows the playing icon until a song is tapped or setPlayingId is
     * called, unless some song has that id.
     */
    private String playing_id = "-1";

    // 这里存放的是所有的音乐数据列表
    private List<Music> musicList;
    // 这里存放的是所有的首位字母列表
    private List<String> charList;
    // 根据字母列表来存放各自对应的列表数据,没有字母对应的数据中将不会有
    private Map<String, List<Music>> mapDatas;

    private ListView lv_music_list;
    private MyLetterListView letterListView;
    private LetterAdapter adapter;
    private TextView overlay;//快速检索时的弹出框
    private Context context;
    private String music_mac;

    private OnMusicClickListener musicClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read with no null check, so the fragment must be made through newInstance.
        Bundle bundle = getArguments();
        musicList = bundle.getParcelableArrayList("music_list");
        music_mac = bundle.getString("music_mac");
        context = getActivity();
        charList = new ArrayList<>();
        mapDatas = new HashMap<>();

    }

    /**
     * Bundle(2) only sizes the bundle for the two arguments onCreate reads back.
     */
    public static final MusicListFragment newInstance(ArrayList<Music> musicList, String music_mac) {
        MusicListFragment f = new MusicListFragment();
        Bundle bdl = new Bundle(2);
        bdl.putParcelableArrayList("music_list", musicList);
        bdl.putString("music_mac", music_mac);
        f.setArguments(bdl);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lv_music_list = (ListView) view.findViewById(R.id.lv_letter_list);
        letterListView = (MyLetterListView) view.findViewById(R.id.letter_view);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // Handler and overlay must exist before a letter touch can show or hide the overlay. The
        // overlay is added once for the fragment, whose view the pager may make again, and is
        // removed in onDestroy.
        handler = new Handler();
        overlayThread = new OverlayThread();
        if (overlay == null) {
            initOverlay();
        }
        // getList must run before the adapter is made, since LetterAdapter holds charList and
        // reads mapDatas for each row.
        getList();
        adapter = new LetterAdapter(charList);
        lv_music_list.setAdapter(adapter);
        lv_music_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each outer row is one letter group, so firstVisibleItem indexes charList; the
                // size check skips positions past its end while the data changes.
                if (charList != null && charList.size() > firstVisibleItem) {
                    letterListView.setCurLetter(charList.get(firstVisibleItem));
                }
                letterListView.invalidate();
            }
        });
    }

    /**
     * Stores itself as the row view's tag in the constructor, which is how getView finds it again
     * on reuse.
     */
    private class ViewHolder {
        ListView musicList;
        TextView alpha;

        public ViewHolder(View v) {
            musicList = (ListView) v.findViewById(R.id.lv_data_list);
            alpha = (TextView) v.findViewById(R.id.alpha);
            v.setTag(this);
        }
    }

    /**
     * Linear search giving the group index of a letter, or -1 when no song starts with it.
     */
    public int contansLetter(String s) {
        Log.i("abc", "s == " + s);
        for (int i = 0; i < charList.size(); i++) {
            if (charList.get(i).equals(s)) return i;
        }
        return -1;
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            int position = contansLetter(s);
            Log.i("abc", "position == " + position);
            if (position >= 0) {
                lv_music_list.setSelection(position);
                overlay.setText(charList.get(position));
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting again restarts the 1500 ms timer, so
                // the overlay hides 1.5 s after the last letter touch; letters with no group
                // change nothing.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    private class LetterAdapter extends BaseAdapter {

        private List<String> datas;

        public LetterAdapter(List<String> datas) {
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_letter_list, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String alpha = datas.get(position);
            viewHolder.alpha.setText(alpha);
            List<Music> list = mapDatas.get(alpha);
            // A new MusicAdapter is built on every bind, because a recycled row may have shown
            // another letter's group.
            MusicAdapter adapter = new MusicAdapter(list);
            // The group list rides on the nested ListView's tag so the click handler reads the
            // list bound now, not one captured when the row was first made.
            viewHolder.musicList.setTag(list);
            viewHolder.musicList.setAdapter(adapter);
            viewHolder.musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<Music> list = (List<Music>) parent.getTag();
                    Music music = list.get(position);
                    // Records the tapped song and hands it to the listener; rows are not redrawn
                    // here, so the playing icon moves when the adapter next refreshes, such as
                    // through setPlayingId.
                    playing_id = music.getId();
                    if (musicClickListener != null) {
                        musicClickListener.onClick(music);
                    }
                }
            });
            return convertView;
        }
    }

    private void getList() {
        charList.clear();
        mapDatas.clear();
        // Songs keep their musicList order within a group. For names "banana", "Apple" and a blank
        // name the keys are "B", "A" and "#".
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            // getAlpha may return more than one character on its fallback path, so only the first
            // is used as the key.
            String key = "" + getAlpha(music.getName()).charAt(0);
            if (!charList.contains(key)) {//当前首字母没有存在
                charList.add(key);
                List<Music> list = new ArrayList<Music>();
                list.add(music);
                mapDatas.put(key, list);
            } else {//已经存在当前对应首位字母
                mapDatas.get(key).add(music);
            }

        }
        // String order puts "#" before any capital letter, so the example above gives charList
        // ["#", "A", "B"].
        Collections.sort(charList);
    }

    /**
     * 获取拼音首字母
     *
     * @param str
     */
    private String getAlpha(String str) {
        // Null or blank names map to "#". If the first trimmed character is an ASCII letter it is
        // returned upper-cased; otherwise TextUtils.getFirstLetter is asked on the untrimmed name,
        // and its upper-cased result is kept only when it starts with an ASCII letter.
        String result = null;
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            result = (c + "").toUpperCase();
        } else {
            result = TextUtils.getFirstLetter(str).toUpperCase();
            //为了防止有不是以常见字母开头的数据
            try {
                if (!pattern.matcher(result.trim().substring(0, 1).charAt(0) + "").matches()) {
                    return "#";
                }
            } catch (Exception e) {
                return "#";
            }

        }
        return result;
    }

    /**
     * A Runnable posted on handler, not a separate thread; handler was made in onViewCreated, so
     * it runs on the main thread.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(context).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The overlay is its own application window flagged not touchable and not focusable, so
        // touches and key input reach the list beneath; it starts invisible until a letter is
        // touched.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    public void onDestroy() {
        if (overlay != null) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // The window manager holds the overlay apart from the fragment's views, so it has to
            // be removed here by hand.
            windowManager.removeView(overlay);
            overlay = null;
        }
        super.onDestroy();
    }

    public void setPlayingId(String id) {
        Log.i("new log", "PlayingId id == " + id);
        playing_id = id;
        // Refreshing the outer adapter rebinds every group row, which builds new MusicAdapters
        // that test each song against the new id; before the view exists only the id is stored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives the index in the flat musicList, not in the grouped display, or -1 when no song has
     * playing_id.
     */
    public int getPlayingPosition() {
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (music.getId().equals(playing_id)) {
                return i;
            }
        }
        return -1;
    }

    public void playNext() {
        if (musicList == null || musicList.size() == 0) {

        } else {
            int position = getPlayingPosition();
            String id = null;
            // Wraps to the first song after the last one and starts from the first when nothing is
            // playing; with three songs and index 2 playing, the id at index 0 is sent. A null or
            // empty list sends nothing.
            if (position == -1 || position == musicList.size() - 1) {
                id = musicList.get(0).getId();
            } else {
                id = musicList.get(position + 1).getId();
            }
            // Only the command is sent; playing_id stays as it was until setPlayingId is called.
            SocketOperations.controlMusic("play", id, music_mac);
        }
    }

    public void playPrevious() {
        if (musicList == null || musicList.size() == 0) {

        } else {
            String id = null;
            int position = getPlayingPosition();
            // With no playing song the first song is chosen; from index 0 it wraps to the last, so
            // with three songs the id at index 2 is sent.
            if (position == -1) {
                id = musicList.get(0).getId();
            } else {
                if (position == 0) {
                    id = musicList.get(musicList.size() - 1).getId();
                } else {
                    id = musicList.get(position - 1).getId();
                }
            }
            SocketOperations.controlMusic("play", id, music_mac);
        }
    }


    public int getMusicSize() {
        return musicList.size();
    }

    public void updateList(ArrayList<Music> musicList) {
        // Before onViewCreated has built the adapter only the reference is stored, and
        // onViewCreated's getList groups it later; afterwards the groups are rebuilt and redrawn
        // at once.
        this.musicList = musicList;
        if (adapter != null) {
            getList();
            adapter.notifyDataSetChanged();
        } else {
            Log.i("MusicLog", "adapter == null");
        }
    }

    public void setOnMusicClickListener(OnMusicClickListener musicClickListener) {
        this.musicClickListener = musicClickListener;
    }

    public void setMusic_mac(String music_mac) {
        Log.i("SetMac", "music_mac == " + music_mac);
        // Takes effect on the next playNext or playPrevious call.
        this.music_mac = music_mac;
    }

    public interface OnMusicClickListener {
        void onClick(Music music);
    }

    /**
     * Finds the song row's views once and stores itself as the row's tag so recycled rows skip the
     * lookups.
     */
    private class MusicHolder {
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

    class MusicAdapter extends BaseAdapter {
        private List<Music> datas;

        public MusicAdapter(List<Music> datas) {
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
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_music_list, null);
                holder = new MusicHolder(convertView);
            } else {
                holder = (MusicHolder) convertView.getTag();
            }
            // The divider is hidden only on the last song of a group; it is set both ways because
            // rows are recycled.
            if (position == datas.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            Music music = datas.get(position);
            holder.tv_music_name.setText(music.getName());
            // Likewise the playing icon is set visible or gone on every bind so a recycled row
            // does not keep an old marker.
            if (music.getId().equals(playing_id)) {
                holder.iv_palying.setVisibility(View.VISIBLE);
            } else {
                holder.iv_palying.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
