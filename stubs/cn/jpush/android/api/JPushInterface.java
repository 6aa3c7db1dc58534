/**
 * Stand-in for the JPush push SDK (cn.jpush.android.api, not served by any registry; the real one
 * talks to the vendor's push cloud): setTags only logs the tags; nothing is sent and no push ever
 * arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Log.i("JPushInterface", "setTags sequence=" + sequence + " tags=" + tags);
    }
}
