package com.example.smarthome.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for lists of three-character ids separated by "、", e.g. "001、002、". When the user
 * types at the end and the last group reaches three characters, the separator is appended
 * automatically. Deleting is never changed, and text already ending in a separator is left alone.
 */
public class DivisionEditText extends EditText {
    private static final String SEPARATOR = "、";
    private static final int GROUP_LENGTH = 3;

    private boolean insertedAtEnd;

    public DivisionEditText(Context context) {
        super(context);
        init();
    }

    public DivisionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DivisionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True only for insertions that end at the text's end. Deletions (count not above
                // before) and edits in the middle give false.
                insertedAtEnd = count > before && start + count == s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!insertedAtEnd) {
                    return;
                }
                // Cleared before appending, since append re-runs these callbacks. The separator
                // then leaves a last group of 0, so nothing more is added.
                insertedAtEnd = false;
                String text = s.toString();
                // Example: "001、02" plus "3" gives length 7 with the last separator at 3, so 7 - 3
                // - 1 = 3. With no separator, lastIndexOf is -1 and the whole text counts.
                int lastGroupLength = text.length() - text.lastIndexOf(SEPARATOR) - 1;
                // At least, not exactly: pasting "12345" at the end of "" appends one separator
                // after all five characters.
                if (lastGroupLength >= GROUP_LENGTH) {
                    s.append(SEPARATOR);
                }
            }
        });
    }
}
