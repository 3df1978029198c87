/*
 * Shows a full-screen background while starting crash reporting, the security provider and the
 * Facebook SDK, then routes to the main menu if logged in or to the access screen otherwise. The
 * 1750 ms navigation delay is posted in onResume and removed in onPause. Leaving early cancels it,
 * and coming back restarts the full wait. A separate path copies the app database to external
 * storage after the write permission is granted under request code 101.
 */
package org.welletra.DurbinStudent.activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.splunk.mint.Mint;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.BackgroundCache;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.PermissionHelper;
import org.welletra.DurbinStudent.config.UserPrefs;

public class SplashScreen extends AppCompatActivity {
    private static final String logTag = SplashScreen.class.getSimpleName();
    private Handler navigationHandler;
    private Runnable navigationRunnable;

    private void initServices() {
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        installSecurityProvider(this);
        initFacebook();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The TLSv1.2 lookup result is discarded. ProviderInstaller then updates the platform security
     * provider through Play services. Both failure kinds are only logged, so startup continues
     * either way.
     */
    private void installSecurityProvider(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();

            // Indicates that Google Play services is out of date,
            // disabled, etc.
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();

            // Indicates that Google Play services isn't available
            // and the security provider couldn't be installed or
            // updated.
        }

    }

    private void navigateNext(RelativeLayout transition) {
        AppUtils.logHashKey(this);
        Intent nextIntent;

        // The intro flag is forwarded only when the launching intent carries it, for example from
        // sign-up's launchSplash.
        if (UserPrefs.isLoggedIn(this)) {
            // Main Screen
            nextIntent = new Intent(this, MainMenu.class);
            Intent thisIntent = getIntent();
            if (thisIntent.hasExtra("intro")) {
                nextIntent.putExtra("intro", thisIntent.getBooleanExtra("intro", false));
            }
        } else {
            // Access Screen
            nextIntent = new Intent(this, AccessActivity.class);
        }

        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // On Lollipop and later, the background holder is shared under the name
            // "pageTransition" for a scene transition. Any exception falls back to a plain start,
            // so navigation still happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Pair<View, String> animPair = Pair.create((View) transition, "pageTransition");
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, animPair);
                startActivity(nextIntent, options.toBundle());
            } else {
                startActivity(nextIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(nextIntent);
        }
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        final RelativeLayout transition = findViewById(R.id.rlHolder);
        BackgroundCache.setAppBgImage(this, R.drawable.splash_bg, transition);
        // initServices calls initFacebook again. The isInitialized check skips the second
        // sdkInitialize, but activateApp runs both times.
        initFacebook();
        initServices();
        // Handler() binds to the main looper because onCreate runs on the main thread. The delayed
        // navigation is scheduled in onResume and cancelled in onPause.
        navigationHandler = new Handler();
        navigationRunnable = () -> navigateNext(transition);
    }

    private void initFacebook() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage(((DurbinApplication) getApplication()), this.getClass().getSimpleName());
        // Posting here rather than in onCreate means each resume waits the full 1750 ms before
        // navigating.
        navigationHandler.postDelayed(navigationRunnable, 1750);
    }

    @Override
    protected void onPause() {
        super.onPause();
        navigationHandler.removeCallbacks(navigationRunnable);
    }

    private void requestStoragePermission() {
        PermissionHelper.requestSinglePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101, "Please grant permission to export the DB.");
    }

    private void exportDatabase() throws IOException {
        // The permission request is posted to the UI thread without waiting for an answer. The
        // copy below starts right away.
        runOnUiThread(() -> requestStoragePermission());
        String path = getFilesDir().getPath();
        // The database path is a sibling of the files directory. For example, ".../pkg/files"
        // becomes ".../pkg/databases/durbin_student.db".
        String dbPath = path.substring(0, path.lastIndexOf("/")) + "/databases/durbin_student.db";

        InputStream in = new FileInputStream(dbPath);

        getFilesDir().getPath();
        String outFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/durbin_student.db";
        Logger.e(logTag, "Out DB Path: " + outFileName);
        OutputStream out = new FileOutputStream(outFileName);

        byte[] buf = new byte[1024];
        int len;
        // The file is copied in 1 KB chunks until read returns a non-positive count at end of
        // file.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        out.flush();
        out.close();
        in.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // The export runs only if the first result is a grant; an IOException during the
                // copy is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        exportDatabase();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
