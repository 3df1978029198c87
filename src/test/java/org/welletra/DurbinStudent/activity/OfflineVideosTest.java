package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.LearnApi;
import apiserver.Store;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.services.FloatingPlayerService;

/** Downloaded encrypted videos (J39) and their sharing over Bluetooth (J42). */
public class OfflineVideosTest extends LearnTest {

    /** Logs in, opens the topic and downloads all its videos; returns the topic's video list. */
    private TutVideoListActivity downloadTopic(String username, String topic) throws Exception {
        newUser(username, "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TutVideoListActivity videos = openTopic(openTutorials(logIn(username, "secret1")), topic);
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitUntil("the videos", () -> list.getAdapter().getItemCount() > 0);
        click(videos, R.id.fabDownloadVideos);
        waitUntil("the download offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The host's DownloadManager: each queued file, byte for byte, into its destination
        ShadowDownloadManager downloads = shadowOf((DownloadManager) videos.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) == null) continue;
            try (InputStream in = new URL(shadowOf(downloads.getRequest(id)).getUri().toString()).openStream()) {
                Files.copy(in, new File(shadowOf(downloads.getRequest(id)).getDestination().getPath()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        list.getAdapter().notifyDataSetChanged();
        return videos;
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Waits until the player has read the whole video and checks that it read the clear media. */
    private void assertPlays(SimpleExoPlayer player, byte[] clear) throws Exception {
        waitUntil("the player to read the video", () -> player.getBufferedBytes() == clear.length);
        assertEquals(sha256(clear), player.getBufferedDigest());
    }

    @Test
    public void downloadedVideoPlaysDecryptedWithItsButtons() throws Exception {
        TutVideoListActivity videos = downloadTopic("dipa", "Algebra");
        File download = new File(AppConstants.cacheFile, "tutorial-101.wav");
        byte[] clear = LearnApi.clearMedia(server, 101);
        assertEquals(32 + clear.length, download.length());

        clickText(videos.findViewById(R.id.recyclerView), "Algebra: the basics");
        TutEncPlayActivity player = next(videos, TutEncPlayActivity.class);
        assertPlays(((SimpleExoPlayerView) player.findViewById(R.id.simpleexoplayerview)).getPlayer(), clear);

        click(player, R.id.fab_Details_EncVideoPlay);
        assertEquals("No Details Found", ShadowToast.getTextOfLatestToast());
        click(player, R.id.fab_Comment_EncVideoPlay);
        TutCommentActivity comments = next(player, TutCommentActivity.class);
        type(comments, R.id.etTutComment, "Clear and short, thanks");
        click(comments, R.id.tvPostComment);
        waitUntil("the comment", () -> LearnApi.commentsOf(server, 101).contains("Clear and short, thanks (0)"));
        waitUntil("it listed", () -> findText(comments.findViewById(R.id.rvTutComment), "Clear and short, thanks") != null);
        click(player, R.id.fab_Online_EncVideoPlay);
        assertEquals(TutorialPlayActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        click(player, R.id.fab_Delete_EncVideoPlay);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        assertFalse(download.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerMovesToAFloatingWindowAndBackToFullScreen() throws Exception {
        TutVideoListActivity videos = downloadTopic("hasan", "Algebra");
        byte[] clear = LearnApi.clearMedia(server, 101);
        clickText(videos.findViewById(R.id.recyclerView), "Algebra: the basics");
        TutEncPlayActivity player = next(videos, TutEncPlayActivity.class);

        player.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        Intent overlaySettings = shadowOf(player).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);   // the user allows it; the screen answers no result
        shadowOf(player).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        assertTrue(player.isFinishing());

        Intent start;
        do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start.getComponent() == null || !start.getComponent().getClassName().equals(FloatingPlayerService.class.getName()));
        FloatingPlayerService service = Robolectric.buildService(FloatingPlayerService.class, start).create().startCommand(0, 1).get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View floating = windows.get(windows.size() - 1);
        assertPlays(((SimpleExoPlayerView) floating.findViewById(R.id.simpleexoplayerview)).getPlayer(), clear);

        floating.findViewById(R.id.vOutFloating).performClick();
        Intent fullScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TutEncPlayActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertNotNull(start(fullScreen));
    }
}
