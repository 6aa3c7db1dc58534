/*
 * Shows a two-option checkbox dialog whose selection is held in one status string and returned
 * together with an unchanged list position. The constructor's sta sets the open and close flags.
 * The type string picks the title and option labels and may disable one option. Clicks toggle the
 * flags through the select and unselect helpers. Confirming turns the flags back into a status
 * string, passes it to the optional MultStaOKListener and dismisses the dialog.
 */
package com.example.smarthome.scene.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.smarthome.R;

public class MultStaDialog extends AlertDialog {

    private Context context;//上下文对象
    private MultStaOKListener multStaOKListener;
    private TextView tv_ok, tv_open, tv_close,tv_dialog_title;
    private RelativeLayout rl_open, rl_close;
    private boolean open = false;
    private boolean close = false;
    private ImageView iv_open;
    private ImageView iv_close;
    /**
     * Shared encoding for onCreate and the confirm click: "01" means only open, "00" only close
     * and "all" both; when neither is ticked, confirming turns it into null.
     */
    private String sta;
    private int position;
    private String type;

    public MultStaDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * onCreate reads both sta and type, so this constructor must be used; the two-argument one
     * leaves them null.
     */
    public MultStaDialog(Context context, String sta, int position, String type) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.sta = sta;
        this.position = position;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mul_sta);

        tv_ok = (TextView) findViewById(R.id.tv_cancle);
        tv_open = (TextView) findViewById(R.id.tv_open);
        tv_close = (TextView) findViewById(R.id.tv_close);
        rl_open = (RelativeLayout) findViewById(R.id.rl_open);
        rl_close = (RelativeLayout) findViewById(R.id.rl_close);
        iv_open = (ImageView) findViewById(R.id.iv_open_box);
        iv_close = (ImageView) findViewById(R.id.iv_close_box);
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);

        // These are substring tests, so types containing AQ_ or AF_YK_ also take this branch; only
        // the exact type ZT_RTGY gets the second pair of labels.
        if (type.contains("AF")||type.contains("AQ")) {
            tv_dialog_title.setText(R.string.rf_sta_chose);
            tv_open.setText(R.string.open_work);
            tv_close.setText(R.string.close_work);
        } else if (type.equals("ZT_RTGY")) {
            tv_dialog_title.setText(R.string.device_sta_chose);
            tv_open.setText(R.string.someone_in_trigger);
            tv_close.setText(R.string.no_one_in_trigger);
        } else {
            tv_dialog_title.setText(R.string.device_sta_chose);
            tv_open.setText(R.string.open_trigger);
            tv_close.setText(R.string.close_trigger);
        }
        // Sets the two flags from the incoming status: "01" ticks open, "00" ticks close, "all"
        // ticks both, and any other value clears both.
        if (sta.equals("01")) {
            openSelect();
        } else if (sta.equals("00")) {
            closeSelect();
        } else if (sta.equals("all")) {
            openSelect();
            closeSelect();
        } else {
            openUnSelect();
            closeUnSelect();
        }
        // Runs after the flags are set, so a disabled option is cleared even if sta had ticked it;
        // for example, type AQ_x with sta "all" leaves only open ticked.
        if (type.contains("AQ_")) {
            closeOff();
        } else if (type.contains("AF_YK_")) {
            openOff();
        }

        tv_ok.setOnClickListener(listener);
        // A disabled option gets no click listener, so its flag stays false while the dialog is
        // open.
        if (!type.contains("AQ_"))
            rl_close.setOnClickListener(listener);
        if (!type.contains("AF_YK_"))
            rl_open.setOnClickListener(listener);
    }

    /**
     * 按下任意键时对话框消失
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismisses before the default key handling runs, so any key, not only back, closes the
        // dialog without calling the listener.
        dismiss();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 图层单击事件监听器
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancle:
                    // Example: open ticked and close not gives "01"; neither ticked gives null,
                    // which is still passed to the listener.
                    if (open && close) {
                        sta = "all";
                    } else if (open && !close) {
                        sta = "01";
                    } else if (close && !open) {
                        sta = "00";
                    } else {
                        sta = null;
                    }
                    if (multStaOKListener != null) {
                        multStaOKListener.onOk(sta, position);
                    }
                    dismiss();
                    break;

                case R.id.rl_open:
                    // Each tap flips only one flag and leaves the other option alone, so both can
                    // be ticked at the same time.
                    if (open) {
                        openUnSelect();
                    } else {
                        openSelect();
                    }
                    break;

                case R.id.rl_close:
                    if (close) {
                        closeUnSelect();
                    } else {
                        closeSelect();
                    }
                    break;


            }
        }

    };

    /**
     * Changes only the box image and the flag and leaves the label colour as it was.
     */
    public void openSelect() {
        iv_open.setBackgroundResource(R.drawable.chose_box_sel);
        open = true;
    }

    public void openUnSelect() {
        tv_open.setTextColor(Color.parseColor("#4c4c4c"));
        iv_open.setBackgroundResource(R.drawable.chose_box_def);
        open = false;
    }

    public void closeSelect() {
        iv_close.setBackgroundResource(R.drawable.chose_box_sel);
        close = true;
    }

    /**
     * Greys the whole row as well as clearing the box, so the option shows as unavailable rather
     * than only unticked.
     */
    public void closeOff() {
        rl_close.setBackgroundResource(R.drawable.sta_dialog_buttom_right_off);
        tv_close.setTextColor(Color.parseColor("#4c4c4c"));
        iv_close.setBackgroundResource(R.drawable.chose_box_def);
        close = false;
    }

    public void openOff() {
        rl_open.setBackgroundResource(R.drawable.sta_dialog_buttom_left_off);
        tv_open.setTextColor(Color.parseColor("#4c4c4c"));
        iv_open.setBackgroundResource(R.drawable.chose_box_def);
        open = false;
    }

    public void closeUnSelect() {
        tv_close.setTextColor(Color.parseColor("#4c4c4c"));
        iv_close.setBackgroundResource(R.drawable.chose_box_def);
        close = false;
    }

    public void setMultStaOKListener(MultStaOKListener multStaOKListener) {
        this.multStaOKListener = multStaOKListener;
    }


    /**
     * 监听器
     */
    public interface MultStaOKListener {
        void onOk(String sta, int position);
    }

}
