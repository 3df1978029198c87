package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import java.time.Duration;

import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;

/** Steps shared by the tutorial tests: the E-learning tile, finding and tapping shown text. */
abstract class LearnTest extends AppTest {

    /**
     * A paid unlock, kept as the server keeps it: "class_unlocks" (bKash) or "video_unlocks" (points),
     * id to its end. The user's data is JSON of the server's class loader, so it is written by reflection.
     */
    static void unlock(Store.User user, String key, int id, int days) throws Exception {
        Object data = Store.User.class.getField("data").get(user);
        Class<?> json = data.getClass();
        if (json.getMethod("optJSONObject", String.class).invoke(data, key) == null)
            json.getMethod("put", String.class, Object.class).invoke(data, key, json.getConstructor().newInstance());
        json.getMethod("put", String.class, long.class).invoke(json.getMethod("getJSONObject", String.class).invoke(data, key),
                "" + id, System.currentTimeMillis() / 1000 + days * 24 * 3600L);
    }

    /** Taps the home screen's E-learning tile. */
    TutorialList openTutorials(MainMenu home) throws Exception {
        String title = home.getString(R.string.txt_title_e_learning);
        RecyclerView tiles = home.findViewById(R.id.rvMainMenu);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.contentEquals(((TextView) tile.findViewById(R.id.tvNameMainMenu)).getText()))
                tile.findViewById(R.id.ivIconMainMenu).performClick();
        }
        TutorialList tutorials = next(home, TutorialList.class);
        showFrames(tutorials);
        return tutorials;
    }

    /** Taps the topic's cover once the class's categories are shown. */
    TutVideoListActivity openTopic(TutorialList tutorials, String topic) throws Exception {
        RecyclerView categories = tutorials.findViewById(R.id.recyclerView);
        waitUntil("the topic " + topic, () -> findText(categories, topic) != null);
        clickText(categories, topic);
        return next(tutorials, TutVideoListActivity.class);
    }

    /** The host's display: draws the screen for half a second of frames (the cover flow settles while drawn). */
    static void showFrames(Activity activity) {
        View root = window(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            root.draw(canvas);
        }
    }

    /** The first view under root showing exactly text, or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the view showing text: the nearest one, from it up, that handles clicks. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static View window(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
