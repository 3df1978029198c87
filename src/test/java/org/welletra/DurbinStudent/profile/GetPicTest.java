/*
 * Drives the picture flow under Robolectric, from a profile screen through GetPic and uCrop, and
 * back to the upload. The test plays the outside app: it writes a picture wherever GetPic's camera
 * or gallery intent points, and the inherited crop helper confirms uCrop's screen and returns its
 * result. Each upload test decodes the file named by the TEMP_PIC_PATH extra to check the crop's
 * frame. It then hands GetPic's result to its caller and polls the fake server's user record and
 * UserPrefs for the uploaded address. The last test covers the path taken before storage
 * permission is granted.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import apiserver.Store;

import java.io.File;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.GetPic;
import org.welletra.DurbinStudent.activity.ProfileActivity;
import org.welletra.DurbinStudent.activity.ProfileEditActivity;
import org.welletra.DurbinStudent.config.UserPrefs;

public class GetPicTest extends ProfileAreaTest {

    private ProfileActivity openProfile() throws Exception {
        return drawer(logIn("rafi", "secret1"), R.id.drawerProfile, ProfileActivity.class);
    }

    @Test
    public void coverPictureIsTakenCroppedAndUploaded() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        ProfileActivity profile = openProfile();
        // Granting storage up front makes the camera tap start the camera at once, skipping the
        // rationale path that the last test covers.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(profile, R.id.btnCameraCoverProfile);
        GetPic getPic = next(profile, GetPic.class);
        click(getPic, R.id.tvCameraPic);
        Intent camera = shadowOf(getPic).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture goes where GetPic asked, under EXTRA_OUTPUT. Its 800x600 size is 4:3, so the
        // 5:3 check below only passes if the crop really reframed it.
        writePicture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
        // The camera's result carries no data, because the picture already sits at the output
        // address.
        shadowOf(getPic).receiveResult(camera, Activity.RESULT_OK, null);
        crop(getPic);

        Bitmap png = BitmapFactory.decodeFile(shadowOf(getPic).getResultIntent().getStringExtra("TEMP_PIC_PATH"));
        // Compares width*3 with height*5 within 5, so a crop one pixel off either way still
        // passes: 500x300 gives 1500 against 1500, and 501x300 gives 1503 against 1500.
        assertEquals("the cover's 5:3 frame", png.getWidth() * 3, png.getHeight() * 5, 5);
        assertSameColor(PICTURE_COLOR, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        returnResult(profile, getPic);
        // The upload runs off the main thread, so both checks poll. The second check shows the
        // same address reached the user's prefs.
        waitUntil("the uploaded cover", () -> !rafi.banner.isEmpty());
        waitUntil("the cover's address in prefs", () -> rafi.banner.equals(UserPrefs.getUserCoverPicURL(profile)));
    }

    @Test
    public void avatarIsPickedFromTheGalleryCroppedAndUploaded() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        ProfileActivity profile = openProfile();
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(profile, R.id.fabEditNameProfile);
        ProfileEditActivity edit = next(profile, ProfileEditActivity.class);

        click(edit, R.id.ivUserProfileEdit);
        GetPic getPic = next(edit, GetPic.class);
        click(getPic, R.id.ivFolderPic);
        Intent gallery = shadowOf(getPic).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery's pick is a file in GetPic's cache directory, passed as a file URI.
        Uri picked = Uri.fromFile(new File(getPic.getCacheDir(), "holiday.png"));
        writePicture(picked, 640, 480);
        // Unlike the camera, the gallery reports the chosen picture as the data URI of its result.
        shadowOf(getPic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(getPic);

        Bitmap png = BitmapFactory.decodeFile(shadowOf(getPic).getResultIntent().getStringExtra("TEMP_PIC_PATH"));
        // The avatar crop is square, whatever the 640x480 source.
        assertEquals(png.getWidth(), png.getHeight());
        returnResult(edit, getPic);
        waitUntil("the uploaded avatar", () -> !rafi.image.isEmpty());
        waitUntil("the avatar's address in prefs", () -> rafi.image.equals(UserPrefs.getUserProPicURL(edit)));
    }

    @Test
    public void storageIsAskedForBeforeTheCameraStartsAndTheTapIsReplayed() throws Exception {
        newStudent("rafi", "8801712345678");
        ProfileActivity profile = openProfile();
        click(profile, R.id.btnCameraCoverProfile);
        GetPic getPic = next(profile, GetPic.class);

        click(getPic, R.id.tvCameraPic);
        // Without the permission no activity starts; a dialog explaining the request is shown
        // instead.
        assertNull(shadowOf(getPic).getNextStartedActivity());
        AlertDialog why = (AlertDialog) latestDialog();
        // Confirming the dialog leads to the permission request, and idle() lets that pending work
        // run.
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(getPic).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(getPic.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request by itself, so the test grants the permission and
        // delivers the result with request code 10101. The camera intent that follows shows the
        // original tap was replayed.
        getPic.onRequestPermissionsResult(10101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(getPic).getNextStartedActivity().getAction());
    }
}
