/*
 * Builds a single-choice state dialog through a fluent Builder. Setters store the title, button
 * texts and button listeners, and create() inflates dialog_single_sta into a StaDialog, fills it
 * and wires three buttons. The sta given to the Builder marks the current state: the button
 * matching it ("01" for tv_open, "00" for tv_close, "FZ" for tv_rev) is drawn in #3ed9eb and the
 * others in #4c4c4c. Each wired button calls its listener with the dialog and the matching
 * DialogInterface button constant, then dismisses the dialog.
 */
package com.example.smarthome.scene.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.widget.StaDialog;

public class SceneStaDialog extends Dialog {
    /**
     * Applies R.style.MyDialog whatever theme is passed in.
     */
    public SceneStaDialog(Context context, int theme) {
        super(context, R.style.MyDialog);
    }

    public SceneStaDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the Builder for chaining, and calling the same setter again replaces the
     * earlier text and listener. Nothing is built until create() runs.
     */
    public static class Builder {
        private Context context;
        private String title, message;
        private String positiveButtonText;
        private OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private OnClickListener negativeButtonClickListener;
        private String neutralButtonText;
        private OnClickListener neutralButtonClickListener;
        private View contentView;
        private String sta;

        /**
         * sta must be non-null whenever a positive or negative button text or a neutral listener
         * is set, because create() calls sta.equals in those cases.
         */
        public Builder(Context context, String sta) {
            this.context = context;
            this.sta = sta;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The listener-only overloads leave any earlier text in place. If no text was ever set,
         * create() keeps the layout's own label and colour for that button but still wires the
         * listener.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int negativeButtonText, OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(negativeButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String negativeButtonText, OnClickListener listener) {
            this.neutralButtonText = negativeButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * For the neutral button the listener, not the text, decides everything in create().
         * Without a listener the button is greyed out with the off background and gets no click
         * handler; with one, its text is set even when none was given.
         */
        public Builder setNeutralButton(OnClickListener listener) {
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The view must be an EditText, or the cast throws ClassCastException. create() places it
         * in the et_input container.
         */
        public Builder setEditText(View v) {
            this.contentView = (EditText) v;
            return this;
        }

        public StaDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the StaDialog with the custom Theme
            final StaDialog dialog = new StaDialog(context, R.style.MyDialog);
            // Window features have to be requested before any content is added, so this call comes
            // ahead of addContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            // The layout is inflated without a parent, so its size is supplied in the LayoutParams
            // below: full width, with height wrapping the content.
            View layout = inflater.inflate(R.layout.dialog_single_sta, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);
            // Fake bold makes the title look heavier through the paint alone, without needing a
            // bold typeface.
            TextPaint tp = ((TextView) layout.findViewById(R.id.tv_dialog_title)).getPaint();
            tp.setFakeBoldText(true);
            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.tv_open))
                        .setText(positiveButtonText);
                if (sta.equals("01")) {
                    ((TextView) layout.findViewById(R.id.tv_open)).setTextColor(Color.parseColor("#3ed9eb"));
                } else {
                    ((TextView) layout.findViewById(R.id.tv_open)).setTextColor(Color.parseColor("#4c4c4c"));
                }
            }

            // Wiring is independent of the text. Dismissal happens only after the listener
            // returns, so the listener can still use the dialog.
            if (positiveButtonClickListener != null) {
                ((TextView) layout.findViewById(R.id.tv_open))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                                dialog.dismiss();
                            }
                        });
            }

            // set the cancel button
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.tv_close))
                        .setText(negativeButtonText);
                if (sta.equals("00")) {
                    ((TextView) layout.findViewById(R.id.tv_close)).setTextColor(Color.parseColor("#3ed9eb"));
                } else {
                    ((TextView) layout.findViewById(R.id.tv_close)).setTextColor(Color.parseColor("#4c4c4c"));
                }
            }

            if (negativeButtonClickListener != null) {
                ((TextView) layout.findViewById(R.id.tv_close))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                                dialog.dismiss();
                            }
                        });
            }

            if (neutralButtonClickListener != null) {
                ((TextView) layout.findViewById(R.id.tv_rev))
                        .setText(neutralButtonText);

                if (sta.equals("FZ")) {
                    ((TextView) layout.findViewById(R.id.tv_rev)).setTextColor(Color.parseColor("#3ed9eb"));
                } else {
                    ((TextView) layout.findViewById(R.id.tv_rev)).setTextColor(Color.parseColor("#4c4c4c"));
                }

            } else {
                ((TextView) layout.findViewById(R.id.tv_rev)).setTextColor(Color.parseColor("#999999"));
                ((TextView) layout.findViewById(R.id.tv_rev)).setBackgroundResource(R.drawable.sta_dialog_buttom_off);
            }

            // Same condition as above; this handler mirrors the positive and negative ones but
            // passes BUTTON_NEUTRAL.
            if (neutralButtonClickListener != null) {
                ((TextView) layout.findViewById(R.id.tv_rev))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                neutralButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEUTRAL);
                                dialog.dismiss();
                            }
                        });
            }
            // Clears whatever et_input held in the layout and inserts the supplied view at its
            // wrapped size.
            if (contentView != null) {
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.et_input)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.et_input)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The filled layout becomes the dialog's content. The caller still has to show the
            // returned dialog.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
