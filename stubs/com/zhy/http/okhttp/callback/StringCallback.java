/**
 * Stand-in for the okhttputils library's StringCallback (com.zhy.http.okhttp, not served by any
 * registry): receives the body text of an async request, on the Android main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** The request failed, or the server answered with a non-2xx code. call is null for a bad URL. */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
