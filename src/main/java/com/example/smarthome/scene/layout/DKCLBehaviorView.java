/*
 * Shows a bottom sheet for picking a single-value scene behavior: either a step command ("+" or
 * "-") from two buttons, or a position percentage from a seek bar stored as two hex digits. The
 * constructor restores the saved string into the matching button highlight or the seek bar before
 * attaching the listeners. Dragging previews the position, and lifting commits it into sta.
 * Confirm broadcasts sta with the SET_BEHAVIOR action and closes the sheet; cancel only closes it.
 */
package com.example.smarthome.scene.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.device.entity.Device;
import com.tandong.bottomview.view.BottomView;

public class DKCLBehaviorView extends BottomView {
	private Context context;

	private View view;
	// 卷帘进度
	private SeekBar sb_blinds;
	// 卷帘百分比
	private TextView tv_thumb;
	// 卷帘图片
	private ImageView blinds;
	// 取消
	private TextView btn_cancle;
	// 确定
	private TextView btn_ensure;
	// 增加、减小
	private TextView btn_add;
	private TextView btn_sub;

    private LinearLayout ll_scene;

	// 卷帘宽度
	private int blindsWidth;

	// 状态
	private String preSta;

	// 记录状态
	private String sta;

    private Device device;

    /**
     * sta is the saved behavior string, or null or empty for none. It shadows the field until the
     * assignment at the end of the constructor.
     */
    public DKCLBehaviorView(Context context, String sta) {
        super(context, R.style.BottomViewTheme_Defalut, R.layout.layout_dkcl);
        this.context = context;
        setAnimation(R.style.BottomToTopAnim);
        showBottomView(true);

		this.view = getView();

		sb_blinds = (SeekBar) view.findViewById(R.id.sb_blinds);
		tv_thumb = (TextView) view.findViewById(R.id.blinds_thumb);
		blinds = (ImageView) view.findViewById(R.id.blinds);
		btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
		btn_ensure = (TextView) view.findViewById(R.id.btn_ensure);
		btn_add = (TextView) view.findViewById(R.id.btn_add);
		btn_sub = (TextView) view.findViewById(R.id.btn_sub);

        ll_scene = (LinearLayout) view.findViewById(R.id.ll_scene);
        ll_scene.setVisibility(View.VISIBLE);

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// The image is measured with UNSPECIFIED specs because the sheet has not been laid out,
		// giving its natural width for the percentage shifts.
		blinds.measure(w, h);
		blindsWidth = blinds.getMeasuredWidth();

		if (sta != null && !sta.equals("")) {
			if (sta.equals("+")) {
				btn_add.setBackgroundResource(R.drawable.btn_bg_pressed);
				btn_add.setTextColor(Color.parseColor("#ffffff"));
				btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
				btn_sub.setTextColor(Color.parseColor("#333333"));
			} else if (sta.equals("-")) {
				btn_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
				btn_sub.setTextColor(Color.parseColor("#ffffff"));
				btn_add.setBackgroundResource(R.drawable.btn_bg_default);
				btn_add.setTextColor(Color.parseColor("#333333"));
			} else {
				// The whole string is parsed as hex, so "3c" restores 60. No listener is attached
				// yet, so the label and the image are positioned here directly instead of through
				// onProgressChanged.
				int percent = Integer.parseInt(sta, 16);
				tv_thumb.setText(percent + "");
				sb_blinds.setProgress(percent);
				tv_thumb.setTranslationX(blindsWidth * percent / 100);
				blinds.setTranslationX(blindsWidth * percent / 100);
			}
		}else{
			// With no saved value, confirming without changes sends "00".
			sta = "00";
		}

		// The listeners are attached only after the saved state is restored, so restoring fires no
		// callback.
		sb_blinds.setOnSeekBarChangeListener(seekbarListener);
		btn_ensure.setOnClickListener(clickListener);
		btn_cancle.setOnClickListener(clickListener);
		btn_add.setOnClickListener(clickListener);
		btn_sub.setOnClickListener(clickListener);

		this.sta = sta;
    }

    /**
     * Only lifting the finger commits a value. onProgressChanged just moves the preview.
     */
    private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();

			// The progress is padded to two lowercase hex digits: 7 gives "07" and 100 gives "64".
			// This replaces any "+" or "-" command.
			sta = Integer.toHexString(progress);

			if (sta.length() == 1) {
				sta = "0" + sta;
			}

			// A committed position clears both button highlights, because sta no longer holds a
			// command.
			btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
			btn_sub.setTextColor(Color.parseColor("#333333"));
			btn_add.setBackgroundResource(R.drawable.btn_bg_default);
			btn_add.setTextColor(Color.parseColor("#333333"));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			tv_thumb.setText(progress + "");
			// Integer math. With blindsWidth 200 and progress 45, both views shift 9000 / 100 = 90
			// pixels.
			tv_thumb.setTranslationX(blindsWidth * progress / 100);
			blinds.setTranslationX(blindsWidth * progress / 100);
		}
	};

	/**
	 * The add and sub buttons each overwrite sta with their command and highlight only themselves.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add :
                sta = "+";

				btn_add.setBackgroundResource(R.drawable.btn_bg_pressed);
				btn_add.setTextColor(Color.parseColor("#ffffff"));
				btn_sub.setBackgroundResource(R.drawable.btn_bg_default);
				btn_sub.setTextColor(Color.parseColor("#333333"));
                break;
			case R.id.btn_sub:
                sta = "-";

				btn_sub.setBackgroundResource(R.drawable.btn_bg_pressed);
				btn_sub.setTextColor(Color.parseColor("#ffffff"));
				btn_add.setBackgroundResource(R.drawable.btn_bg_default);
				btn_add.setTextColor(Color.parseColor("#333333"));
                break;
			// The current sta goes out under the "sta" extra, and then the sheet closes.
			case R.id.btn_ensure:
                Intent intent = new Intent(ConstantUtils.ACTION_NAME.SET_BEHAVIOR);
                intent.putExtra("sta", sta);
                BroadcastUtils.sendBroadcast(intent);

				dismissBottomView();
				break;
			case R.id.btn_cancel:
				dismissBottomView();
				break;
			default:
				break;
			}
		}
	};

    @Override
    public void dismissBottomView() {
        super.dismissBottomView();
    }
}
