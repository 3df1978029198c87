/*
 * Fetches a URL's response body as a string with a new OkHttp client for each call. The call
 * blocks the calling thread, so it has to run off Android's main thread.
 */
package org.welletra.DurbinStudent.network;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;

public class JsonFetcher {
    private static String defaultBody = "";
    private static InputStream stream;

    /**
     * Returns the body for any status code; only transport failures throw IOException.
     */
    public String getJSONFromUrl(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        return client.newCall(new Request.Builder()
                .url(url)
                .build()).execute().body().string();
    }
}
