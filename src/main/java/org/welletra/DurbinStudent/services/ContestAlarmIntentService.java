/*
 * Handles a contest alarm by posting a reminder notification titled with the contest's name. It
 * runs only when the intent carries a Contest under "contest". Tapping the notification opens
 * ContestFightActivity if the user is logged in, or SplashScreen otherwise. The contest id serves
 * as both the PendingIntent request code and the notification id. Before posting, all of this
 * app's other shown notifications are cleared.
 */
package org.welletra.DurbinStudent.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ContestFightActivity;
import org.welletra.DurbinStudent.activity.SplashScreen;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.model.Contest;

public final class ContestAlarmIntentService extends IntentService {
    public static final Companion companion = new Companion();
    private static final String TAG = ContestAlarmIntentService.class.getSimpleName();

    public ContestAlarmIntentService() {
        // IntentService uses this string as the name of its worker thread, where onHandleIntent
        // runs.
        super("Notification");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both a null intent and a missing contest end the call silently, with nothing posted.
        if (intent == null) return;
        Contest contest = intent.getParcelableExtra("contest");
        if (contest == null) return;
        Logger.d(TAG, "Contest alarm fired for - \n" + contest.toString());

        Context context = this;
        // Login state is checked when the alarm fires, not when it was scheduled.
        Intent intent2 = new Intent(context, UserPrefs.isLoggedIn(context) ? ContestFightActivity.class : SplashScreen.class);
        intent2.setFlags(335544320);
        // The extra under "contest" here is the boolean true, not the Contest object received
        // above.
        intent2.putExtra("contest", true);
        // Using the contest id as the request code gives each contest its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras for a repeat of the same contest.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, contest.getId(), intent2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id is the app name string. On Android 8 and later the notification shows
        // only if a channel with that id exists, so it is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_durbin_green)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_durbin_green))
                .setContentTitle(contest.getName())
                .setContentText("The contest is about to start.")
                .setDefaults(-1)
                .setPriority(1)
                .setContentIntent(pendingIntent);
        // setCategory is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setCategory("reminder");
        }

        Notification not = builder.build();

        // Sound and vibration are added to the defaults of the built Notification object itself,
        // after build().
        not.defaults |= Notification.DEFAULT_SOUND;
        not.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Removes every notification this app is showing, so the contest reminder is left as the
        // only one.
        notificationManager.cancelAll();
        notificationManager.notify(contest.getId(), not);
    }


    public static final class Companion {
        private Companion() {
        }
    }
}
