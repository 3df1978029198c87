/*
 * Downloads one video per start intent into the app cache and shows progress in a notification
 * keyed by the video's id. onHandleIntent copies the intent extras into fields, then startDownload
 * runs an AsyncTask and waits for it. The task's onPreExecute shows the notification, and
 * doInBackground streams the URL into a per-video temp file prefixed with fileHeader, copies that
 * file to the destination path and deletes it. On an I/O failure the temp file is removed and the
 * notification becomes a dismissable "Caching failed".
 */
package org.welletra.DurbinStudent.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.StringCipher;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.model.VideoItem;

public class VideoDownloaderService extends IntentService {
    /**
     * Derived once when the class loads and written before the video bytes of each download.
     */
    public static final String fileHeader = StringCipher.cipher("FILE_HEADER_SECRET_PLACEHOLDER");
    private static final String TAG = VideoDownloaderService.class.getSimpleName();
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private File destFile;
    private boolean langFlag;
    private String videoUrl;
    /**
     * Expected byte count from the "size" extra and the divisor for progress; it defaults to 1.
     */
    private int totalSize;
    private int progressPercent;
    private VideoItem video;

    /**
     * IntentService uses this name for its worker thread.
     */
    public VideoDownloaderService() {
        super(TAG);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Values of pro below 1 are recomputed from the byte counts, e.g. 4 MB of 8 MB gives 50. Each
     * call notifies with the video's id, which replaces the same notification.
     */
    private void updateProgress(long downloadedSize, long totalSize, int pro) {
        if (pro < 1) pro = (int) (100L * downloadedSize / totalSize);
        notificationBuilder
                .setProgress(100, pro, false)
                .setContentText(pro + "% \t\t"
                        + AppUtils.getFormattedSize(downloadedSize) + " / "
                        + AppUtils.getFormattedSize(totalSize))
                .setOngoing(true);
        notificationManager.notify(video.getId(), notificationBuilder.build());
    }

    private void startDownload() {
        // onPreExecute, doInBackground and the waiting caller all use the shared fields set in
        // onHandleIntent.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showNotification();
            }

            @Override
            protected Void doInBackground(Void... v) {
                InputStream input;
                try {
                    URL url = new URL(videoUrl);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The connection failed before anything was written to disk.
                    return null;
                }
                OutputStream output = null;
                InputStream fio = null;
                File destBufFile = null;
                try {
                    destBufFile = getTempFile();
                    if (destBufFile == null) {
                        return null;
                    }
                    output = new FileOutputStream(destBufFile);
                    // The temp file, and so the destination, holds the header followed by the raw
                    // downloaded bytes.
                    output.write(VideoDownloaderService.fileHeader.getBytes(), 0, VideoDownloaderService.fileHeader.length());
                    byte data[] = new byte[8192];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                        // Example: with totalSize 10,000,000 and 2,500,000 bytes read, the value
                        // is 25. It is capped at 100, so with the default size of 1 it reads 100
                        // after the first chunk.
                        progressPercent = Math.min(100, (int) (total * 100 / (long) getTotalSize()));
                        // The notification is refreshed after every chunk read.
                        updateProgress(total, getTotalSize(), progressPercent);
                    }
                    output.flush();
                    output.close();

                    // destFile is written only after the whole stream has landed in the temp file.
                    fio = new FileInputStream(destBufFile);
                    output = new FileOutputStream(destFile);
                    AppUtils.copyI2OStream(fio, output);
                    output.flush();
                    fio.close();
                    output.close();
                    if (destBufFile.delete()) {
                        Logger.i(getTag(), "Temp video file deleted on download completion :)");
                    }
                    input.close();
                    // On success the progress notification is removed.
                    notificationManager.cancel(video.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                    if (destBufFile != null) {
                        //noinspection ResultOfMethodCallIgnored
                        destBufFile.delete();
                    }
                    notificationBuilder
                            .setContentText("Caching failed")
                            .setProgress(0, 0, false)
                            .setOngoing(false)
                            .setAutoCancel(true);
                    notificationManager.notify(video.getId(), notificationBuilder.build());
                    return null;
                } finally {
                    // These run on every exit, including early returns; streams already closed on
                    // the success path are closed again harmlessly.
                    closeQuietly(input);
                    closeQuietly(fio);
                    closeQuietly(output);
                }
                return null;
            }
        };
        try {
            // get() blocks the onHandleIntent thread until doInBackground returns, so the intent
            // is not finished while the download runs.
            task.execute().get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the per-video temp file from AppUtils, creating the cache directory and the file as
     * needed. It returns null on IOException, which makes doInBackground stop before writing.
     */
    private File getTempFile() {
        if (!AppConstants.cacheFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            AppConstants.cacheFile.mkdirs();
        }
        try {
            File temp = AppUtils.getTempDownloadingVideoFile(this, video.getId());
            if (!temp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                temp.createNewFile();
            }
            return temp;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        // The bar starts indeterminate until the first updateProgress call, and langFlag picks
        // which title getTitle returns.
        notificationBuilder
                .setContentTitle("Caching Video : \"" + video.getTitle(langFlag) + "\" ...")
                .setContentText("")
                .setAutoCancel(false)
                .setOngoing(true)
                .setProgress(100, 0, true)
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = notificationBuilder.build();
        // The ongoing flag is also set on the built object, so the user cannot swipe the
        // notification away during the download.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(video.getId(), notification);
    }

    /**
     * A null stream is skipped and close errors are swallowed, so the cleanup in finally never
     * throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public int getTotalSize() {
        return totalSize;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // langFlag is true only when the language setting equals 1.
        langFlag = UserPrefs.getLangSettings(this) == 1;
        videoUrl = intent.getStringExtra("url");
        video = (VideoItem) intent.getSerializableExtra("tut_video_li");
        destFile = new File(intent.getStringExtra("fl_name"));
        // The default of 1 keeps the progress division from dividing by zero when "size" is
        // missing.
        totalSize = intent.getIntExtra("size", 1);
        startDownload();
    }
}
