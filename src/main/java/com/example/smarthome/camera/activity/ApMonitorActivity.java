package com.example.smarthome.camera.activity;

import android.content.Intent;

import com.example.smarthome.R;
import com.jwkj.data.Contact;

/**
 * 门铃实时监控：与 CallActivity 相同，只是由门铃的 Contact 本身启动。
 * Extras: "contact" (the doorbell) and "connectType" (0: through the P2P cloud by device id, the
 * only way the app starts it).
 */
public class ApMonitorActivity extends CallActivity {

    /**
     * A missing contact leaves callId null, so CallActivity.onCreate shows the error and finishes
     * before registering the receiver or calling.
     */
    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        Contact contact = (Contact) intent.getSerializableExtra("contact");
        if (contact == null) {
            callId = null;
            return;
        }
        callId = contact.contactId;
        contactName = contact.contactName;
        password = contact.contactPassword;
        contactType = contact.contactType;
        // Always an outgoing monitor call, whatever other extras the starter passed.
        isOutCall = true;
        type = 1;
    }

    @Override
    protected int getIconResource() {
        return R.drawable.ring_on;
    }
}
