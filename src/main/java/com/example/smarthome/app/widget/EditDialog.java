package com.example.smarthome.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smarthome.R;

/**
 * Dialog with a title, a caller-supplied EditText and cancel/confirm buttons. The buttons only run
 * their listeners and do NOT dismiss the dialog: callers dismiss it themselves, which lets them keep
 * it open on invalid input. Only a cancel button without a listener closes the dialog by itself.
 */
public class EditDialog extends Dialog {

    public EditDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Same as the two-argument form with R.style.MyDialog.
     */
    public EditDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public static class Builder {
        private Context context;
        private String title;
        private EditText editText;
        private int maxInput = -1;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * title is a string resource id. Left unset, the title shows empty.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * The EditText is placed in the dialog body; the caller keeps it to read the input.
         */
        public Builder setEditText(EditText editText) {
            this.editText = editText;
            return this;
        }

        /**
         * Limits the number of characters that can be typed into the EditText.
         */
        public Builder setMaxInput(int maxInput) {
            this.maxInput = maxInput;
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

        public EditDialog create() {
            // create always uses R.style.MyDialog; the Builder cannot pass another theme.
            final EditDialog dialog = new EditDialog(context, R.style.MyDialog);
            // Must run before setContentView below; the window rejects feature requests once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touches outside are ignored, but the back key still cancels, as setCancelable is
            // left at its default.
            dialog.setCanceledOnTouchOutside(false);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);

            ((TextView) layout.findViewById(R.id.tv_edit_title)).setText(title);

            if (editText != null) {
                // The default -1 means no limit; 0 lets nothing be typed.
                if (maxInput >= 0) {
                    // Appended to the filters the EditText already has.
                    InputFilter[] old = editText.getFilters();
                    // Each create call adds another LengthFilter. Building twice with the same
                    // EditText stacks them, and the smallest limit applies.
                    InputFilter[] filters = new InputFilter[old.length + 1];
                    System.arraycopy(old, 0, filters, 0, old.length);
                    filters[old.length] = new InputFilter.LengthFilter(maxInput);
                    editText.setFilters(filters);
                }
                // A view can have only one parent and addView throws otherwise, so it is taken out
                // of any earlier dialog or layout.
                if (editText.getParent() instanceof ViewGroup) {
                    ((ViewGroup) editText.getParent()).removeView(editText);
                }
                ((LinearLayout) layout.findViewById(R.id.ll_edit_content)).addView(editText,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            layout.findViewById(R.id.tv_edit_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is passed so the listener can dismiss it once the input is
                    // accepted.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            layout.findViewById(R.id.tv_edit_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, closing is up to the listener.
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
