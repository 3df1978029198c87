package org.welletra.DurbinStudent.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.MainMenu;

/**
 * The start command (see README, "Start the app"): the host's part and no more. With the
 * replacement API server on the sample data, it launches the manifest's launcher under
 * Robolectric and follows the screens a person would see on the way in: the splash, the log-in
 * screen, the sign-up pages as a sample user registers, the intro pages, the home screen and its
 * drawer. Each screen is saved as a PNG under target/screens/ and its visible text is printed.
 * As FCM would, it hands the user's waiting pushes to the app's messaging service.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart extends AppTest {

    private int shot;

    @Test
    public void start() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = start(launcher);
        show(splash, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));

        Activity access = next(splash);
        show(access, "login");

        click(access, R.id.tvCreateNewAccPrompt);
        Activity signUp = next(access);
        show(signUp, "sign-up-type");
        click(signUp, R.id.tvStudent);
        settle();
        show(signUp, "sign-up-class");
        ((Spinner) signUp.findViewById(R.id.spnrClassSU)).setSelection(4);   // class 10, science
        settle();
        click(signUp, R.id.btnNextClassSU);
        settle();
        show(signUp, "sign-up-details");
        type(signUp, R.id.etUserName, "sample_student");
        type(signUp, R.id.etFullName, "Sample Student");
        type(signUp, R.id.etPhoneNumber, "01712345678");
        type(signUp, R.id.etPassword, "sample123");
        type(signUp, R.id.etConfPassword, "sample123");
        click(signUp, R.id.accbAgreeAppTermsSU);
        click(signUp, R.id.btnSignUp);

        Activity splashAgain = next(signUp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        MainMenu home = next(splashAgain, MainMenu.class);
        Activity intro = next(home);
        show(intro, "intro");
        intro.finish();

        waitUntil("the home screen's counts", () -> server.store.userByName("sample_student").fcm.length() > 0);
        settle();
        show(home, "home");
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        show(home, "home-drawer");

        int pushes = server.store.userByName("sample_student").pushes.size();
        deliverPushes(server.store.userByName("sample_student"));
        System.out.println("[start] " + pushes + " waiting push(es) handed to FirebaseMsgService");
        System.out.println("[start] screens saved under target/screens/");
    }

    /** Lets animations and the server's replies run for a moment. */
    private void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves the screen as a PNG and prints its visible text. */
    private void show(Activity activity, String name) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));   // a first frame lets a sliding drawer come to rest
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File out = new File(String.format("target/screens/%02d-%s.png", ++shot, name));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        System.out.println("[screen " + shot + "] " + activity.getClass().getSimpleName() + " -> " + out.getPath()
                + text);
    }

    private static void visibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t == null || t.length() == 0) t = ((TextView) view).getHint();
            if (t != null && t.toString().trim().length() > 0) text.append("\n    ").append(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleText(group.getChildAt(i), text);
        }
    }
}
