/*
 * Builds a themed two-button confirmation dialog from the dialog_sta layout. The Builder collects
 * a title and, for each button, an optional text and DialogInterface.OnClickListener. create()
 * inflates the layout, fills in the title, sets up or hides each button through initButton, and
 * hides the divider unless both buttons show. Each built dialog uses the MyDialog style, has no
 * window title and closes on a touch outside.
 */
package com.example.smarthome.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.smarthome.R;

/**
 * Yes/no confirmation dialog: a title and a negative and a positive button. Built with
 * {@link Builder}; every button runs its listener first and then dismisses the dialog, so callers
 * never dismiss it themselves.
 */
public class StaDialog extends Dialog {

    /**
     * Used by the Builder; theme is a style resource id.
     */
    public StaDialog(Context context, int theme) {
        super(context, theme);
    }

    public StaDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * Each setter returns the builder for chaining; nothing is checked until create().
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string resource is resolved at once with the builder's context.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            return setNegativeButton(context.getString(negativeButtonText), listener);
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * A button that was never set is hidden; the setter order does not matter.
         */
        public StaDialog create() {
            final StaDialog dialog = new StaDialog(context, R.style.MyDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            // Inflated without a parent; setContentView below attaches it to the dialog.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_sta, null);

            ((TextView) layout.findViewById(R.id.tv_sta_title)).setText(title);

            // A button counts as set if its text or its listener was given; with only a listener,
            // the text from the layout stays.
            boolean hasPositive = positiveButtonText != null || positiveButtonClickListener != null;
            boolean hasNegative = negativeButtonText != null || negativeButtonClickListener != null;
            initButton(dialog, (TextView) layout.findViewById(R.id.tv_sta_positive), hasPositive,
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, (TextView) layout.findViewById(R.id.tv_sta_negative), hasNegative,
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider sits between the two buttons, so it stays only when both are shown.
            if (!hasPositive || !hasNegative) {
                layout.findViewById(R.id.v_sta_button_divider).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * which is the DialogInterface button constant passed back to the listener, so one
         * listener can tell the two buttons apart.
         */
        private void initButton(final StaDialog dialog, TextView button, boolean shown, String text,
                                final OnClickListener listener, final int which) {
            if (!shown) {
                button.setVisibility(View.GONE);
                return;
            }
            if (text != null) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismissal follows the listener even when the listener is null, so a button
                    // given only text still closes the dialog.
                    dialog.dismiss();
                }
            });
        }
    }
}
