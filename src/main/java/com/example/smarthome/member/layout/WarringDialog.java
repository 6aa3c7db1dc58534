/*
 * Builds a modal warning dialog. The Builder gathers a title and a message from string resources
 * plus two button listeners, and create() inflates the dialog_warring layout into a new
 * WarringDialog with those texts and listeners bound to its two buttons.
 */
package com.example.smarthome.member.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.smarthome.R;

/**
 * Warning confirmation with a title, a message and cancel/confirm buttons. The buttons only run
 * their listeners, which receive this dialog and dismiss it themselves.
 */
public class WarringDialog extends Dialog {

    public WarringDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses the same MyDialog style that Builder.create passes explicitly.
     */
    public WarringDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resolves the resource right away through the Builder's context; a title never set stays
         * null when create() binds it.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call makes a fresh dialog from the Builder's current values, so one Builder can
         * produce several dialogs.
         */
        public WarringDialog create() {
            final WarringDialog dialog = new WarringDialog(context, R.style.MyDialog);
            // Window features must be requested before setContentView, which is why this comes
            // first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            // Inflated with no parent, so the layout root's own layout params are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_warring, null);

            ((TextView) layout.findViewById(R.id.tv_warring_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_warring_message)).setText(message);

            layout.findViewById(R.id.tv_warring_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a positive listener the tap does nothing and the dialog stays open.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            layout.findViewById(R.id.tv_warring_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        // Without a negative listener the cancel button still closes the dialog.
                        dialog.dismiss();
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
