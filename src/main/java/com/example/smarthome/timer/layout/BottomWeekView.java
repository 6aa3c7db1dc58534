/*
 * Bottom sheet for picking weekdays: seven Day rows from Sunday to Saturday are preselected from
 * the week string, toggled on tap, and turned back into a string by makeDate when ensure is
 * pressed. The string holds day indexes 0 (Sunday) to 6, separated by ";", with runs of
 * consecutive days written as "a-b" and "*" meaning no day. getList does the reverse parse. The
 * date row instead starts ChoseDateActivity for a result and closes the sheet.
 */
package com.example.smarthome.timer.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.timer.activity.ChoseDateActivity;
import com.tandong.bottomview.view.BottomView;

import java.util.ArrayList;
import java.util.List;

public class BottomWeekView {
    private Context context;
    private BottomView bottomView;
    private View view;
    private List<Day> datas;
    private ListView lv_week_list;
    private String week;
    private TextView btn_ensure;
    private TextView btn_cancle;
    private RelativeLayout rl_date;
    private SetWeekListener setWeekListener;
    private String date;
    /**
     * The sheet is shown as soon as the object is built. week must not be null, because initDatas
     * calls equals on it.
     */
    public BottomWeekView(Context context, String week, String date) {
        this.context = context;
        this.week = week;
        this.date = date;
        Log.i("abc","week == " + week + "data == " + date);
        bottomView = new BottomView(context, R.style.BottomViewTheme_Transparent,
                R.layout.layout_buttom_week_list);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.showBottomView(true);
        view = bottomView.getView();
        // Must run before the adapter is attached, since getCount and getView read datas.
        initDatas();
        btn_ensure = (TextView)view.findViewById(R.id.btn_ensure);
        btn_cancle = (TextView)view.findViewById(R.id.btn_cancel);
        btn_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, ensure closes the sheet and the selection is dropped.
				if(setWeekListener != null){
					setWeekListener.setWeek(makeDate(datas));
				}
				bottomView.dismissBottomView();
			}
		});
        btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomView.dismissBottomView();
			}
		});
        lv_week_list = (ListView)view.findViewById(R.id.lv_week_list);
        lv_week_list.setAdapter(adapter);
        lv_week_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Each tap flips the row's selection, and the redraw shows or hides its dot.
                if (datas.get(position).isSelect()) {
                    datas.get(position).setSelect(false);
                } else {
                    datas.get(position).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        rl_date = (RelativeLayout)view.findViewById(R.id.rl_date);
        rl_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back to the host Activity's onActivityResult with request code
				// 2; a context that is not an Activity throws ClassCastException.
				Intent intent = new Intent(BottomWeekView.this.context, ChoseDateActivity.class);
				intent.putExtra("date", BottomWeekView.this.date);
				((Activity)BottomWeekView.this.context).startActivityForResult(intent, 2);
				bottomView.dismissBottomView();
			}
		});
    }

    /**
     * List position is the day index the week string uses, so this order must match it: 0 is
     * Sunday and 6 is Saturday. An index above 6 from getList throws IndexOutOfBoundsException.
     */
    public void initDatas() {
        datas = new ArrayList<Day>();
        datas.add(new Day(context.getString(R.string.sunday)));
        datas.add(new Day(context.getString(R.string.monday)));
        datas.add(new Day(context.getString(R.string.tuesday)));
        datas.add(new Day(context.getString(R.string.wednesday)));
        datas.add(new Day(context.getString(R.string.thursday)));
        datas.add(new Day(context.getString(R.string.friday)));
        datas.add(new Day(context.getString(R.string.saturday)));
        if(!week.equals("*")){
            List<Integer> list = getList(week);
            for(int i = 0; i < list.size(); i ++){
                datas.get(list.get(i)).setSelect(true);
            }
        }

    }

    /**
     * Field initializers run before the constructor body, so this adapter already exists when it
     * is attached to the list.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag instead of inflating and
            // looking up views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_with_dot, null);
                viewHolder = new ViewHolder(convertView); //view holder 存在的意义是提升效率不用每次都重构
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Day day = datas.get(position);
            viewHolder.tv_day.setText(day.getName());
            viewHolder.tv_day.setTextColor(Color.parseColor("#777777"));
            if (day.isSelect()) {
                viewHolder.iv_select_dot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_select_dot.setVisibility(View.GONE);
            }
            // The separator line is hidden on every row.
            viewHolder.line.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public int getCount() {
            return datas.size();
        }
    };

    class ViewHolder {
        public ViewHolder(View v) {
            tv_day = (TextView) v.findViewById(R.id.tv_item_name);
            iv_select_dot = (ImageView) v.findViewById(R.id.iv_select_dot);
            line = (ImageView) v.findViewById(R.id.line);
            v.setTag(this);
        }

        TextView tv_day;
        ImageView iv_select_dot;
        ImageView line;
    }

    /**
     * One weekday row: its display name and whether it is selected; every day starts unselected.
     */
    class Day {
        String name;
        boolean select;

        public Day(String name) {
            this.name = name;
            this.select = false;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

	/**
	 * 功能描述：根据选择的日期集合生成字符串
	 */
	public String makeDate(List<Day> days) {
		// Walks the days once and groups consecutive selected indexes into runs, each written with
		// a leading ";" that is cut off at the end. Example: 0,1,2,4,6 selected gives head 0 and
		// count 3 through index 2, closes ";0-2" at 4, closes ";4" at 6, appends ";6" after the
		// loop, and returns "0-2;4;6". With all seven selected the result is "0-6", not "*".
		String date = "";
		int head = -1; // 当前连续区间的起始索引
		int last = -1; // 当前连续区间的结束索引
		int num; // 当前被选中日期的索引
		int count = 1; // 当前连续区间包含的天数
		if (days.size() != 0) {
			for (int i = 0; i < days.size(); i++) {
				if (days.get(i).isSelect()) {
					num = i;
					if (head == -1) { //  状态一： 第一次被选中 
						head = num;
						last = num;
					} else {
						// num - head equals count only when num directly follows the last day in
						// the current run.
						if (num - head == count) { // 状态二：连续日期
							last = num;
							count++;
						} else { //  状态三：一个连续的日期结束了
							if(count == 1){ 
								date = date + ";" + head;
							}else{
								date = date + ";" + head + "-" + last;
							}
							count = 1;
							head = num;
							last = num;
						}
					}
				}
			}
			if(head == -1 && last == -1){ // 没有选择任何一天
				return "*";
			} else {
				// head == last means the open run has one day, so it is written without a dash.
				if(head == last){
					date = date + ";" + head;
				} else {
					date = date + ";" + head + "-" + last;
				}
			}
			
		} else {
			return "*";
		}
		Log.i("abc","date == " + date);
		// Drops the leading ";" added before the first run.
		if (date != null && !date.equals("")) {
			return date.substring(1, date.length());
		} else {
			return "*";
		}
	}
	
	/**
	 * 功能描述：根据选择的日期字符串生成集合
	 */
	public List<Integer> getList(String week){
		// Splits on ";" and expands each piece into indexes: "a-b" gives a through b inclusive, a
		// piece that starts with "-" begins at 0, and a plain number is added alone. Example:
		// "0-2;4;6" gives [0,1,2,4,6]. An empty or non-numeric piece throws NumberFormatException.
		// The week parameter shadows the field, so cutting it down leaves the field unchanged.
		List<Integer> list = new ArrayList<Integer>();
		int begin = 0;
		int end = 0;
		while(week.contains(";")){
			String tmp = week.substring(0, week.indexOf(";"));
			week = week.substring(week.indexOf(";") + 1, week.length());
			if(tmp.contains("-")){
				if(tmp.indexOf("-") == 0){
					begin = 0;
				} else {
					begin = Integer.valueOf(tmp.substring(0, tmp.indexOf("-")));
				}
				end = Integer.valueOf(tmp.substring(tmp.indexOf("-") + 1, tmp.length()));
				for(int i = begin; i <= end; i++){
					list.add(i);
				}
			} else {
				list.add(Integer.valueOf(tmp));
			}
		}
		// Whatever follows the last ";" (or the whole string if it has none) still has to be
		// parsed.
		String tmp = week;
		if(tmp.contains("-")){
			if(tmp.indexOf("-") == 0){
				begin = 0;
			} else {
				begin = Integer.valueOf(tmp.substring(0, tmp.indexOf("-")));
			}
			end = Integer.valueOf(tmp.substring(tmp.indexOf("-") + 1, tmp.length()));
			for(int i = begin; i <= end; i++){
				list.add(i);
			}
		} else {
			list.add(Integer.valueOf(tmp));
		}
		return list;
	}
    /**
     * Receives the encoded week string when ensure is pressed.
     */
    public interface SetWeekListener{
    	public void setWeek(String week);
    }
    
    public void setWeekListener(SetWeekListener setWeekListener){
    	this.setWeekListener = setWeekListener;
    }
}
