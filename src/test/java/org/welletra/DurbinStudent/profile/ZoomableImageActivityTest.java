/*
 * Checks that tapping the cover on one's own profile opens the full-screen viewer, which ends up
 * showing the server's cover picture. SettingsActivityTest also uses showsCover, to check that a
 * cover is not shown.
 */
package org.welletra.DurbinStudent.profile;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ProfileActivity;
import org.welletra.DurbinStudent.activity.ZoomableImageActivity;

public class ZoomableImageActivityTest extends ProfileAreaTest {

    /** The data file's picture: 8 x 6 pixels of one colour. */
    static final int COVER_COLOR = Color.rgb(200, 80, 40);

    /**
     * Reads only pixel (0, 0), which is enough because the picture is one colour. An empty view,
     * or a drawable that isn't a BitmapDrawable, counts as not showing the picture.
     */
    static boolean showsCover(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable
                && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == COVER_COLOR;
    }

    @Test
    public void tappedCoverOpensFullScreen() throws Exception {
        newStudent("rafi", "8801712345678").banner = server.hostUrl() + "/files/pictures/cover.png";
        ProfileActivity profile = drawer(logIn("rafi", "secret1"), R.id.drawerProfile, ProfileActivity.class);

        click(profile, R.id.ivCoverProfile);
        ZoomableImageActivity zoom = next(profile, ZoomableImageActivity.class);
        ImageView picture = zoom.findViewById(R.id.tivZoomableImage);
        // Polled because the picture arrives some time after the viewer opens.
        waitUntil("the cover picture", () -> showsCover(picture));
    }
}
