/**
 * Stand-in for the IP-camera P2P SDK's NormalDialog (com.jwkj, not served by any registry):
 * style 2 is a "please wait" dialog (title and spinner); any other style a message with up to two
 * buttons that just close it.
 */
package com.jwkj.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class NormalDialog {

    private final Context context;
    private final String title;
    private final String content;
    private final String positive;
    private final String negative;
    private int style;
    private Dialog dialog;

    public NormalDialog(Context context, String title, String content, String positive, String negative) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.positive = positive;
        this.negative = negative;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = style == 2 ? waitDialog() : messageDialog();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog waitDialog() {
        ProgressDialog wait = new ProgressDialog(context);
        wait.setTitle(title);
        if (content != null && !content.isEmpty()) {
            wait.setMessage(content);
        }
        wait.setIndeterminate(true);
        wait.setCanceledOnTouchOutside(false);
        return wait;
    }

    private Dialog messageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content);
        if (positive != null && !positive.isEmpty()) {
            builder.setPositiveButton(positive, null);
        }
        if (negative != null && !negative.isEmpty()) {
            builder.setNegativeButton(negative, null);
        }
        return builder.create();
    }
}
