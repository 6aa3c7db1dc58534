/**
 * Stand-in for the IP-camera P2P SDK's FList (com.jwkj, not served by any registry): the list of
 * camera contacts, kept in memory (one contact per contactId; DataManager reads the same list).
 * updateOnlineState answers as the SDK does, with a GET_FRIENDS_STATE broadcast; there is no LAN
 * search and no defence-state query, so those answer nothing.
 */
package com.jwkj.global;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jwkj.data.Contact;
import com.jwkj.entity.LocalDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FList {

    private static final String ACTION_PREFIX = "com.example.smarthome.";
    private static final List<Contact> CONTACTS = new ArrayList<>();
    private static FList instance;
    private static Context context;

    public FList() {
        synchronized (CONTACTS) {
            instance = this;
        }
    }

    /** Never null: made on first use if nobody called new FList(). */
    public static FList getInstance() {
        synchronized (CONTACTS) {
            if (instance == null) {
                instance = new FList();
            }
            return instance;
        }
    }

    /** Adds the contact, replacing one with the same contactId. save: the list is the store, so both ways are kept. */
    public void insert(Contact contact, Context ctx, boolean save) {
        synchronized (CONTACTS) {
            if (ctx != null) {
                context = ctx.getApplicationContext();
            }
            int i = indexOf(contact.contactId);
            if (i >= 0) {
                CONTACTS.set(i, contact);
            } else {
                CONTACTS.add(contact);
            }
        }
    }

    /** No LAN search is done, so there are no local devices to match with contacts. */
    public static void updateLocalDeviceWithLocalFriends() {
    }

    /** Reports every contact as reachable: GET_FRIENDS_STATE with contactIDs and the types the devices report. */
    public void updateOnlineState() {
        String[] ids;
        int[] types;
        Context ctx;
        synchronized (CONTACTS) {
            if (CONTACTS.isEmpty() || context == null) {
                return;
            }
            ids = new String[CONTACTS.size()];
            types = new int[CONTACTS.size()];
            for (int i = 0; i < CONTACTS.size(); i++) {
                Contact contact = CONTACTS.get(i);
                // The device reports its kind, and the contact takes it (a doorbell becomes 5).
                contact.contactType = com.p2p.core.P2PHandler.getInstance().deviceType(contact.contactId, contact.contactType);
                ids[i] = contact.contactId;
                types[i] = contact.contactType;
            }
            ctx = context;
        }
        Intent intent = new Intent(ACTION_PREFIX + "GET_FRIENDS_STATE");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("contactIDs", ids);
        intent.putExtra("types", types);
        ctx.sendBroadcast(intent);
    }

    /** The defence state lives on the device; with no device there is no answer. */
    public void getModeState() {
    }

    public List<Contact> list() {
        synchronized (CONTACTS) {
            return new ArrayList<>(CONTACTS);
        }
    }

    /** Removes the contact with the contact's contactId; position and handler are not needed. */
    public void delete(Contact contact, int position, Handler handler) {
        synchronized (CONTACTS) {
            int i = indexOf(contact.contactId);
            if (i >= 0) {
                CONTACTS.remove(i);
            }
        }
    }

    /** Replaces the stored contact with the same contactId. */
    public void update(Contact contact) {
        synchronized (CONTACTS) {
            int i = indexOf(contact.contactId);
            if (i >= 0) {
                CONTACTS.set(i, contact);
            }
        }
    }

    /** The contact if its password is not set, else null. */
    public Contact isContactUnSetPassword(String contactId) {
        Contact contact = isContact(contactId);
        if (contact != null && (contact.contactPassword == null || contact.contactPassword.isEmpty())) {
            return contact;
        }
        return null;
    }

    public List<LocalDevice> getLocalDevices() {
        return Collections.emptyList();
    }

    /** The contact with this contactId, or null. */
    public Contact isContact(String contactId) {
        synchronized (CONTACTS) {
            int i = indexOf(contactId);
            return i >= 0 ? CONTACTS.get(i) : null;
        }
    }

    public void setIsClickGetDefenceState(String contactId, boolean state) {
        Contact contact = isContact(contactId);
        if (contact != null) {
            contact.isClickGetDefenceState = state;
        }
    }

    private static int indexOf(String contactId) {
        for (int i = 0; i < CONTACTS.size(); i++) {
            String id = CONTACTS.get(i).contactId;
            if (id != null && id.equals(contactId)) {
                return i;
            }
        }
        return -1;
    }
}
