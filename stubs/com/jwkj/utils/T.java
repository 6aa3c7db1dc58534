/** Stand-in for the IP-camera P2P SDK's toast helper T (com.jwkj, not served by any registry). */
package com.jwkj.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** duration: Toast.LENGTH_SHORT / LENGTH_LONG, or a time in ms (long above 2000). */
    public static void show(Context context, int resId, int duration) {
        int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, resId, length).show();
    }
}
