/**
 * Stand-in for the IP-camera P2P SDK's NetManager (com.p2p.core, not served by any registry; the
 * real one logs in to the vendor's cloud). The stand-in accepts every login and answers at once;
 * the user id (contactId) is "0" and 7 digits made from the user name, so the same name always
 * gets the same id.
 */
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {

    private static final NetManager INSTANCE = new NetManager();

    public static NetManager getInstance(Context context) {
        return INSTANCE;
    }

    public JSONObject login(String user, String pwd) {
        long hash = (user == null ? 0 : user.hashCode()) & 0xffffffffL;
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", "0");
            json.put("contactId", String.format("0%07d", hash % 10000000L));
            json.put("rCode1", String.valueOf(hash % 100000L));
            json.put("rCode2", String.valueOf(hash / 100000L));
            json.put("sessionId", String.valueOf(hash));
            json.put("phone", "");
            json.put("email", user == null ? "" : user);
            json.put("countryCode", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Reads a login answer; a missing answer reads as "998" (try again). */
    public static LoginResult createLoginResult(JSONObject json) {
        LoginResult result = new LoginResult();
        if (json == null) {
            result.error_code = "998";
            return result;
        }
        result.error_code = json.optString("error_code", "998");
        result.rCode1 = json.optString("rCode1", "0");
        result.rCode2 = json.optString("rCode2", "0");
        result.contactId = json.optString("contactId");
        result.phone = json.optString("phone");
        result.email = json.optString("email");
        result.sessionId = json.optString("sessionId");
        result.countryCode = json.optString("countryCode");
        return result;
    }
}
