/*
 * Lets the user pick months and days of the month for a timer, and returns them as a compact
 * "months,days" string. onCreate reads the incoming date extra, and initList parses it into the
 * selection flags of two Day lists (12 months, 31 days). Adapters render those lists as a
 * horizontal month row and a day grid. Every month change recomputes maxDay, the longest month
 * among the selected ones, which limits which days are shown, selectable and counted by select
 * all. On confirm, makeDate turns each list back into ranges, and the result is returned with
 * result code 1.
 */
package com.example.smarthome.timer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.R;
import com.example.smarthome.timer.adapter.MonthAdapter;
import com.example.smarthome.timer.entity.Day;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChoseDateActivity extends BaseActivity {

    private ImageView btn_back;
    private ImageView btn_ok;
    private RecyclerView rcv_month;
    private MonthAdapter monthAdapter;
    private GridView gv_day_list;
    private DayAdapter dayAdapter;
    private TextView tv_select_all;
    private TextView tv_day_select_all;

    /**
     * Number of day cells currently valid. getMaxDay keeps it in step with the months, and the day
     * adapter, the day click handler and day select all read it.
     */
    private int maxDay = 31;

    private List<Day> months;
    private List<Day> days;

    /**
     * Incoming selection in the form months,days, where each side is * or a list such as 1-3;5. It
     * must be present and contain a comma when initList runs.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_date);

        date = getIntent().getStringExtra("date");

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        rcv_month = (RecyclerView) findViewById(R.id.rcv_month);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_day_select_all = (TextView) findViewById(R.id.tv_day_select_all);
        gv_day_list = (GridView) findViewById(R.id.gv_day_list);

        btn_back.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        tv_select_all.setOnClickListener(listener);
        tv_day_select_all.setOnClickListener(listener);

        initList();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv_month.setLayoutManager(linearLayoutManager);

        monthAdapter = new MonthAdapter(context , months);
        dayAdapter = new DayAdapter(days);
        rcv_month.setAdapter(monthAdapter);
        gv_day_list.setAdapter(dayAdapter);

        monthAdapter.setOnItemClickListener(new MonthAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Toggling a month can change maxDay, so the day grid is refreshed too; its
                // adapter hides and deselects days past the new limit.
                if (months.get(position).isSelect()){
                    months.get(position).setSelect(false);
                }else {
                    months.get(position).setSelect(true);
                }
                getMaxDay();
                monthAdapter.notifyDataSetChanged();
                dayAdapter.notifyDataSetChanged();
                // The label flips to cancel only when all 12 months are selected.
                if (checkAll(months, 12)){
                    tv_select_all.setText(R.string.cancel);
                }else {
                    tv_select_all.setText(R.string.select_all);
                }
            }
        });
        gv_day_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (days.get(position).isSelect()){
                    days.get(position).setSelect(false);
                }else {
                    days.get(position).setSelect(true);
                }
                dayAdapter.notifyDataSetChanged();
                // Only the first maxDay days are checked, so days hidden for a short month do not
                // block the all-selected state.
                if (checkAll(days, maxDay)){
                    tv_day_select_all.setText(R.string.cancel);
                }else {
                    tv_day_select_all.setText(R.string.select_all);
                }
            }
        });

    }

    public void initList() {
        Log.i("abc", "date == " + date);
        months = new ArrayList<>();
        for (int i = 1 ; i <= 12 ; i++){
            months.add(new Day(i+""));
        }

        days = new ArrayList<>();
        for (int i = 1 ; i <= 31 ; i++){
            days.add(new Day(i+""));
        }

        // "*,*" leaves every month and day unselected. Otherwise each side is handled on its own:
        // * selects every entry, and any other text is expanded by getList.
        if (!date.equals("*,*")){
            if (date.substring(0 , date.indexOf(",")).equals("*")){
                for (int i = 0 ; i < 12 ; i++){
                    months.get(i).setSelect(true);
                }
            }else {
                List<Integer> monthList = getList(date.substring(0 , date.indexOf(",")));
                for (int i = 0 ; i < monthList.size() ; i++){
                    // Values are 1-based, so month 3 marks index 2. A value outside 1 to 12 throws
                    // IndexOutOfBoundsException.
                    months.get(monthList.get(i)-1).setSelect(true);
                }
            }
            if (date.substring(date.indexOf(",") + 1 , date.length()).equals("*")){
                for (int i = 0 ; i < 31 ; i++){
                    days.get(i).setSelect(true);
                }
            }else {
                List<Integer> dataList = getList(date.substring(date.indexOf(",") + 1 , date.length()));
                for (int i = 0 ; i < dataList.size() ; i++){
                    days.get(dataList.get(i)-1).setSelect(true);
                }
            }
        }
        // Runs after the flags are set so that maxDay reflects the months read from the intent.
        getMaxDay();
    }

    /**
     * Collapses the selected entries into ranges joined by ";". begin marks the start of the
     * current run, and step is how far the next consecutive number must be from it. For selections
     * 1, 2, 3 and 5, the 2 and 3 extend the run to 1-3 with step 3. Then 5 is 4 away, so ";1-3" is
     * written and a new run starts at 5. The tail adds ";5" and the leading ";" is cut, giving
     * "1-3;5". An empty list or no selection gives "*".
     */
    public String makeDate(List<Day> list){

        String date;
        if (list.size() == 0){
            date = "*";
        }else {

            date = "";
            int begin = -1 , end = -1;
            int step = 1;
            for (int i = 0 ; i < list.size() ; i++){
                if (list.get(i).isSelect()){
                    int num = Integer.valueOf(list.get(i).getName());
                    if (begin == -1){
                        begin = num;
                        end = num;
                    }else if (num - begin == step){
                        end = num;
                        step++;
                    }else {
                        // A run of one number is written alone, not as n-n.
                        if (step == 1){
                            date = date + ";" + begin;
                        }else {
                            date = date +  ";" + begin + "-"  + end;
                        }
                        begin = num;
                        end = num;
                        step = 1;
                    }
                }
            }

            // No selected entry was found.
            if (begin == -1 && end == -1){
                date = "*";
            }else {

                if (begin == end){
                    date = date + ";" + begin;
                }else {
                    date =   date + ";" + begin + "-"  + end;
                }

                Log.i("abc" , "date == " + date);
                if (date != null && !date.equals("")){
                    date = date.substring(1 , date.length());
                }else {
                    date = "*";
                }
            }
        }
        return date;
    }

    /**
     * Inverse of makeDate: it splits on ";", expands each a-b part into every number from a to b,
     * and adds a lone number as is. A part starting with "-" counts from 0. For "1-3;5" it returns
     * 1, 2, 3, 5.
     */
    public List<Integer> getList(String date){
        Log.i("abc" , date);
        List<Integer> list = new ArrayList<>();
        while (date.contains(";")){
            String str = date.substring(0 , date.indexOf(";"));
            date = date.substring(date.indexOf(";") + 1 , date.length());
            int begin;
            int end;
            if (str.contains("-")){
                if (str.indexOf("-") == 0){
                    begin = 0;
                }else {
                    begin = Integer.valueOf(str.substring(0 , str.indexOf("-")));
                }
                end = Integer.valueOf(str.substring(str.indexOf("-") + 1 , str.length()));
                for (int i = begin ; i <= end ; i++){
                    list.add(i);
                }
            }else {
                list.add(Integer.valueOf(str));
            }
        }
        // The part after the last ";", or the whole string when there is no ";", is handled the
        // same way.
        String str = date;
        int begin;
        int end;
        if (str.contains("-")){
            if (str.indexOf("-") == 0){
                begin = 0;
            }else {
                begin = Integer.valueOf(str.substring(0 , str.indexOf("-")));
            }
            end = Integer.valueOf(str.substring(str.indexOf("-") + 1 , str.length()));
            for (int i = begin ; i <= end ; i++){
                list.add(i);
            }
        }else {
            list.add(Integer.valueOf(str));
        }
        return list;
    }

    //根据选择的月份计算可选的最大天数
    public void getMaxDay(){
        // Takes the largest month length among the selected months. With none selected, maxDay
        // stays 0 and falls back to 31 below.
        if (months == null || months.size() == 0){
            maxDay = 31;
        }else {

            maxDay = 0;
            for (int i = 0 ;i < months.size() ; i++){
                if (months.get(i).isSelect()){
                    // Index 1 is February: 29 days when the current year number is divisible by 4,
                    // and 28 otherwise. Indexes 3, 5, 8 and 10 are the 30-day months, so selecting
                    // February and April gives 30.
                    if (i == 1){
                        SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy" );
                        String date =   sdf.format(new Date());
                        if (Integer.valueOf(date) % 4 == 0){
                            if (29 > maxDay){
                                maxDay = 29;
                            }
                        }else {
                            if (28 > maxDay){
                                maxDay = 28;
                            }
                        }
                    }else if (i == 3 || i == 5 || i == 8 || i == 10){
                        if (30 > maxDay){
                            maxDay = 30;
                        }
                    }else {
                        if(31 > maxDay){
                            maxDay = 31;
                        }
                    }
                }
            }
        }
        if (maxDay == 0){
            maxDay = 31;
        }
        Log.i("new log" , "max day == " + maxDay);
    }

    /**
     * Returns true only when each of the first maxDay entries is selected. The list must hold at
     * least maxDay items.
     */
    public boolean checkAll(List<Day> list , int maxDay){
        boolean b = true;
        for (int i = 0 ; i < maxDay ; i++){
            if (!list.get(i).isSelect()){
                b = false;
                break;
            }
        }
        return b;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back:
                    setResult(0);
                    finish();
                    break;
                case R.id.btn_ok:
                    String month = "";
                    // A full selection collapses to 1-12 or 1-31 and is sent as "*" instead.
                    // Months 1 to 3 with days 1 and 15 give "1-3,1;15".
                    if (makeDate(months).equals("1-12")){
                        month = "*";
                    }else {
                        month = makeDate(months);
                    }

                    String day = "";
                    if (makeDate(days).equals("1-31")){
                        day = "*";
                    }else {
                        day = makeDate(days);
                    }

                    String date = month + "," + day;
                    Log.i("abc" ,"date == " + date);
                    Intent intent = new Intent();
                    intent.putExtra("date" , date);
                    // Result code 1 carries the date extra; the back button returns 0 without
                    // data.
                    setResult(1 , intent);
                    finish();
                    break;
                case R.id.tv_select_all:
                    // The label text decides the direction: it selects all while it reads select
                    // all, and clears otherwise.
                    if (tv_select_all.getText().equals(getString(R.string.select_all))){
                        for (int i = 0 ; i < months.size() ; i++){
                            months.get(i).setSelect(true);
                        }
                        tv_select_all.setText(getString(R.string.cancel));
                    }else {
                        for (int i = 0 ; i < months.size() ; i++){
                            months.get(i).setSelect(false);
                        }
                        tv_select_all.setText(R.string.select_all);
                    }
                    getMaxDay();
                    monthAdapter.notifyDataSetChanged();
                    dayAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_day_select_all:
                    if (tv_day_select_all.getText().equals(getString(R.string.select_all))){
                        for (int i = 0 ; i < days.size() ; i++){
                            // Only days up to maxDay are selected, so days hidden for the chosen
                            // months stay off.
                            if (i < maxDay){
                                days.get(i).setSelect(true);
                            }
                        }
                        tv_day_select_all.setText(R.string.cancel);
                    }else {
                        for (int i = 0 ; i < days.size() ; i++){
                            days.get(i).setSelect(false);
                        }
                        tv_day_select_all.setText(R.string.select_all);
                    }
                    dayAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Renders the same list object the activity edits, so notifyDataSetChanged shows any flag
     * change.
     */
    private class DayAdapter extends BaseAdapter{

        private List<Day> list;

        public DayAdapter(List<Day> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null){
                convertView = LayoutInflater.from(ChoseDateActivity.this).inflate(R.layout.item_day_list, null);
                viewHolder = new ViewHolder(convertView);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_day.setText(list.get(position).getName());
            if (list.get(position).isSelect()){
                viewHolder.iv_day_bg.setVisibility(View.VISIBLE);
                viewHolder.tv_day.setTextColor(Color.parseColor("#ffffff"));
            }else {
                viewHolder.iv_day_bg.setVisibility(View.INVISIBLE);
                viewHolder.tv_day.setTextColor(Color.parseColor("#333333"));
            }

            // Days beyond maxDay are hidden and also deselected here, so choosing shorter months
            // clears those days once the grid redraws.
            if (maxDay < position + 1){
                list.get(position).setSelect(false);
                viewHolder.tv_day.setVisibility(View.GONE);
                viewHolder.iv_day_bg.setVisibility(View.GONE);
            }else {
                viewHolder.tv_day.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Holds one cell's views and attaches itself to the cell as its tag, so recycled cells skip
     * the view lookups.
     */
    private class ViewHolder{

        public TextView tv_day;
        public ImageView iv_day_bg;

        public ViewHolder(View v){
            tv_day = (TextView) v.findViewById(R.id.tv_day);
            iv_day_bg = (ImageView) v.findViewById(R.id.iv_day_bg);
            v.setTag(this);
        }
    }
}
