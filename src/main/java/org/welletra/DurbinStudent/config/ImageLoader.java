/*
 * Wraps Glide to load images into ImageViews with fallback drawables. Each request is limited to
 * Glide's cache when UserPrefs reports image loading as not allowed. Most methods hand the view to
 * Glide, which loads asynchronously. loadRectImage and the URL form of scaleImageViewToImage
 * instead block on the result off the UI thread and post the view change back with runOnUiThread.
 */
package org.welletra.DurbinStudent.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

import org.welletra.DurbinStudent.R;

public class ImageLoader {
    private static final String TAG = "k";

    /**
     * Blocks until Glide has decoded the bitmap; any exception is printed and turned into null.
     */
    private static Bitmap loadBitmap(Context context, String url){
        try {
            return Glide.with(context)
                    .asBitmap().load(url)
                    .submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the worker thread that loadRectImage starts. The drawable is requested at 352 by 198
     * pixels (22*16 by 22*9, a 16:9 box) and set on the UI thread. A failed load shows the profile
     * background instead, while an interrupt leaves the view untouched.
     */
    private static void loadInBackground(Activity activity, String url, ImageView i){
        try {
            RequestOptions ro = new RequestOptions()
                    .onlyRetrieveFromCache(!UserPrefs.isImageLoadingAllowed(activity))
                    .fallback(R.drawable.bg_mat_profile)
                    .error(R.drawable.bg_mat_profile)
                    .placeholder(R.drawable.bg_mat_profile);

            final Drawable d = Glide.with(activity)
                    .applyDefaultRequestOptions(ro)
                    .load(url).submit(22*16, 22*9).get();

            activity.runOnUiThread(() -> {
                setDrawable(i, d);
            });
        } catch (ExecutionException e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> i.setImageResource(R.drawable.bg_mat_profile));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private static void setDrawable(ImageView i, Drawable d){
        i.setImageDrawable(d);
    }

    //**************************** Exported methods *************************************

    public static void loadCoverImage(Activity activity, ImageView i, String url) {
        RequestOptions ro = new RequestOptions()
                .onlyRetrieveFromCache(!UserPrefs.isImageLoadingAllowed(activity))
                .fallback(R.drawable.bg_mat_profile)
                .error(R.drawable.bg_mat_profile)
                .placeholder(R.drawable.bg_mat_profile);
        Glide.with(activity)
                .applyDefaultRequestOptions(ro)
                .load(url)
                .into(i);
    }

    public static void loadLocalResPic(Activity activity, ImageView imageView, int resId) {
        Glide.with(activity).load(resId).into(imageView);
    }

    public static void loadOriginalImage(Activity activity, ImageView i, String url) {
        RequestOptions ro = new RequestOptions()
                .onlyRetrieveFromCache(!UserPrefs.isImageLoadingAllowed(activity))
                .fallback(R.drawable.banner_placeholder)
                .error(R.drawable.banner_placeholder)
                .placeholder(R.drawable.banner_placeholder);
        Glide.with(activity)
                .applyDefaultRequestOptions(ro)
                .load(url)
                .into(i);
    }

    public static void loadOriginalImage(Context context, ImageView i, String url) {
        RequestOptions ro = new RequestOptions()
                .onlyRetrieveFromCache(!UserPrefs.isImageLoadingAllowed(context))
                .fallback(R.drawable.banner_placeholder)
                .error(R.drawable.banner_placeholder)
                .placeholder(R.drawable.banner_placeholder);
        Glide.with(context)
                .applyDefaultRequestOptions(ro)
                .load(url)
                .into(i);
    }

    /**
     * Applies the same cache rule as the other loaders, adds a circle crop, and falls back to the
     * empty-profile drawable.
     */
    public static void loadProfilePicRounded(Context context, ImageView i, String url) {
        Glide.with(context)
                .applyDefaultRequestOptions(
                RequestOptions.circleCropTransform()
                        .onlyRetrieveFromCache(!UserPrefs.isImageLoadingAllowed(context))
                        .fallback(R.drawable.ic_pp_none)
                        .error(R.drawable.ic_pp_none)
                        .placeholder(R.drawable.ic_pp_none))
                .load(url)
                .into(i);
    }

    /**
     * Returns at once; each call starts a new thread for the load and the view update.
     */
    public static void loadRectImage(Activity activity, ImageView i, String url) {
        try {
            Thread thread = new Thread(() -> {
                ImageLoader.loadInBackground(activity, url, i);
            });
            thread.start();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sets the view's height so the image fills the screen width at its own aspect ratio; the
     * width is left as it was. For a 1080-pixel-wide screen and a 540x300 bitmap, the ratio is 2
     * and h is 2 * 300.003 = 600.006, which Math.ceil turns into 601.
     */
    public static void scaleImageViewToImage(Activity activity, ImageView i, Bitmap bm) {
        double ratio = ((double)AppUtils.getScreenWidth(activity)) / ((double) bm.getWidth());
        double h = ratio * (((double)bm.getHeight()) * 1.00001);
        ViewGroup.LayoutParams params = i.getLayoutParams();
        params.height = (int) Math.ceil(h);
        i.setLayoutParams(params);
    }

    /**
     * Loads the bitmap synchronously, so the caller must be off the UI thread. The resize is
     * posted to the UI thread, and it is skipped when the load returns null.
     */
    public static void scaleImageViewToImage(Activity activity, ImageView i, String url) {
        Bitmap bm = loadBitmap(activity, url);
        if(bm != null) {
            activity.runOnUiThread(() -> scaleImageViewToImage(activity, i, bm));
        }
    }
}
