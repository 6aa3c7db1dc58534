package com.example.smarthome.timer.activity;

import com.example.smarthome.R;

/**
 * Creates or edits a timer of type "XF" (Cron.type). Started without extras for a new timer, or
 * with "id", "mc", "cron", "sce_id" and "is_push" to edit one.
 */
public class EditCronXFActivity extends BaseEditCronActivity {

    @Override
    protected String getCronType() {
        // Sent as [type] only when creating a timer. Updates do not send the type.
        return "XF";
    }

    @Override
    protected int getTypeName() {
        return R.string.cron_type_xf;
    }
}
