/*
 * Looks up the declared content length of a remote URL on a background AsyncTask and hands it to a
 * Callback back on the main thread. Only the length from the response headers is used; the body is
 * not downloaded. The result is the length in bytes, -1 when the server gives none, or null when
 * opening the connection fails.
 */
package org.welletra.DurbinStudent.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.config.Logger;

public class FileSizeFetcher {
    private static final String TAG = "b";

    static String getTag() {
        return TAG;
    }

    /**
     * Returns at once; the result arrives later through the callback, which may be null.
     */
    public static void getFileSize(final String url, final Callback<Integer> callback) {
        AsyncTask<String, Void, Integer> connectThread =
                new AsyncTask<String, Void, Integer>() {
                    private String url;
                    @Override
                    protected Integer doInBackground(String... params) {
                        int connectionLength = -1;
                        this.url=params[0];
                        URLConnection ucon = null;
                        // Any IOException, including a malformed URL, makes the result null, so
                        // callers must handle a null Integer.
                        try {
                            URL targetUrl = new URL(url);
                            ucon = targetUrl.openConnection();
                            ucon.connect();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                        // URLConnection reports -1 here when the length header is missing or too
                        // large for an int.
                        connectionLength = ucon.getContentLength();
                        // Only HTTP connections are disconnected; other connection types are left
                        // as they are.
                        if (ucon instanceof HttpURLConnection)
                            ((HttpURLConnection) ucon).disconnect();
                        Logger.d(getTag(), "Connection got for file-size: "+connectionLength);
                        return connectionLength;
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        // onPostExecute runs on the main thread, so the callback may update the
                        // UI.
                        if (callback != null)
                            callback.callback(integer);
                    }
                };
        connectThread.execute(url);
    }
}
