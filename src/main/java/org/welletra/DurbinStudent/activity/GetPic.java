/*
 * Lets the user take a camera picture or pick one from the gallery, optionally crop it with UCrop,
 * and hands the caller the path of a PNG copy. A click passes a storage-permission check and then
 * starts the camera (request 901) or the gallery (request 902). onActivityResult brings the
 * picture into picFile: camera shots are turned upright using EXIF, and gallery items are copied
 * as a stream or decoded and scaled on a worker thread. The cropper then overwrites picFile in
 * place, and saveResultAndFinish re-encodes picFile into a temp file whose path is returned with
 * RESULT_OK. picFile, picUri, bitmap and the crop size set in onCreate are shared by all these
 * steps.
 */
package org.welletra.DurbinStudent.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.PermissionHelper;
import org.welletra.DurbinStudent.config.AppUtils;

public class GetPic extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = GetPic.class.getSimpleName();

    /**
     * Either the FileProvider URI of picFile, with authority package name plus ".provider", or the
     * URI the gallery returned in case 902.
     */
    private Uri picUri;
    /**
     * Working file under AppConstants.baseDir: the camera writes into it, gallery data is copied
     * into it, the cropper reads and rewrites it, and saveResultAndFinish decodes it last.
     */
    private File picFile;
    /**
     * Set by createTempFile; its absolute path is what the caller receives.
     */
    private File tempFile;
    private String picName;
    /**
     * Target size in pixels: onCreate sets 500x300 when the is_rect extra is true, else 200x200.
     * It serves as the crop aspect ratio, the crop maximum size and the scale size for picked
     * images.
     */
    private double cropHeight = 200;
    private double cropWidth = 200;
    /**
     * Replaced in onCreate by the is_to_crop extra, which keeps true when the extra is missing.
     */
    private boolean cropEnabled = true;

    private Bitmap bitmap;
    /**
     * Action to replay after the storage permission is granted: 110 camera, 111 gallery, -1 or 0
     * nothing.
     */
    private int pendingAction;
    /**
     * Final step for every path: decodes picFile, writes it into the temp file and returns that
     * path under TEMP_PIC_PATH. If the temp write fails, only an error is logged and the activity
     * stays open without a result.
     */
    private void saveResultAndFinish() {
        bitmap = (BitmapFactory.decodeFile(picFile.getPath()));
        bitmap = Bitmap.createBitmap(bitmap);

        // The passed picture file will be copied to the temporary 'you_take_temp.png' file
        if (compressToTempFile(bitmap)) {
            String tmpPicPath = tempFile.getAbsolutePath();
            Logger.i(LOG_TAG, "Passing back the temp. file: "+ tmpPicPath);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("TEMP_PIC_PATH", tmpPicPath);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            Logger.e(LOG_TAG, "Temp. pic. file creation has failed!!");
        }
    }

    /**
     * Fallback for gallery items that give no file path or cannot be opened as a stream. The
     * scaled load starts only when the query returns a cursor that has a DISPLAY_NAME column;
     * otherwise nothing further happens.
     */
    private void loadPickedImage(final Uri uri1) {
        final String[] filePathColumn = {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(uri1,
                filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (columnIndex != -1) {
                // Decoding and scaling run off the UI thread; loadScaledBitmap switches back with
                // runOnUiThread before touching files or starting activities.
                Thread thread = new Thread(() -> loadScaledBitmap(uri1));
                thread.start();
            }
        }
        // The cursor is closed whether or not the load was started.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns false only when the output stream cannot be opened; the stream is closed in the
     * finally block on both paths.
     */
    private boolean compressToTempFile(Bitmap awkaaBitmap) {
        FileOutputStream fos = null;
        File ftemp = createTempFile();

        try {
            fos = new FileOutputStream(ftemp);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
            awkaaBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            return true;
        } catch (FileNotFoundException e) {
            Logger.d(LOG_TAG, "File not found: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try{
                    fos.close ();
                }
                catch (IOException ioe){
                    ioe.printStackTrace ();
                }
            }
        }
        // finally (when everything fails at last)
        return false;
    }

    /**
     * Creates baseDir when absent. An existing file is deleted and the method calls itself once to
     * make a fresh one; if deletion fails, the old file is returned and later overwritten by the
     * stream.
     */
    private File createTempFile() {
        String filePath = AppConstants.baseDir.getAbsolutePath();
        Logger.d(LOG_TAG, "you_take_temp.png");
        tempFile = new File(filePath, "you_take_temp.png");
        if (!tempFile.exists()) {
            try {
                if (!AppConstants.baseDir.exists()) {
                    AppConstants.baseDir.mkdirs();
                }
                if (tempFile.createNewFile()) {
                    Logger.d(LOG_TAG, "Temp. PicFile newly created");
                }
            } catch (IOException ex) {
                Logger.d(LOG_TAG, "Exception for new creation of picFile");
                ex.printStackTrace();
            }
        } else {
            Logger.d(LOG_TAG, "Temp. picFile exists. Replacing it...");
            if (tempFile.delete()) {
                createTempFile();
            } else {
                Logger.d(LOG_TAG, "picFile exists. Deletion failed!");
            }
        }
        return tempFile;
    }

    /**
     * The picture is scaled straight to cropWidth x cropHeight without keeping its proportions, so
     * a 4000x3000 gallery photo with the default size becomes a 200x200 bitmap. Any failure is
     * only printed, leaving the activity open with no result.
     */
    private void loadScaledBitmap(final Uri picUri) {
        try {
            Bitmap bitmapLoaded = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);
            bitmap = Bitmap.createScaledBitmap(bitmapLoaded, (int) cropWidth, (int) cropHeight, true);
            runOnUiThread(() -> {
                // picFile must hold the scaled bitmap before the cropper or saveResultAndFinish
                // reads it.
                saveBitmapToPicFile();
                if (cropEnabled) {
                    launchCropper();
                } else {
                    saveResultAndFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * picFile is created before the picker opens so case 902 has a file to copy into.
     */
    private void openGalleryPicker() {
        createPicFile();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 902);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so callers
     * own them and use try-with-resources.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] bytes = new byte[1024];
        while (true) {
            int count = input.read(bytes);
            if (count == -1) {
                break;
            }
            output.write(bytes, 0, count);
        }
    }

    /**
     * A picName that is null or shorter than 10 characters is replaced by the fixed default name.
     * An existing file is deleted and recreated the same way as in createTempFile.
     */
    private void createPicFile() {
        String filePath = AppConstants.baseDir.getAbsolutePath();
        if (picName == null || picName.length() < 10) {
            picName = "contoso_pic";
        }
        Logger.d(LOG_TAG, picName);
        picFile = new File(filePath, picName);
        if (!picFile.exists()) {
            try {
                if (!AppConstants.baseDir.exists()) {
                    AppConstants.baseDir.mkdirs();
                }
                if (picFile.createNewFile()) {
                    Logger.d(LOG_TAG, "PicFile newly created");
                }
            } catch (IOException ex) {
                Logger.d(LOG_TAG, "Exception for new creation of picFile");
                ex.printStackTrace();
            }
        } else {
            Logger.d(LOG_TAG, "picFile exists. Replacing it...");
            if (picFile.delete()) {
                createPicFile();
            } else {
                Logger.d(LOG_TAG, "picFile exists. Deletion failed!");
            }
        }
    }

    //Returns the rotation angle to which to Rotate the bitmap
    @TargetApi(5)
    private int readExifRotation() throws IOException {
        // Reads the orientation tag from picFile on disk. Only ROTATE_90, ROTATE_180 and
        // ROTATE_270 map to 90, 180 and 270 degrees; any other value, flips included, gives 0.
        ExifInterface exifInterface = new ExifInterface(picFile.getPath());
        //  Raw Exif code
        int exifOrientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int angle = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }

        Logger.d(LOG_TAG, "angle = " + angle);
        return angle;
    }

    //Launch the cropper on the picture file
    private void launchCropper() {

        // The toolbar, logo, active-widget and crop-frame colours come from colorPrimary, and the
        // status bar from colorPrimaryDark.
        UCrop.Options uCrop_options = new UCrop.Options();
        uCrop_options.setStatusBarColor(ContextCompat.getColor(GetPic.this, R.color.colorPrimaryDark));
        uCrop_options.setToolbarColor(ContextCompat.getColor(GetPic.this, R.color.colorPrimary));
        uCrop_options.setLogoColor(ContextCompat.getColor(GetPic.this, R.color.colorPrimary));
        uCrop_options.setActiveWidgetColor(ContextCompat.getColor(GetPic.this, R.color.colorPrimary));
        uCrop_options.setCropFrameColor(ContextCompat.getColor(GetPic.this, R.color.colorPrimary));
        // Source and destination are both picFile, so the crop overwrites it. With is_rect the
        // ratio is 500:300 and the output is at most 500x300. The result comes back as
        // UCrop.REQUEST_CROP.
        UCrop.of(Uri.fromFile(picFile), Uri.fromFile(picFile))
                .withAspectRatio((int) cropWidth, (int) cropHeight)
                .withMaxResultSize((int) cropWidth, (int) cropHeight)
                .withOptions(uCrop_options)
                .start(this);
    }

    //Save the loaded bitmap to picFile which will be passed-back from the activity
    private void saveBitmapToPicFile() {
        try {
            // Writes the current bitmap field into picFile and points picUri at it through the
            // FileProvider.
            FileOutputStream fileOutputStream = new FileOutputStream(picFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            picUri = FileProvider.getUriForFile(GetPic.this,
                    getApplicationContext().getPackageName() + ".provider", picFile);
            fileOutputStream.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the DATA column of the first row, or uri.getPath() when the query yields no cursor.
     * A null return, or an IllegalArgumentException from getColumnIndexOrThrow, sends case 902 to
     * its asynchronous fallback or to its error log.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                String filePath = cursor.getString(column_index);
                return filePath;
            } finally {
                cursor.close();
            }
        } else {
            return uri.getPath();
        }
    }

    /**
     * reaction to result from camera/gallery request. get image and start crop.
     *
     * @param requestCode request-code that called this result
     * @param resultCode context under which this result is there
     * @param imageReturnedIntent intent from which needed data will be got
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only RESULT_OK is handled; a cancelled camera, gallery or crop leaves this activity
        // open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 901: // finished with a camera pick
                    Logger.d(LOG_TAG, "cam onActivityResult");
                    // successfully loaded the taken picture file
                    try {
                        // A null bitmap means the capture could not be decoded, so the camera is
                        // started again and nothing else runs.
                        Bitmap bitmap = AppUtils.decodeFile(picFile, 500);
                        if (bitmap == null) {
                            UiUtils.showToastShort(GetPic.this, "Invalid Picture Captured!\nPlease Retry.");
                            onClickCameraCapture();
                            return;
                        }
                        // When the angle is 0 the bitmap is kept as is; any other angle is applied
                        // through a rotation matrix.
                        int rotationAngle = readExifRotation(); //Get image rotation angle from EXIF data
                        if (rotationAngle == 0) {
                            this.bitmap = Bitmap.createBitmap(bitmap);
                        } else {
                            Matrix matrix = new Matrix();  //Set up atm matrix to apply the rotation
                            matrix.postRotate(rotationAngle);
                            // For 90 or 270 degrees the rotated bitmap has width and height
                            // swapped, e.g. 3000x4000 becomes 4000x3000.
                            this.bitmap = Bitmap.createBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matrix, true));  //Rotate the bitmap
                            Logger.d("", "scaled");
                        }
                        try {
                            // picFile is overwritten with the upright bitmap, so the cropper and
                            // saveResultAndFinish both see the corrected picture.
                            FileOutputStream fileOutputStream = new FileOutputStream(picFile);
                            this.bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                            this.picUri = FileProvider.getUriForFile(GetPic.this,
                                    getApplicationContext().getPackageName() + ".provider", picFile);
                            fileOutputStream.close();
                        } catch (Exception e) {
                            Logger.e("Error_Robin", e.toString());
                        }
                    } catch (IOException e) {
                        Toast.makeText(GetPic.this, "IOException - Failed to load", Toast.LENGTH_SHORT).show();
                        Logger.e("Camera", e.toString());
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(GetPic.this, "OOM error - Failed to load", Toast.LENGTH_SHORT).show();
                        Logger.e("Camera", e.toString());
                    }

                    // Launch cropper to CROP our image after its taken with camera
                    if (cropEnabled) {
                        Logger.d(LOG_TAG, "starting crop");
                        launchCropper();
                        return;
                    }
                    // without cropping, falls through to pass back the picture
                case UCrop.REQUEST_CROP:  // Callback for crop Action finished
                    // Reached from a finished crop, or by fall-through from a camera shot when
                    // cropping is off; either way picFile holds the final picture.
                    saveResultAndFinish();
                    break;
                // Proceeds only when the returned intent carries an image-path extra; the picture
                // itself is still read from picFile.
                case 1001:
                    String stringPath = imageReturnedIntent.getStringExtra("image-path");
                    Logger.d(LOG_TAG, "path = " + stringPath);
                    if (stringPath == null) {
                        return;
                    }
                    saveResultAndFinish();
                    break;
                case 902: // finished with a gallery pick
                    try {
                        // First tries a direct stream copy into picFile. A null path or a
                        // FileNotFoundException hands off to loadPickedImage, which later crops or
                        // finishes on its own, so this branch returns at once.
                        picUri = imageReturnedIntent.getData();
                        if (getPath(picUri) != null) {
                            try (InputStream ims = getContentResolver().openInputStream(picUri)) {
                                // picFile is null when openGalleryPicker did not run in this
                                // activity instance.
                                if (picFile == null) {
                                    createPicFile();
                                }
                                try (FileOutputStream fos = new FileOutputStream(picFile)) {
                                    copyStream(ims, fos);
                                }
                            } catch (FileNotFoundException e) {
                                Logger.e(LOG_TAG, "Picasa Image, coz FileNotFoundException!", e);
                                loadPickedImage(picUri);
                                return;
                            }
                        } else { // Picassa Image!
                            Logger.d(LOG_TAG, "Picassa Image!");
                            loadPickedImage(picUri);
                            return;
                        }

                        if (cropEnabled) {  // Launch cropper to CROP our image after getting image from gallery
                            Logger.d(LOG_TAG, "Gal code: starting crop");
                            launchCropper();
                            return;
                        }
                        saveResultAndFinish();
                    } catch (Exception e) {
                        Logger.e(LOG_TAG, "Error while creating the picture file", e);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // if the permission is not granted yet, the requested action is kept for later
        if (!PermissionHelper.requestSinglePermission(GetPic.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 10101,
                "Storage-access permission must be given to get any picture.\nPlease accept it first.")) {
            // The helper returning false while the permission is still denied means the request is
            // pending, so the tapped button is recorded (110 camera, 111 gallery) and
            // onRequestPermissionsResult replays it once the permission is granted.
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (v.getId() == R.id.tvCameraPic)
                    pendingAction = 110;
                else
                    pendingAction = 111;
                return;
            }
        }

        switch (v.getId()) {
            case R.id.tvCameraPic:
                onClickCameraCapture();
                break;
            case R.id.ivFolderPic:
                openGalleryPicker();
                break;
        }
    }

    // Starts the camera to capture a picture into the pic-file
    public void onClickCameraCapture() {
        // With EXTRA_OUTPUT the camera writes the full picture into picFile through picUri. When
        // no SD card is mounted, only a toast is shown and no capture starts.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Logger.d(LOG_TAG, "cam clicked");
        try {
            createPicFile();
            if (AppUtils.isSDCardMounted()) {
                picUri = FileProvider.getUriForFile(GetPic.this,
                        getApplicationContext().getPackageName() + ".provider", picFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            } else {
                Toast.makeText(GetPic.this, "Media Not Mounted!", Toast.LENGTH_LONG).show();
                return;
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            captureIntent.putExtra("return-data", true);
            Logger.d(LOG_TAG, "cam intent starting");
            startActivityForResult(captureIntent, 901);
        } catch (ActivityNotFoundException ex) {
            Logger.d("Error", "Activity Not Found" + ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_pic);
        setTitle("");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Intent intent = getIntent();
        if (intent.hasExtra("is_rect") && intent.getBooleanExtra("is_rect", false)) {
            cropWidth = 500;
            cropHeight = 300;
        } else {
            cropHeight = 200;
            cropWidth = 200;
        }
        cropEnabled = intent.getBooleanExtra("is_to_crop", cropEnabled);

        findViewById(R.id.tvCameraPic).setOnClickListener(this);
        findViewById(R.id.ivFolderPic).setOnClickListener(this);
        // if the permission is not granted yet, no action is pending
        if (!PermissionHelper.requestSinglePermission(GetPic.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 10101,
                "Storage-access permission must be given to get any picture.\nPlease accept it first.")) {
                // Clears the pending action at start-up so a grant for this first request starts
                // neither the camera nor the gallery.
                if (ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    pendingAction = -1;
                }
        }
    }

    //Run-time Permission task - starts from here ...
    /**
     * Check for proper result for request and re-run the pending action if everything is okay
     *
     * @param requestCode request-code that initiated the re-call of Activity
     * @param permissions array of needed permissions
     * @param grantResults result of permission-granting attempt
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 10101 is the request code used for the storage permission in onCreate and onClick.
        switch (requestCode) {
            case 10101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == 110)
                        onClickCameraCapture();
                    else if (pendingAction == 111)
                        openGalleryPicker();
                }
                break;
        }
    }
    //Run-time Permission task - ends in here ...

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view under LOG_TAG every time the activity resumes.
        AppUtils.trackPage(((DurbinApplication) getApplication()), LOG_TAG);
    }
}
