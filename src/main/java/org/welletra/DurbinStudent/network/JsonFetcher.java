package org.welletra.DurbinStudent.network;

import com.d.a.t;
import com.d.a.v;

import java.io.IOException;
import java.io.InputStream;

public class JsonFetcher {
    private static String defaultBody = "";
    private static InputStream stream;

    /**
     * The url is used as given: no base URL, api token or device header is added here, unlike
     * ApiClient.
     */
    public String getJSONFromUrl(String url) throws IOException {
        t client = new t();
        return client.newCall(new v.a_2()
                .url(url)
                .build()).execute().body().string();
    }
}
