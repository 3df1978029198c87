/*
 * Plays a cached tutorial video whose file begins with a key and IV, passing the remaining
 * encrypted bytes through an AES/CTR cipher into an ExoPlayer that loops the clip. onCreate
 * resolves the VideoItem and checks the cached file. If it is unusable, the activity falls back to
 * TutorialPlayActivity; otherwise decryptAndPlay copies the payload to a ".config" file, builds
 * the cipher and calls playVideo. The player field works as a state flag: back, pause, resume and
 * destroy handling act on it only while it is non-null. A floating action menu leads to comments,
 * online playback, deletion and sharing, and sharing is refused while the topic's class is locked.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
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

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.api.EncryptedDataSourceFactory;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.TutTopicDao;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.model.VideoItem;
import org.welletra.DurbinStudent.services.FloatingPlayerService;
import org.json.JSONArray;

@SuppressWarnings("WeakerAccess")
public class TutEncPlayActivity extends BaseActivity {
    private static final String TAG = "TutEncPlayActivity";

    private SimpleExoPlayerView playerView;
    private Toolbar toolbar;

    /**
     * The key, cipher and IV are set together in decryptAndPlay and handed to
     * EncryptedDataSourceFactory in playVideo, so playVideo must not run before them.
     */
    private SecretKeySpec secretKey;
    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SimpleExoPlayer player;
    /**
     * Points first at the cached download, then at the ".config" copy. onDestroy deletes it only
     * when the name ends in ".config", so the cached download itself is kept.
     */
    private File videoFile;
    /**
     * Read lazily from the "video" extra by getPageTitle or onCreate, whichever runs first.
     */
    private VideoItem video = null;
    private boolean isLocked;
    private FloatingActionMenu actionMenu;
    private ImageView floatingButton;

    private String getFileName(VideoItem video) {
        String fileUrl = video.getFileUrl();
        if (fileUrl == null || fileUrl.length() <= 0) {
            return "";
        }
        return fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
    }

    private void initActionMenu() {
        // The floating-window button is optional in the layout, so it is null-checked here and in
        // setControlsVisibility; the action menu is not.
        floatingButton = findViewById(R.id.ivPlayInFloating);
        if (floatingButton != null) {
            floatingButton.setOnClickListener(this::onFloatingPlayClick);
        }
        actionMenu = findViewById(R.id.fam_EncVideoPlay);
        actionMenu.setHapticFeedbackEnabled(true);
        actionMenu.setClosedOnTouchOutside(true);
        findViewById(R.id.fab_Details_EncVideoPlay).setOnClickListener(this::onDetailsClick);
        findViewById(R.id.fab_Comment_EncVideoPlay).setOnClickListener(this::onCommentsClick);
        findViewById(R.id.fab_Online_EncVideoPlay).setOnClickListener(this::onPlayOnlineClick);
        findViewById(R.id.fab_Delete_EncVideoPlay).setOnClickListener(this::onDeleteClick);
        findViewById(R.id.fab_Share_EncVideoPlay).setOnClickListener(this::onShareClick);
    }

    /**
     * Receives the ExoPlayer controller's visibility, so the toolbar, floating button and menu
     * appear and disappear with the player controls. Any value other than GONE, including
     * INVISIBLE, shows the menu.
     */
    private void setControlsVisibility(int visibility) {
        toolbar.setVisibility(visibility);
        if (floatingButton != null) {
            floatingButton.setVisibility(visibility);
        }
        if (visibility == View.GONE) {
            hideMenu(actionMenu);
        } else {
            showMenu(actionMenu);
        }
    }

    /**
     * Without overlay permission on Android M and later, this opens the settings screen under
     * request code 456 and returns; onActivityResult calls back in here.
     */
    private void startFloatingPlayer(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 456);
            return;
        }
        Intent intent = new Intent(context, FloatingPlayerService.class);
        intent.putExtra("video", this.video);
        // Clearing videoFile stops onDestroy from deleting the ".config" copy after finish().
        videoFile = null;
        startService(intent);
        finish();
    }

    /**
     * Rebuilds the same name as getFileName inside AppConstants.cacheFile. The activity closes
     * only when the delete succeeds; a failed delete gives no message.
     */
    private void deleteVideoFile(Context context) {
        AppUtils.cleanupCacheDirectory();
        String fileUrl = this.video.getFileUrl();
        fileUrl = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        File file = new File(AppConstants.cacheFile, fileUrl);
        if (file.delete()) {
            UiUtils.showToastLong(context, "Video File Deleted");
            finish();
        }
    }

    /**
     * Negative choice of the back dialog. Nulling player makes the following onBackPressed reach
     * the default behaviour instead of showing the dialog again.
     */
    private void releaseAndExit(DialogInterface dialog) {
        player.release();
        player = null;
        onBackPressed();
    }

    private void onShareClick(View view) {
        this.actionMenu.close(true);
        // BtSharer opens only for unlocked classes; otherwise a toast explains why.
        if (!isLocked)
            openActivity(BtSharer.class);
        else {
            showClassLockedToast();
        }
    }

    private void hideMenu(FloatingActionMenu floatingActionMenu) {
        // The menu is closed with animation before it is hidden, so it never reappears expanded;
        // showMenu does the same.
        floatingActionMenu.close(true);
        floatingActionMenu.setVisibility(View.GONE);
    }

    /**
     * Every target activity receives the video and a JSON array holding only this video's id.
     */
    private void openActivity(Class<? extends Activity> classToGo) {
        Intent intent = new Intent(this, classToGo);
        intent.putExtra("tut_video_list", buildTutIdsJson(video));
        intent.putExtra("video", video);
        startActivity(intent);
    }

    /**
     * Looks up the topic's user class for UserPrefs.isClassLocked, returning 20 when the topic is
     * missing or the lookup throws.
     */
    private int getTopicUserClass(VideoItem video) {
        try {
            TutTopicDao dao = new TutTopicDao(this);
            TutTopic topic = dao.getTutTopic(video.getTopicId());
            if (topic == null) {
                return 20;
            }
            return topic.getUserClass();
        } catch (Exception e) {
            e.printStackTrace();
            return 20;
        }
    }

    private void showClassLockedToast() {
        UiUtils.showToastLong(this, "Please unlock this class to enable this feature.");
    }

    /**
     * Positive choice of the back dialog.
     */
    private void moveToFloatingPlayer(Activity context) {
        startFloatingPlayer(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tut_enc_vid_play;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 456) {
            // The overlay settings screen answers no result code, so the permission is asked again
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                // permission was granted
                startFloatingPlayer(this);
            } else {
                UiUtils.showToastLong(this, "Drawing over other app permission not available. Closing the player");
                // exit, as permission is required
                finish();
            }
        } else {
            // Request codes other than 456 are left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onDeleteClick(View view) {
        this.actionMenu.close(true);
        // Confirmation is asked only when AppUtils reports the file still exists.
        if (AppUtils.videoFileExists(this.video)) {
            UiUtils.showDialog(this, R.drawable.ic_warning_yellow_700_24dp, "Are you sure to delete this video file?", () -> deleteVideoFile(this));
        } else {
            UiUtils.showToastLong(this, "Video file already deleted");
        }
    }

    @Override
    public void onBackPressed() {
        // A non-null player means a video is loaded, so the user is offered the floating window
        // instead of leaving at once.
        if (player != null) {
            UiUtils.showDialog(this, R.drawable.emo_smile, "Do you want to continue playing the video in a floating window?",
                    () -> moveToFloatingPlayer(this), this::releaseAndExit);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isToColorBars() {
        return false;
    }

    /**
     * For an id of 42 this yields "[42]".
     */
    private String buildTutIdsJson(VideoItem video) {
        JSONArray array = new JSONArray();
        array.put(video.getId());
        return array.toString();
    }

    private void showMenu(FloatingActionMenu floatingActionMenu) {
        floatingActionMenu.close(true);
        floatingActionMenu.setVisibility(View.VISIBLE);
    }

    // The file starts with a 16-byte key and a 16-byte IV; the rest is copied to a temporary file for playback
    private void decryptAndPlay() {
        try {
            // Both arrays are 16 bytes, so the key is AES-128. The payload copied out starts at
            // byte 32 of the original file.
            byte[] keyValue = new byte[16];
            byte[] ivValue = new byte[16];
            // The copy is written next to the video under a fixed name, so each playback
            // overwrites the previous copy.
            File config = new File(videoFile.getParent(), ".config");
            try (FileInputStream in = new FileInputStream(videoFile);
                 FileOutputStream out = new FileOutputStream(config)) {
                in.read(keyValue);
                in.read(ivValue);
                byte[] buf = new byte[4 * 1024]; // 4K buffer
                int nRead;
                while ((nRead = in.read(buf)) != -1) {
                    out.write(buf, 0, nRead);
                }
                out.flush();
            }
            // From here on, playVideo and onDestroy work on the copy, not the original.
            videoFile = config;
            secretKey = new SecretKeySpec(keyValue, "AES");
            ivSpec = new IvParameterSpec(ivValue);
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // CTR mode with NoPadding means the decrypted stream has the same length as the
            // payload.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            playVideo();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IOException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            e.printStackTrace();
            UiUtils.showToastLong(this, "File not found!");
            finish();
        }
    }

    private void onPlayOnlineClick(View view) {
        actionMenu.close(true);
        openActivity(TutorialPlayActivity.class);
    }

    private void onCommentsClick(View view) {
        actionMenu.close(true);
        openActivity(TutCommentActivity.class);
    }

    private boolean isVideoFileUsable() {
        // A zero-length file counts as missing, so an empty download is treated like a missing
        // one.
        return videoFile != null && videoFile.exists() && videoFile.length() > 0;
    }

    private void onDetailsClick(View view) {
        actionMenu.close(true);
        UiUtils.showToastLong(this, "No Details Found");
    }

    private void onFloatingPlayClick(View view) {
        startFloatingPlayer(this);
    }

    @Override
    protected SpannableString getPageTitle() {
        // Fills video here when it is still null, so the title works whichever of this method and
        // onCreate reads the extra first.
        if (video == null) {
            video = (VideoItem) getIntent().getSerializableExtra("video");
        }
        return new SpannableString(video.getTitle(isBengali));
    }

    @Override
    protected Toolbar getToolBar() {
        toolbar = findViewById(R.id.toolbar);
        return toolbar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player view and menu are looked up before playback, because playVideo and
        // setControlsVisibility use them.
        playerView = findViewById(R.id.simpleexoplayerview);
        initActionMenu();
        Intent intent = getIntent();
        if (video == null) {
            video = (VideoItem) intent.getSerializableExtra("video");
        }
        // The lock state is fixed once at creation, before any menu click can check it.
        isLocked = UserPrefs.isClassLocked(this, getTopicUserClass(video));
        videoFile = new File(AppConstants.cacheFile, getFileName(video));
        // An unusable file is deleted, and the online player is started with NEW_TASK and
        // CLEAR_TOP in place of this activity.
        if (!isVideoFileUsable()) {
            UiUtils.showToastLong(this, "File not found!");
            if (videoFile != null) {
                videoFile.delete();
            }
            Intent intentOnline = new Intent(this, TutorialPlayActivity.class);
            intentOnline.putExtra("video", video);
            intentOnline.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentOnline);
            finish();
        } else {
            decryptAndPlay();
        }

    }

    @Override
    protected boolean isFullScreenRequired() {
        return true;
    }

    @Override
    protected boolean isSecurityRequired() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The player is released before the copy is deleted, so the copy is removed only after
        // playback has ended.
        if (player != null) {
            player.release();
        }
        if (videoFile != null && videoFile.exists() && videoFile.getName().endsWith(".config")) {
            boolean delete = videoFile.delete();
            if (delete) {
                Logger.i(TAG, "Temporary config deleted");
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (player != null) {
            // Pausing only stops playback; the player is kept so onResume can continue from the
            // same position.
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is tracked on every resume, not only on first display.
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void playVideo() {
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(defaultBandwidthMeter);
        Handler mHandler = new Handler();
        // The track selector shares the bandwidth meter that is also passed to the encrypted data
        // source factory.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(mHandler, trackSelectionFactory), new DefaultLoadControl());
        playerView.setPlayer(player);
        // The factory decrypts with the cipher, key and IV set in decryptAndPlay, reading the
        // ".config" copy that videoFile now points to.
        EncryptedDataSourceFactory mediaDataSourceFactory = new EncryptedDataSourceFactory(this.cipher, this.secretKey, ivSpec, defaultBandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        try {
            Uri u = Uri.fromFile(videoFile);
            ExtractorMediaSource s = new ExtractorMediaSource(u, mediaDataSourceFactory, extractorsFactory, null, null);
            // LoopingMediaSource repeats the clip without end, so playback stops only through
            // pause, back or destroy.
            LoopingMediaSource loopingSource = new LoopingMediaSource(s);
            player.prepare(loopingSource);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerView.setControllerVisibilityListener(TutEncPlayActivity.this::setControlsVisibility);
    }

}
