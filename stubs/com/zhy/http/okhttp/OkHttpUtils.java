/**
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, not served by any registry):
 * GET requests, and POSTs of a file, handed on to okhttp3. Only the chains the app uses:
 * {@code OkHttpUtils.get().url(u).build().execute()} (blocking, returns the okhttp3 Response) and
 * {@code .execute(StringCallback)} (async, callback on the Android main thread); and
 * {@code OkHttpUtils.postFile().url(u).file(f).build()}, a POST whose body is the file's bytes.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** Collects the URL of a GET request. */
    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url, null);
        }
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    /** Collects the URL and the file of a POST request. */
    public static class PostFileBuilder {
        private String url;
        private File file;

        public PostFileBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFileBuilder file(File file) {
            this.file = file;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url, file);
        }
    }

    /** One request, a GET or (with a file) a POST of the file, run blocking or async. */
    public static class RequestCall {
        private final String url;
        private final File file;

        RequestCall(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /** Blocking request; a URL okhttp cannot parse is reported as an IOException. */
        public Response execute() throws IOException {
            return newCall().execute();
        }

        /**
         * Async request. onResponse gets the body text of a 2xx answer; a failure, a non-2xx answer or
         * a bad URL goes to onError. Both run on the main thread; id is always 0.
         */
        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            Call call;
            try {
                call = newCall();
            } catch (final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, e, 0);
                    }
                });
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    String body = null;
                    IOException error = null;
                    try {
                        body = response.body().string();
                        if (!response.isSuccessful()) {
                            error = new IOException("HTTP " + response.code() + " for " + url);
                        }
                    } catch (IOException e) {
                        error = e;
                    } finally {
                        response.close();
                    }
                    final String text = body;
                    final IOException failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                callback.onError(call, failure, 0);
                            } else {
                                callback.onResponse(text, 0);
                            }
                        }
                    });
                }
            });
        }

        private Call newCall() throws IOException {
            Request request;
            try {
                Request.Builder builder = new Request.Builder().url(url);
                request = (file == null ? builder.get()
                        : builder.post(RequestBody.create(MediaType.parse("application/octet-stream"), file))).build();
            } catch (IllegalArgumentException | NullPointerException e) {
                throw new IOException("bad URL: " + url, e);
            }
            return CLIENT.newCall(request);
        }
    }
}
