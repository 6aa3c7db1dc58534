/*
 * Shows a bottom sheet listing four fixed member levels, marks the one matching curLevel with a
 * dot, and reports the user's pick. Each row is a map holding a level code under "curLevel" and a
 * yxrq value, and getLevelName turns that pair into the shown text. The constructor shows the
 * sheet, fills the rows and attaches the adapter. A tap notifies the LevelSelectListener with the
 * raw pair, then stores the row's display name in curLevel and redraws so the dot moves. Picking
 * the level-0 row that carries yongjiu first needs confirming in a dialog.
 */
package com.example.smarthome.member.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.tandong.bottomview.view.BottomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelSelectView {
    private Context context;
    private View view;
    private BottomView bottomView;

    private List<Map<String, String>> levels;
    private ListView lv_level_select;
    /**
     * Value of yxrq that, with level 0, makes getLevelName return the administrator string rather
     * than the temporary one; the first two rows carry it.
     */
    private final String yongjiu = "202001010101";
    /**
     * Holds a display name as returned by getLevelName, not a level code; getView compares it with
     * each row's name, so the constructor argument must be such a name for any dot to show at
     * first.
     */
    private String curLevel;

    private LevelSelectListener levelSelectListener;

    public LevelSelectView(Context context, String curLevel) {
        this.context = context;
        this.curLevel = curLevel;
        bottomView = new BottomView(this.context, R.style.BottomViewTheme_Delete, R.layout.layout_level_select);
        // 设置从底部进入的动画
        bottomView.setAnimation(R.style.BottomToTopAnim);
        // 显示BottomView

        bottomView.showBottomView(true);
        view = bottomView.getView();
        lv_level_select = (ListView) view.findViewById(R.id.lv_level_select);

        // levels must exist before initLevels fills it and before the adapter is attached, since
        // the adapter reads it for its count.
        levels = new ArrayList<>();
        initLevels();
        // levelAdapter and itemClickListener are field initializers, so they are already built
        // when this body runs although they are declared later in the class.
        lv_level_select.setAdapter(levelAdapter);
        lv_level_select.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes levels directly because the adapter shows the rows in the same
            // order.
            final Map<String, String> map = levels.get(position);
            // 选择永久管理员前需要确认
            if (map.get("curLevel").equals("0") && map.get("yxrq").equals("202001010101")) {
                // The row is held in a final local so the dialog's button handler can still read
                // it after onItemClick has returned.
                WarringDialog.Builder customBuilder = new WarringDialog.Builder(context);
                customBuilder.setTitle(R.string.level_warring)
                        .setMessage(R.string.level_tips)
                        .setNegativeButton(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener gets the raw code and yxrq; cancelling instead
                                // leaves curLevel and the list unchanged.
                                if (levelSelectListener != null) {
                                    levelSelectListener.onLevelSelect(map.get("curLevel"), map.get("yxrq"));
                                }
                                // The dot only moves after confirming; curLevel takes the display
                                // name, e.g. "0" with yongjiu gives the administrator string.
                                curLevel = getLevelName(map.get("curLevel"), map.get("yxrq"));
                                Log.i("LevelTest", "curLevel == " + curLevel);
                                initLevels();
                                levelAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                customBuilder.create().show();
            } else {
                if (levelSelectListener != null) {
                    levelSelectListener.onLevelSelect(map.get("curLevel"), map.get("yxrq"));
                }
                // Any other row applies at once with the same steps as the confirmed branch.
                curLevel = getLevelName(map.get("curLevel"), map.get("yxrq"));
                initLevels();
                levelAdapter.notifyDataSetChanged();
            }
        }
    };

    public void initLevels() {
        // Clearing first keeps the list at four rows when a tap calls this again, instead of
        // letting it grow.
        levels.clear();
        Map<String, String> map0 = new HashMap<>();
        map0.put("curLevel", "0");
        map0.put("yxrq", yongjiu);
        levels.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("curLevel", "1");
        map1.put("yxrq", yongjiu);
        levels.add(map1);

        Map<String, String> map8 = new HashMap<>();
        map8.put("curLevel", "8");
        map8.put("yxrq", "0");
        // Level 8 and the last level-0 row use "0" as yxrq, so the last row maps to the temporary
        // administrator name.
        levels.add(map8);

        Map<String, String> map0_ = new HashMap<>();
        map0_.put("curLevel", "0");
        map0_.put("yxrq", "0");
        levels.add(map0_);
    }

    private BaseAdapter levelAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return levels.size();
        }

        @Override
        public Object getItem(int position) {
            return levels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_level_select, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_dot);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_level);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both the row text and the dot test use the display name, so the dot shows only on
            // rows whose name equals curLevel.
            String level = getLevelName(levels.get(position).get("curLevel"), levels.get(position).get("yxrq"));
            viewHolder.textView.setText(level);
            Log.i("LevelTest", "curLevel == " + curLevel);
            if (level.equals(curLevel)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    private class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    public void setLevelSelectListener(LevelSelectListener levelSelectListener) {
        this.levelSelectListener = levelSelectListener;
    }

    public interface LevelSelectListener {
        void onLevelSelect(String level, String yxrq);
    }

    /**
     * Maps a code and yxrq to a localized name: 0 gives administrator when yxrq equals yongjiu,
     * otherwise temporary administrator; 1 gives member; 8 gives user experience; 9 and any other
     * number give null. level must parse as an int or Integer.valueOf throws
     * NumberFormatException, and for code 0 yxrq must not be null.
     */
    public String getLevelName(String level, String yxrq) {
        String levelName = null;
        switch (Integer.valueOf(level)) {
            case 0:
                if (yxrq.equals(yongjiu)) {
                    levelName = context.getString(R.string.administrator);
                } else {
                    levelName = context.getString(R.string.temporary_administrator);
                }
                break;
            case 1:
                levelName = context.getString(R.string.member);
                break;
            case 8:
                levelName = context.getString(R.string.user_experience);
                break;
            case 9:
                break;
            default:
                String unknownName = "unknow" + level;
                break;
        }
        return levelName;
    }
}
