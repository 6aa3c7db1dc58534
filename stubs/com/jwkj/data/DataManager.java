/**
 * Stand-in for the IP-camera P2P SDK's DataManager (com.jwkj, not served by any registry): the
 * real one is a database of contacts; the stand-in reads and deletes in FList's in-memory list.
 */
package com.jwkj.data;

import android.content.Context;

import com.jwkj.global.FList;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    /** The user's contacts; never null. */
    public static List<Contact> findContactByActiveUser(Context context, String activeUser) {
        List<Contact> found = new ArrayList<>();
        for (Contact contact : FList.getInstance().list()) {
            if (same(contact.activeUser, activeUser)) {
                found.add(contact);
            }
        }
        return found;
    }

    /** The user's contact with this contactId, or null. */
    public static Contact findContactByActiveUserAndContactId(Context context, String activeUser, String contactId) {
        for (Contact contact : findContactByActiveUser(context, activeUser)) {
            if (same(contact.contactId, contactId)) {
                return contact;
            }
        }
        return null;
    }

    public static void deleteContactByActiveUserAndContactId(Context context, String activeUser, String contactId) {
        Contact contact = findContactByActiveUserAndContactId(context, activeUser, contactId);
        if (contact != null) {
            FList.getInstance().delete(contact, -1, null);
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
