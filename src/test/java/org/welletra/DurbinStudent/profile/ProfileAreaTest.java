package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apiserver.Store;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.OutputStream;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ForumActivity;
import org.welletra.DurbinStudent.activity.MainMenu;

/** Helpers of the profile, points, notification, settings and info-page tests. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ProfileAreaTest extends AppTest {

    /** The colour of the pictures the tests' camera takes. */
    protected static final int PICTURE_COLOR = Color.rgb(30, 120, 200);

    /**
     * The phone: its shared storage is mounted (GetPic's camera path), and the app holds the
     * install-time INTERNET permission it declares (the Facebook SDK checks it).
     */
    @Before
    public void preparePhone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process: Glide's memory cache holds no picture of an earlier test
        Glide.tearDown();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** A student of class 10 (SSC, science) with a phone number as registration stores it. */
    protected Store.User newStudent(String username, String phone) {
        return server.store.addUser(username, "Rafi Islam", phone, "secret1", 10, 1);
    }

    /** Opens the drawer from the toolbar's home button and taps the entry; returns the screen it starts. */
    protected <T extends Activity> T drawer(Activity from, int entry, Class<T> expected) throws Exception {
        from.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        click(from, entry);
        return next(from, expected);
    }

    /** The home screen's Forum tile; the forum it opens. */
    protected ForumActivity openForum(MainMenu home) throws Exception {
        RecyclerView tiles = home.findViewById(R.id.rvMainMenu);
        String forum = home.getString(R.string.txt_title_forum);
        View[] tile = new View[1];
        waitUntil("the Forum tile", () -> {
            for (int i = 0; i < tiles.getChildCount(); i++)
                if (forum.equals(text(tiles.getChildAt(i), R.id.tvNameMainMenu))) tile[0] = tiles.getChildAt(i);
            return tile[0] != null;
        });
        tile[0].findViewById(R.id.ivIconMainMenu).performClick();
        return next(home, ForumActivity.class);
    }

    /** Hands the result the finished activity set back to the activity that started it for a result. */
    protected void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** What a camera or gallery app does with a picture: writes it where the caller asked. */
    protected void writePicture(Uri target, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(PICTURE_COLOR);
        try (OutputStream out = context().getContentResolver().openOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user crops in uCrop's own screen and confirms; its result goes back to the caller. */
    protected void crop(Activity caller) throws Exception {
        Activity cropper = next(caller);
        shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitUntil("uCrop's result", cropper::isFinishing);
        returnResult(caller, cropper);
    }

    /** Equal colours, but for what lossy compression (uCrop writes a JPEG) changes. */
    protected static void assertSameColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8)
            assertTrue("colour " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 6);
    }

    /** The row of the list at the position, once the list has laid it out (frames take time). */
    protected View row(RecyclerView list, int position) {
        waitUntil("row " + position + " of the list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The item at the position as the list's adapter shows it in a row, without waiting for
     * frames: on a screen with endless animations the clock cannot be moved on.
     */
    @SuppressWarnings("unchecked")
    protected View boundRow(RecyclerView list, int position) {
        waitUntil("item " + position + " of the list", () -> list.getAdapter().getItemCount() > position);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickIn(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static void typeIn(Dialog dialog, int id, String text) {
        TextView view = dialog.findViewById(id);
        assertNotNull(view);
        view.setText(text);
    }

    protected void waitForToast(String text) {
        waitUntil("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
