/*
 * Shows a dialog of four lock-state options and writes the chosen one into a Condition that the
 * caller passes in and keeps. onCreate inflates the layout, points all four TextViews at one click
 * listener, and colours the option whose code matches the condition's current state. A click
 * overwrites the condition's state code and note in place, reports the condition through the
 * optional LockConditionListener, and closes the dialog. The boolean passed to the listener tells
 * whether the state was empty before the click, so a caller can tell a new condition from an
 * edited one.
 */
package com.example.smarthome.scene.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.scene.entity.Condition;

public class LockConditionDialog extends Dialog {

    private Context context;//上下文对象
    private LockConditionListener lockConditionListener;

    private TextView lock_open, lock_close, safe_lock, back_lock;
    /**
     * The constructor stores the caller's reference, so clicks change the caller's object directly
     * and the new state and note are there even when no listener is set.
     */
    private Condition condition;

    public LockConditionDialog(Context context, Condition condition) {
        super(context, R.style.MyDialog);
        this.condition = condition;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_condition);

        lock_open = (TextView) findViewById(R.id.lock_open);
        lock_close = (TextView) findViewById(R.id.lock_close);
        safe_lock = (TextView) findViewById(R.id.safe_lock);
        back_lock = (TextView) findViewById(R.id.back_lock);

        lock_open.setOnClickListener(listener);
        lock_close.setOnClickListener(listener);
        safe_lock.setOnClickListener(listener);
        back_lock.setOnClickListener(listener);
        // getSta() must not return null here. Only an exact match with one of the four codes
        // highlights an option; an empty or unknown state leaves all four in their default colour.
        if (condition.getSta().equals("850100")) {
            lock_open.setTextColor(context.getResources().getColor(R.color.device_blue));
        } else if (condition.getSta().equals("850305")) {
            lock_close.setTextColor(context.getResources().getColor(R.color.device_blue));
        } else if (condition.getSta().equals("850306")) {
            safe_lock.setTextColor(context.getResources().getColor(R.color.device_blue));
        } else if (condition.getSta().equals("850307")) {
            back_lock.setTextColor(context.getResources().getColor(R.color.device_blue));
        }
    }


    /**
     * Assigned as a field initialiser, so it already exists when onCreate attaches it to the
     * views.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lock_open:
                    // An empty state before the click marks the condition as new, so isNew is
                    // true; any earlier state, even the same code, reports false. Both branches
                    // write the same code and note, and only the flag differs.
                    if (condition.getSta().equals("")) {
                        condition.setSta("850100");
                        condition.setNote(context.getString(R.string.work_when_door_open));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, true);
                        }
                    } else {
                        condition.setSta("850100");
                        condition.setNote(context.getString(R.string.work_when_door_open));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, false);
                        }
                    }
                    // Dismisses even when no listener is set, so the choice is then visible only
                    // through the shared Condition.
                    dismiss();
                    break;

                case R.id.lock_close:
                    if (condition.getSta().equals("")) {
                        condition.setSta("850305");
                        condition.setNote(context.getString(R.string.work_when_door_close));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, true);
                        }
                    } else {
                        condition.setSta("850305");
                        condition.setNote(context.getString(R.string.work_when_door_close));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, false);
                        }
                    }
                    dismiss();
                    break;
                case R.id.safe_lock:
                    if (condition.getSta().equals("")) {
                        condition.setSta("850306");
                        condition.setNote(context.getString(R.string.work_when_door_lock));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, true);
                        }
                    } else {
                        condition.setSta("850306");
                        condition.setNote(context.getString(R.string.work_when_door_lock));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, false);
                        }
                    }
                    dismiss();
                    break;
                case R.id.back_lock:
                    if (condition.getSta().equals("")) {
                        condition.setSta("850307");
                        condition.setNote(context.getString(R.string.work_when_door_back_lock));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, true);
                        }
                    } else {
                        condition.setSta("850307");
                        condition.setNote(context.getString(R.string.work_when_door_back_lock));
                        if (lockConditionListener != null) {
                            lockConditionListener.condition(condition, false);
                        }
                    }
                    dismiss();
                    break;
            }
        }

    };

    /**
     * 监听器
     */
    public interface LockConditionListener {
        /**
         * isNew is true only when the condition's state was the empty string before this
         * selection.
         */
        void condition(Condition condition, boolean isNew);
    }

    /**
     * Optional, but it must be set before the user clicks, or that selection is not reported.
     */
    public void setLockConditionListener(LockConditionListener lockConditionListener) {
        this.lockConditionListener = lockConditionListener;
    }
}
