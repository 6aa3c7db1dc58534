/**
 * Stand-in for the BottomView library (com.tandong.bottomview, not served by any registry): a
 * dialog that shows a layout as a full-width sheet at the bottom of the screen.
 * The layout is inflated at once, so getView() works before and after showBottomView().
 * Cancelling the sheet (back key, touch outside) goes through dismissBottomView(), so subclasses
 * that override it to release things see every way the sheet closes.
 */
package com.tandong.bottomview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BottomView {

    private final Dialog dialog;
    private final View view;
    private int animation;

    public BottomView(Context context, int theme, int layout) {
        view = LayoutInflater.from(context).inflate(layout, null);
        dialog = new Dialog(context, theme);
        dialog.setContentView(view);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dismissBottomView();
            }
        });
    }

    /** A window-animation style, e.g. R.style.BottomToTopAnim. */
    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public void showBottomView(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (animation != 0) {
                window.setWindowAnimations(animation);
            }
        }
        dialog.show();
    }

    public View getView() {
        return view;
    }

    public void dismissBottomView() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
