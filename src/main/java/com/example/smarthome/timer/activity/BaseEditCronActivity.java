/*
 * Edits one timer. onCreate reads the timer from the Intent extras into fields. The click
 * listener, the picker callbacks and onActivityResult change those fields and refresh their rows,
 * and save() joins them back into a cron text and sends it in a GET url. The cron is split once by
 * splitCron: minute and hour become ints for the pickers, while days, months and week stay as raw
 * strings until save joins them. Subclasses supply only the Cron type and the title name. The
 * static splitCron, getTimeText and getRepeatText read any cron text without needing an activity.
 */
package com.example.smarthome.timer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.app.widget.PickerView3;
import com.example.smarthome.scene.activity.SceneListActivity;
import com.example.smarthome.scene.entity.Scene;
import com.example.smarthome.timer.layout.BottomWeekView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Editor shared by the two timer types: name, the scene to run (SceneListActivity in choose mode),
 * time, repeat days (BottomWeekView, and from it ChoseDateActivity) and the push switch. Without an
 * "id" extra it creates a timer (api_ins_cron), otherwise it updates that timer (api_upd_cron).
 *
 * The cron text is "minute hour days months week", separated by spaces: the week field is what
 * BottomWeekView gives (0 Sunday .. 6 Saturday), days and months are the two halves of what
 * ChoseDateActivity gives ("months,days"); lists inside a field use ';' and '-', and "*" means
 * no restriction. A new timer starts as "0 0 * * *", every day at 00:00.
 */
public abstract class BaseEditCronActivity extends BaseActivity {

    /**
     * Request code for the scene chooser; onActivityResult only accepts its answer together with
     * result code 1.
     */
    private static final int REQUEST_SCENE = 1;
    private static final int REQUEST_DATE = 2;             // BottomWeekView starts ChoseDateActivity with 2

    private String id;                                     // null for a new timer
    private String mc;
    /**
     * After onCreate this is never null: "" means no scene is chosen, and save refuses to send it.
     */
    private String sce_id;
    /**
     * The only text field that may stay null: null means the name is not known yet, and showScene
     * then looks it up by sce_id.
     */
    private String sce_mc;
    /**
     * Always "1" or "0" after onCreate; the switch flips between the two, and save puts the value
     * into the url as it is.
     */
    private String is_push;
    /**
     * Kept as ints because the picker lists are built so that position i holds the number i, so
     * these values also serve as the selected positions.
     */
    private int hour;
    private int minute;
    /**
     * days, months and week stay raw cron fields ("*" or ';'/'-' lists) and are joined back in
     * save without being parsed.
     */
    private String days;
    private String months;
    private String week;

    private ImageView btn_back;
    private ImageView btn_ok;
    private TextView tv_title;
    private RelativeLayout rl_cron_name;
    private RelativeLayout rl_cron_scene;
    private RelativeLayout rl_cron_repeat;
    private TextView tv_cron_name;
    private TextView tv_cron_scene;
    private TextView tv_cron_repeat;
    private PickerView3 pv_hour;
    private PickerView3 pv_minute;
    private ImageView iv_switch_push;

    private EditDialog editDialog;
    private ProgressDialog pDialog;

    /** The Cron type this editor writes: "DS" or "XF". */
    protected abstract String getCronType();

    /** Name of the timer type, used in the title. */
    protected abstract int getTypeName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cron);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_cron_name = (RelativeLayout) findViewById(R.id.rl_cron_name);
        rl_cron_scene = (RelativeLayout) findViewById(R.id.rl_cron_scene);
        rl_cron_repeat = (RelativeLayout) findViewById(R.id.rl_cron_repeat);
        tv_cron_name = (TextView) findViewById(R.id.tv_cron_name);
        tv_cron_scene = (TextView) findViewById(R.id.tv_cron_scene);
        tv_cron_repeat = (TextView) findViewById(R.id.tv_cron_repeat);
        pv_hour = (PickerView3) findViewById(R.id.pv_hour);
        pv_minute = (PickerView3) findViewById(R.id.pv_minute);
        iv_switch_push = (ImageView) findViewById(R.id.iv_switch_push);

        btn_back.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        rl_cron_name.setOnClickListener(listener);
        rl_cron_scene.setOnClickListener(listener);
        rl_cron_repeat.setOnClickListener(listener);
        iv_switch_push.setOnClickListener(listener);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        mc = intent.getStringExtra("mc");
        sce_id = intent.getStringExtra("sce_id");
        is_push = intent.getStringExtra("is_push");
        // splitCron always returns five fields whose first two parse as ints, so the two
        // Integer.valueOf calls below cannot throw. A missing or malformed cron extra gives 00:00,
        // every day.
        String[] fields = splitCron(intent.getStringExtra("cron"));
        minute = Integer.valueOf(fields[0]);
        hour = Integer.valueOf(fields[1]);
        days = fields[2];
        months = fields[3];
        week = fields[4];
        // A null name or scene becomes "", so later equals calls and the checks in save can rely
        // on non-null strings.
        if (mc == null) {
            mc = "";
        }
        if (sce_id == null) {
            sce_id = "";
        }
        // Push defaults to off when the extra is missing or empty.
        if (is_push == null || is_push.equals("")) {
            is_push = "0";
        }

        // A missing id picks the add title, a present one the edit title; the type name is
        // formatted into either.
        tv_title.setText(getString(id == null ? R.string.add_cron_title : R.string.edit_cron_title,
                getString(getTypeName())));
        tv_cron_name.setText(mc);
        // The rows are filled before pDialog is built; showScene may start a network lookup whose
        // callback only touches the scene row.
        showRepeat();
        showPush();
        initTimePicker();
        showScene();

        // Only save shows this dialog, and both save callbacks dismiss it; touching outside it
        // does not close it while the request runs.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(R.string.uploading);
        pDialog.setMessage(getString(R.string.uploading_tips));
        pDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * One listener serves all six clickable views and dispatches on the view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_ok:
                    save();
                    break;
                case R.id.rl_cron_name:
                    // A new EditDialog is built on every tap, so its EditText always starts from
                    // the current mc.
                    initNameDialog();
                    editDialog.show();
                    break;
                case R.id.rl_cron_scene:
                    Intent intent = new Intent(context, SceneListActivity.class);
                    // Passes the current choice so the list can know it; the answer arrives in
                    // onActivityResult under REQUEST_SCENE.
                    intent.putExtra("isChose", true);
                    intent.putExtra("sce_id", sce_id);
                    intent.putExtra("sce_mc", sce_mc);
                    startActivityForResult(intent, REQUEST_SCENE);
                    break;
                case R.id.rl_cron_repeat:
                    // The sheet shows itself; its date row leaves for ChoseDateActivity (request 2).
                    BottomWeekView weekView = new BottomWeekView(context, week, months + "," + days);
                    // Only the week field comes back through this listener. Days and months return
                    // through onActivityResult as "months,days": months "*" and days "15" are
                    // passed to the view as "*,15".
                    weekView.setWeekListener(new BottomWeekView.SetWeekListener() {
                        @Override
                        public void setWeek(String w) {
                            week = w;
                            showRepeat();
                        }
                    });
                    break;
                case R.id.iv_switch_push:
                    // Any value other than "1" switches to "1", so the flag stays within "0"/"1".
                    is_push = is_push.equals("1") ? "0" : "1";
                    showPush();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need result code 1 and a non-null Intent; a chooser closed any other way
        // leaves the fields unchanged.
        if (requestCode == REQUEST_SCENE && resultCode == 1 && data != null) {
            String chosen = data.getStringExtra("sce_id");
            // SceneListActivity hands back "" when nothing was chosen.
            if (chosen != null && !chosen.equals("")) {
                sce_id = chosen;
                sce_mc = data.getStringExtra("sce_mc");
                showScene();
            }
        } else if (requestCode == REQUEST_DATE && resultCode == 1 && data != null) {
            String date = data.getStringExtra("date");
            // The date is split at its first comma: "1;3,15" gives months "1;3" and days "15".
            // Text without a comma is ignored.
            if (date != null && date.contains(",")) {
                months = date.substring(0, date.indexOf(","));
                days = date.substring(date.indexOf(",") + 1);
                showRepeat();
            }
        }
    }

    /**
     * Zero-padded lists, "00".."23" and "00".."59", so the text at each position is that
     * position's number.
     */
    private void initTimePicker() {
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(i < 10 ? "0" + i : "" + i);
        }
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : "" + i);
        }
        pv_hour.setData(hours);
        pv_hour.setSelected(hour);
        pv_hour.setOnSelectListener(new PickerView3.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Integer.valueOf drops the padding: "07" becomes 7.
                hour = Integer.valueOf(text);
            }
        });
        pv_minute.setData(minutes);
        pv_minute.setSelected(minute);
        pv_minute.setOnSelectListener(new PickerView3.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.valueOf(text);
            }
        });
    }

    @SuppressLint("NewApi")
    private void initNameDialog() {
        final EditText et = new EditText(this);
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16);
        et.setText(mc);
        et.setHint(R.string.input_cron_name);

        EditDialog.Builder b = new EditDialog.Builder(this);
        // setMaxInput is given 10 here. An empty entry keeps the dialog open with a toast; any
        // other text becomes mc and the name row.
        b.setTitle(R.string.edit_name).
                setEditText(et).
                setMaxInput(10).
                setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editDialog.dismiss();
                    }
                }).
                setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = et.getText().toString();
                        // Returning without dismiss leaves the dialog open for another try.
                        if (s.equals("")) {
                            toast(R.string.you_have_not_entered_any_content);
                            return;
                        }
                        mc = s;
                        tv_cron_name.setText(s);
                        editDialog.dismiss();
                    }
                });
        editDialog = b.create();
    }

    /**
     * Checks the name first, then the scene, then sends a single GET; the activity finishes only
     * when the server answers retcode "0".
     */
    private void save() {
        if (mc.equals("")) {
            toast(R.string.input_cron_name);
            return;
        }
        if (sce_id.equals("")) {
            toast(R.string.chose_cron_scene);
            return;
        }
        // Field order is minute hour days months week, the same order splitCron reads: 7:05 on the
        // 15th, Mondays only, gives "5 7 15 * 1". The minute and hour are not padded.
        String cron = minute + " " + hour + " " + days + " " + months + " " + week;
        String url;
        // Creating needs the gateway MAC, the subclass's type and yxbz "1"; updating needs only
        // the id.
        if (id == null) {
            url = HttpInterfaces.api_ins_cron.replace("[gw_mac]", MyApplication.getInstance().getGw_mac())
                    .replace("[type]", getCronType())
                    .replace("[yxbz]", "1");
        } else {
            url = HttpInterfaces.api_upd_cron.replace("[id]", id);
        }
        // Only the name is URI-encoded; the other placeholders take their values as they are.
        url = url.replace("[mc]", Uri.encode(mc))
                .replace("[cron]", cron)
                .replace("[sce_id]", sce_id)
                .replace("[is_push]", is_push);
        Log.i("CronLog", "save url == " + url);
        pDialog.show();
        // Both callbacks dismiss the progress dialog first. A transport error and a non-"0"
        // retcode give the same failure toast and keep the editor open.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                pDialog.dismiss();
                toast(R.string.save_cron_fail);
            }

            @Override
            public void onResponse(String response, int i) {
                pDialog.dismiss();
                if ("0".equals(JsonUtils.jsonStringToString(response, "retcode"))) {
                    finish();
                } else {
                    toast(R.string.save_cron_fail);
                }
            }
        });
    }

    /** Shows the chosen scene's name, looked up by sce_id when only the id is known. */
    private void showScene() {
        if (sce_id.equals("")) {
            tv_cron_scene.setText(R.string.not_chosen);
            return;
        }
        // A known name is shown without any lookup; onActivityResult sets the name together with
        // the id.
        if (sce_mc != null) {
            tv_cron_scene.setText(sce_mc);
            return;
        }
        // Next the app's cached scene list is searched, and a match fills sce_mc so later calls
        // skip the search.
        for (Scene scene : MyApplication.getInstance().getAllSceneList()) {
            if (sce_id.equals(scene.getSce_id())) {
                sce_mc = scene.getMc();
                tv_cron_scene.setText(sce_mc);
                return;
            }
        }
        // Not found locally, so the raw id is shown until the server's list answers.
        tv_cron_scene.setText(sce_id);
        // The id is captured here so the callback can tell whether the user picked another scene
        // meanwhile.
        final String wanted = sce_id;
        String url = HttpInterfaces.api_sel_scene_list.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(String response, int i) {
                if (!wanted.equals(sce_id) || sce_mc != null) {
                    return;                                    // another scene was chosen meanwhile
                }
                // Each entry becomes a Scene and is matched on its id; with no match the id stays
                // on screen.
                List<Map<String, Object>> list = JsonUtils.jsonStringToList(response, ConstantUtils.ENTITY_KEYWORD.EDIT_SCENE_LIST_KEYWORD, "result");
                for (Map<String, Object> map : list) {
                    Scene scene = new Scene(map);
                    if (wanted.equals(scene.getSce_id())) {
                        sce_mc = scene.getMc();
                        tv_cron_scene.setText(sce_mc);
                        return;
                    }
                }
            }
        });
    }

    private void showRepeat() {
        // getRepeatText expects a whole cron text, so a fixed "0 0" time is put before the three
        // repeat fields.
        tv_cron_repeat.setText(getRepeatText(this, "0 0 " + days + " " + months + " " + week));
    }

    private void showPush() {
        iv_switch_push.setBackgroundResource(is_push.equals("1") ? R.drawable.switch_open : R.drawable.switch_close);
    }

    /**
     * The five fields of a cron text (minute, hour, days, months, week). Anything that is not five
     * fields with a numeric minute 0-59 and hour 0-23 gives the new-timer value "0 0 * * *".
     */
    public static String[] splitCron(String cron) {
        // null becomes an empty array. Outer spaces are trimmed and the text is split on runs of
        // whitespace, so " 5  7 * * * " still gives five fields.
        String[] fields = cron == null ? new String[0] : cron.trim().split("\\s+");
        try {
            if (fields.length == 5) {
                int m = Integer.valueOf(fields[0]);
                int h = Integer.valueOf(fields[1]);
                // Out-of-range times such as "60 7 * * *" or "5 24 * * *" fall back to the
                // default.
                if (m >= 0 && m < 60 && h >= 0 && h < 24) {
                    return fields;
                }
            }
        } catch (NumberFormatException e) {
            // falls through to the default
        }
        // A new array on each call, so a caller may keep or change the fields it gets.
        return new String[]{"0", "0", "*", "*", "*"};
    }

    /** "HH:mm" of a cron text. */
    public static String getTimeText(String cron) {
        String[] fields = splitCron(cron);
        // Fields come minute first, so fields[1] (the hour) is formatted first: "5 7 * * *" gives
        // "07:05".
        return String.format("%02d:%02d", Integer.valueOf(fields[1]), Integer.valueOf(fields[0]));
    }

    /**
     * The repeat days of a cron text in words: "每天" when nothing is restricted, otherwise the
     * weekdays, months and days that are set, e.g. "周一 周二 1-3,5月 15日".
     */
    public static String getRepeatText(Context context, String cron) {
        String[] fields = splitCron(cron);
        String days = fields[2];
        String months = fields[3];
        String week = fields[4];
        // All three fields "*" is the only case that gives the every-day text.
        if (days.equals("*") && months.equals("*") && week.equals("*")) {
            return context.getString(R.string.every_day);
        }
        // Indexed by the week number, 0 for Sunday through 6 for Saturday.
        int[] names = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday};
        StringBuilder text = new StringBuilder();
        if (!week.equals("*")) {
            List<Integer> list = getList(week);
            // A week list that cannot be read is shown as its raw text.
            if (list == null) {
                text.append(week).append(' ');
            } else {
                for (int i : list) {
                    // Numbers outside 0-6 are printed as digits; "1-2;5" gives the names for
                    // Monday, Tuesday and Friday.
                    text.append(i >= 0 && i < 7 ? context.getString(names[i]) : "" + i).append(' ');
                }
            }
        }
        if (!months.equals("*")) {
            // Months and days are not expanded; ';' is turned into ',' and the text is formatted
            // into its string resource.
            text.append(context.getString(R.string.cron_months, months.replace(';', ','))).append(' ');
        }
        if (!days.equals("*")) {
            text.append(context.getString(R.string.cron_days, days.replace(';', ','))).append(' ');
        }
        // trim drops the space left after the last item.
        return text.toString().trim();
    }

    /** The numbers of a ';'-separated list of numbers and ranges ("1-3;5" gives 1,2,3,5); null if unreadable. */
    private static List<Integer> getList(String field) {
        List<Integer> list = new ArrayList<>();
        try {
            for (String part : field.split(";")) {
                if (part.contains("-")) {
                    // A part is split at its first '-': "1-3" adds 1, 2 and 3, while a reversed
                    // range such as "5-3" adds nothing.
                    int begin = Integer.valueOf(part.substring(0, part.indexOf("-")));
                    int end = Integer.valueOf(part.substring(part.indexOf("-") + 1));
                    for (int i = begin; i <= end; i++) {
                        list.add(i);
                    }
                } else {
                    list.add(Integer.valueOf(part));
                }
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part makes the whole list unreadable, including the empty part of
            // "1;;2" and the empty end of "3-".
            return null;
        }
        return list;
    }
}
