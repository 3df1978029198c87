/*
 * Shows a draggable, always-on-top video window that plays a locally cached encrypted video until
 * it is closed or handed off to the full-screen player. onCreate builds and attaches the overlay
 * and its click and drag handlers. Each start command then finds the cached file from the item's
 * file URL and runs initPlayer, which either falls back to TutorialPlayActivity when the file is
 * missing or empty, or goes on through decryptAndPlay and playVideo. decryptAndPlay splits the
 * cached file into a 16-byte key, a 16-byte IV and a ".config" body file, and playVideo streams
 * that body through EncryptedDataSourceFactory in a loop. onDestroy releases the player, deletes
 * the ".config" body unless a hand-off cleared videoFile, and removes the overlay.
 */
package org.welletra.DurbinStudent.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.TutEncPlayActivity;
import org.welletra.DurbinStudent.activity.TutorialPlayActivity;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.api.EncryptedDataSourceFactory;
import org.welletra.DurbinStudent.model.VideoItem;

public class FloatingPlayerService extends Service {
    private static final String TAG = FloatingPlayerService.class.getSimpleName();

    private WindowManager windowManager;
    private View floatingView;
    /**
     * Starts as the cached download and is replaced by the extracted ".config" body once
     * decryptAndPlay gets that far; setting it to null before stopSelf stops onDestroy from
     * deleting that body.
     */
    private File videoFile;
    /**
     * Last item received by onStartCommand; it is kept when a later start intent has no "video"
     * extra, and it is null until the first one arrives.
     */
    private VideoItem video = null;
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * cipher, secretKey and ivSpec are built together in decryptAndPlay from the file's leading 32
     * bytes and are handed as one set to EncryptedDataSourceFactory in playVideo.
     */
    private Cipher cipher;
    private SecretKeySpec secretKey;
    private IvParameterSpec ivSpec;

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate() {
        // The overlay type is chosen by AppUtils.isAboveOreo(), TYPE_APPLICATION_OVERLAY or
        // TYPE_PHONE, and FLAG_NOT_FOCUSABLE lets key input keep going to the window underneath.
        super.onCreate();
        //Inflate the layout for floating view
        floatingView = LayoutInflater.from(this).inflate(R.layout.activity_tut_enc_vid_play_floating, null, false);
        //Setting layout parameters
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                AppUtils.isAboveOreo() ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        //Initial Position of floating window
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Because of the TOP|LEFT gravity, x and y are offsets from the top-left corner, which is
        // what the drag handler adds its raw deltas to.
        params.x = 0;
        params.y = 100;
        // FLAG_SECURE is OR-ed onto the flags passed to the constructor, so the overlay's content
        // is kept out of screenshots and non-secure displays.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_SECURE;

        //Adding the floating view to the screen using WindowManager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Needs the draw-over-other-apps permission; without it addView fails.
        windowManager.addView(floatingView, params);

        floatingView.findViewById(R.id.vCloseFloating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping here leaves videoFile set, so onDestroy deletes the extracted ".config"
                // body.
                stopSelf();
            }
        });
        floatingView.findViewById(R.id.vOutFloating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no item there is nothing to pass to the full-screen player, so only a toast
                // is shown and the overlay stays open.
                if (video == null) {
                    UiUtils.showToastLong(FloatingPlayerService.this, "Can't open the full-screen player!");
                } else {
                    Intent intent = new Intent(FloatingPlayerService.this, TutEncPlayActivity.class);
                    intent.putExtra("video", FloatingPlayerService.this.video);
                    // A service starts an activity only into a new task
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Clearing videoFile before stopSelf makes onDestroy skip deleting the
                    // ".config" body, so it stays on disk.
                    videoFile = null;
                    stopSelf();
                }
            }
        });
        //Adding an onTouchListener to make the View Movable
        ((TextView) floatingView.findViewById(R.id.tvTitleFloating)).setOnTouchListener(
                new View.OnTouchListener() {
                    // Holds the previous consumed action, so an UP that directly follows a DOWN,
                    // with no MOVE between them, counts as a tap and not as the end of a drag.
                    private int lastAction;
                    // The window position and the raw touch point are captured on DOWN, and each
                    // MOVE offsets the window by the finger's travel since then. Raw screen
                    // coordinates are used so that the moving view does not skew the deltas.
                    private int startWindowX, startWindowY;
                    private float touchDownRawX, touchDownRawY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //remember the initial position.
                                startWindowX = params.x;
                                startWindowY = params.y;

                                //get the touch location
                                touchDownRawX = event.getRawX();
                                touchDownRawY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // A tap opens TutEncPlayActivity and hands off the same way as the
                                // expand button.
                                if (lastAction == MotionEvent.ACTION_DOWN) {
                                    Intent intent = new Intent(FloatingPlayerService.this, TutEncPlayActivity.class);
                                    intent.putExtra("video", video);
                                    // After decryptAndPlay has run, videoFile is the ".config"
                                    // body, so that is the name passed on.
                                    intent.putExtra("name", videoFile.getName());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    videoFile = null;
                                    stopSelf();
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                params.x = startWindowX + (int) (event.getRawX() - touchDownRawX);
                                params.y = startWindowY + (int) (event.getRawY() - touchDownRawY);
                                //Update the layout with new X & Y coordinate
                                windowManager.updateViewLayout(floatingView, params);
                                break;
                            default:
                                // Other actions, such as CANCEL, are not consumed and do not
                                // update lastAction.
                                return false;
                        }
                        lastAction = event.getAction();
                        return true;
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        // The player is released first so that it stops reading the ".config" file before that
        // file is deleted.
        if (player != null) player.release();
        // The name check limits deletion to the extracted body that decryptAndPlay wrote.
        if (videoFile != null && videoFile.exists() && videoFile.getName().endsWith(".config")) {
            if (videoFile.delete()) {
                Logger.i(TAG, "Temporary config deleted");
            }
        }
        // The view is removed only if onCreate got as far as inflating it.
        if (floatingView != null) windowManager.removeView(floatingView);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent without "video" keeps the previous item, so a restart with no extra
        // replays the last video.
        VideoItem extraVideo = (VideoItem) intent.getSerializableExtra("video");
        if (extraVideo != null) video = extraVideo;

        String originFileName = video.getFileUrl();
        if (originFileName != null && originFileName.length() > 0) {
            // Keeps the part after the last slash, e.g. "a/b/lesson.mp4" gives "lesson.mp4". With
            // no slash, lastIndexOf returns -1, the +1 makes it 0, and the whole string is kept.
            originFileName = originFileName.substring(originFileName.lastIndexOf("/") + 1);
            videoFile = new File(AppConstants.cacheFile, originFileName);
            initPlayer();
        } else {
            UiUtils.showToastLong(this, "Video doesn't have a valid file downloaded!");
            stopSelf();
        }
        Logger.e(TAG, "onStartCommand: vidLi=" + video.toString()
                + "\nenc. file=" + (videoFile != null ? videoFile.getAbsolutePath() : null));

        // If the process is killed, the system does not recreate the service without a new start
        // intent.
        return START_NOT_STICKY;
    }

    private void initPlayer() {
        // playerView is looked up here rather than in onCreate, and playVideo depends on it being
        // set.
        playerView = floatingView.findViewById(R.id.simpleexoplayerview);
        if (!isVideoFileValid()) {
            Logger.e(TAG, "File not found!");
            UiUtils.showToastLong(this, "File not found!");
            // The bad file is deleted so it is not picked up again, and the user is sent to
            // TutorialPlayActivity with the same item.
            if (videoFile != null) videoFile.delete();
            Intent intent = new Intent(this, TutorialPlayActivity.class);
            intent.putExtra("video", video);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            stopSelf();
        } else {
            decryptAndPlay();
        }
    }

    /**
     * Expected cached-file layout: bytes 0–15 are the key, bytes 16–31 are the IV, and the rest is
     * ciphertext. Only the ciphertext is copied into a sibling ".config" file, so the player reads
     * a file that begins directly with encrypted data.
     */
    private void decryptAndPlay() {
        try {
            byte[] keyStart = new byte[16];
            byte[] ivStart = new byte[16];
            // The name is fixed, so each run overwrites the same ".config" in that directory.
            File encFile = new File(videoFile.getParent(), ".config");
            try (FileInputStream fis = new FileInputStream(videoFile);
                 FileOutputStream encFos = new FileOutputStream(encFile)) {
                fis.read(keyStart);
                fis.read(ivStart);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    encFos.write(buffer, 0, len);
                }
                encFos.flush();
            }
            // From here on, videoFile is the extracted body, which playVideo plays and onDestroy
            // deletes.
            videoFile = encFile;

            secretKey = new SecretKeySpec(keyStart, "AES");
            ivSpec = new IvParameterSpec(ivStart);
            // CTR with no padding keeps ciphertext and plaintext the same length, so each byte
            // offset in the body matches the same offset in the video.
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // Cipher is initialized in decrypt mode, providing it with the initialization vector (IV)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            playVideo();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IOException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            e.printStackTrace();
            // Any crypto or I/O failure shows a toast and ends the service.
            UiUtils.showToastLong(this, "File not found!");
            stopSelf();
        }
    }

    public void playVideo() {
        // A Handler made with no arguments binds to the calling thread's looper; service callbacks
        // run on the main thread.
        Handler mainHandler = new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);

        // An earlier player is released so that a second start command does not leave the old one
        // running.
        if (player != null) player.release();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
        playerView.setPlayer(player);

        // The data source factory gets the same cipher, key and IV from decryptAndPlay, and the
        // media source reads the body through it.
        EncryptedDataSourceFactory dataSourceFactory = new EncryptedDataSourceFactory(cipher, secretKey, ivSpec, bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        try {
            Uri mp4VideoUri = Uri.fromFile(videoFile);
            ExtractorMediaSource videoSource = new ExtractorMediaSource(mp4VideoUri, dataSourceFactory, extractorsFactory,
                    null, null);
            // LoopingMediaSource repeats the video without end.
            com.google.android.exoplayer2.source.LoopingMediaSource wrappedSource = new com.google.android.exoplayer2.source.LoopingMediaSource(videoSource);
            player.prepare(wrappedSource);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            // Failures here are only printed; the service keeps running, and the overlay stays
            // with no prepared source.
            e.printStackTrace();
        }
    }

    /**
     * A null, missing or zero-length file counts as invalid.
     */
    private boolean isVideoFileValid() {
        return (videoFile != null && videoFile.exists() && videoFile.length() > 0);
    }
}
