package org.welletra.DurbinStudent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import apiserver.ApiServer;
import apiserver.Store;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.host.ShadowFirebaseInstanceId;
import org.welletra.DurbinStudent.network.VolleySingleton;
import org.welletra.DurbinStudent.services.FirebaseMsgService;

/** Base of the app's tests: the app as the manifest starts it, against the in-process server. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowFirebaseInstanceId.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void resetServer() throws Exception {
        server = ApiServer.shared();
        server.reset();
        // The phone's shared storage stays where AppConstants first found it (it keeps that path
        // for the run), emptied before each test
        File storage = AppConstants.baseDir.getParentFile();
        if (AppConstants.baseDir.exists())
            try (Stream<Path> files = Files.walk(AppConstants.baseDir.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    /** The app's singletons outlive a test in Robolectric's sandbox: forget them, as a new process would. */
    @Before
    public void forgetAppSingletons() throws Exception {
        for (String name : new String[]{"config.UserPrefs.prefs", "config.UserPrefs.editor", "database.DatabaseManager.instance",
                "network.VolleySingleton.INSTANCE", "network.VolleySingleton.requestQueue", "network.VolleySingleton.appContext"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("org.welletra.DurbinStudent." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // Material's snackbar queue too: a snackbar the last test left showing holds back the next
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // and nineoldandroids' running animations (the point dialog's coin turns for ever), which a later animation revives
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // bound now to this test's preferences, so a late thread of the last test can't bind them to its own
        UserPrefs.isLoggedIn(context());
    }

    /** Requests still on their way belong to this test's screens: drop them, as the process's end would. */
    @After
    public void dropPendingRequests() throws Exception {
        Field field = VolleySingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        // background tasks of this test's screens finish within it, not in the next test
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 5_000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end; )
            Thread.sleep(10);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting the server's replies arrive, until the condition holds (30 s at most). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Starts the manifest's launcher activity and waits out its splash time. */
    protected Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity launcher = start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return launcher;
    }

    /** Starts the activity that the intent names, as the system would. */
    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the next activity that from started, after waiting for it. */
    protected Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Activity activity = next(from);
        if (!expected.isInstance(activity))
            fail("expected " + expected.getSimpleName() + " but " + activity.getClass().getSimpleName() + " started");
        return expected.cast(activity);
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The host's part of FCM: hands the user's waiting pushes to the app's messaging service. */
    protected void deliverPushes(Store.User user) {
        FirebaseMsgService service = Robolectric.setupService(FirebaseMsgService.class);
        for (Map<String, String> data : server.store.takePushes(user.id))
            service.onMessageReceived(new RemoteMessage.Builder("host").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user on the server, as registering would make one. */
    protected Store.User newUser(String username, String password) {
        return server.store.addUser(username, "Test " + username, "01700000000", password, 8, 0);
    }

    /** Logs the user in through the launcher and the login screen, and returns the home screen. */
    protected MainMenu logIn(String username, String password) throws Exception {
        Activity access = next(launch());
        type(access, R.id.etUserName, username);
        type(access, R.id.etPassword, password);
        click(access, R.id.btnAccess);
        Activity splash = next(access);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return next(splash, MainMenu.class);
    }
}
