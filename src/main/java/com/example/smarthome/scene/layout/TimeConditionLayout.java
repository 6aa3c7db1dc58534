/*
 * Shows a bottom sheet with two hour pickers and, on confirm, turns the chosen start and end hours
 * into a JSON condition of type time for an optional AddTimeListener. The constructor builds and
 * shows the sheet at once, wires both buttons to one shared click listener, and fills the pickers.
 * Each picker's select callback writes its text into begin or end, and the confirm branch later
 * reads them. The JSON is built by replacing placeholders in the con template.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smarthome.R;
import com.example.smarthome.app.widget.PickerView3;
import com.tandong.bottomview.view.BottomView;

import java.util.ArrayList;
import java.util.List;

public class TimeConditionLayout {

    private BottomView bottomView;
    private TextView btn_ensure , btn_cancle;
    private View view;
    private Context context;
    private AddTimeListener addTimeListener;

    private PickerView3 pv_begin_picker;
    private PickerView3 pv_end_picker;

    /**
     * Two-digit hour strings from the pickers, such as "08". They are parsed as integers before
     * comparing, so leading zeros do not matter.
     */
    private String begin , end;

    private String sta;
    private String note;
    /**
     * Template with [sta] and [note] placeholders that the confirm branch fills in. It must still
     * hold both placeholders each time a confirmation starts.
     */
    private String con = "{\"type\":\"time\",\"mac\":\"\",\"port\":\"\",\"sta\":\"[sta]\",\"dev_mc\":\"\",\"note\":\"[note]\",\"pic\":\"\",\"dev_type\":\"\"}";

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_ensure:
                    //判断时间是否符合逻辑，如不符合则提示
                    if (Integer.valueOf(begin) < Integer.valueOf(end)){
                        //开始拼接sta和note
                        if (Integer.valueOf(begin) == Integer.valueOf(end)){
                            sta = Integer.valueOf(begin) + "-" + Integer.valueOf(end);
                            note ="在" + Integer.valueOf(begin) + "点和" + (Integer.valueOf(begin) + 1) + "点之间才启动";
                        }else {
                            // For begin "08" and end "17", sta becomes "8-17" and the note names
                            // hours 8 and 17.
                            sta = Integer.valueOf(begin) + "-" + Integer.valueOf(end);
                            note ="在" + Integer.valueOf(begin) + "点和" + Integer.valueOf(end) + "点之间才启动";
                        }

                        // The template is saved here and restored after the callback, so a second
                        // confirmation still finds the placeholders to replace.
                        String con2 = con;
                        con = con.replace("[sta]" , sta);
                        con = con.replace("[note]" , note);
                        if (addTimeListener != null){
                            addTimeListener.addTime(con);
                        }
                        con = con2;
                        bottomView.dismissBottomView();
                    }else {
                        Toast.makeText(context , "时间不合理！" , Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_cancel:
                    bottomView.dismissBottomView();
                    break;
            }
        }
    };


    public TimeConditionLayout(Context context){

        this.context = context;

        bottomView = new BottomView(this.context, R.style.BottomViewTheme_Defalut, R.layout.layout_time_condition);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.showBottomView(true);
        view = bottomView.getView();

        btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
        btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
        btn_ensure.setOnClickListener(listener);
        btn_cancle.setOnClickListener(listener);
        pv_begin_picker = (PickerView3) view.findViewById(R.id.pv_begin_picker);
        pv_end_picker = (PickerView3) view.findViewById(R.id.pv_end_picker);

        // Starting values used until a picker reports a selection. With both at 00, a confirm is
        // rejected because 0 is not before 0.
        begin = "00";
        end = "00";
        //初始化时间选择
        initTimePicker(0 , 0);

    }

    private void initTimePicker(int begin , int end) {

        //生成开始和结束的小时选择器
        List<String> begins  = new ArrayList<>();
        List<String> ends = new ArrayList<>();

        // The start list runs from 00 to 24 and the end list from 00 to 23, each padded to two
        // digits.
        for (int i = 0 ; i < 25 ; i++){
            begins.add(i < 10 ? "0"+i : ""+i);
        }
        for (int i = 0 ; i < 24 ; i++){
            ends.add(i < 10 ? "0"+i : ""+i);
        }

        pv_begin_picker.setData(begins);
        pv_begin_picker.setOnSelectListener(new PickerView3.onSelectListener() {
            @Override
            public void onSelect(String text) {
                TimeConditionLayout.this.begin = text;
            }
        });
        pv_begin_picker.setSelected(begin);

        pv_end_picker.setData(ends);
        pv_end_picker.setOnSelectListener(new PickerView3.onSelectListener() {
            @Override
            public void onSelect(String text) {
                TimeConditionLayout.this.end = text;
            }
        });
        pv_end_picker.setSelected(end);

    }

    /**
     * May be left unset; the confirm branch then only dismisses the sheet.
     */
    public void setAddTimeListener(AddTimeListener addTimeListener) {
        this.addTimeListener = addTimeListener;
    }

    /**
     * Receives the filled JSON condition string once for each accepted confirmation.
     */
    public interface AddTimeListener{
        public void addTime(String str);
    }

}
