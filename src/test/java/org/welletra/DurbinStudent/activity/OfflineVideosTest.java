/*
 * Takes tutorial videos through download, decrypted playback, a floating player window and a
 * Bluetooth transfer between two simulated phones inside one Robolectric process. downloadAll
 * plays the part of the system downloader by copying each queued request's URI into its
 * destination. The playback checks then compare what the player buffered with the server's clear
 * media by length and by SHA-256. The sending and receiving screens share one app and one folder,
 * so keepPhonesApart sets the radio shadow's onAir hook to rename the video file at chosen stream
 * points and keep each side's copy separate. Radio tests reset the shadow and run AsyncTasks on a
 * real thread pool so that both ends progress at once.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.LearnApi;
import apiserver.Store;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.host.ShadowRadio;
import org.welletra.DurbinStudent.services.FloatingPlayerService;

/** Downloaded encrypted videos and their sharing over Bluetooth. */
public class OfflineVideosTest extends LearnTest {

    /** Logs in, opens the topic and downloads all its videos; returns the topic's video list. */
    private TutVideoListActivity downloadTopic(String username, String topic) throws Exception {
        newUser(username, "secret1");
        return downloadAll(openTopic(openTutorials(logIn(username, "secret1")), topic));
    }

    /** Taps "download all" and lets the host's DownloadManager fetch each file into its destination. */
    private TutVideoListActivity downloadAll(TutVideoListActivity videos) throws Exception {
        // The storage permission is granted up front, so the download path meets no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitUntil("the videos", () -> list.getAdapter().getItemCount() > 0);
        click(videos, R.id.fabDownloadVideos);
        // Both checks are needed: the latest dialog may be absent, or it may be an earlier one
        // without the OK button.
        waitUntil("the download offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        // 200 ms of fake time lets the app enqueue its requests on the shadow DownloadManager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) videos.getSystemService(Context.DOWNLOAD_SERVICE));
        // Ids are scanned from 0 up to the request count inclusive, and gaps are skipped, so
        // numbering that starts at 0 or at 1 is covered. Each URI is read over a real connection
        // and written over the request's destination.
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) == null) continue;
            try (InputStream in = new URL(shadowOf(downloads.getRequest(id)).getUri().toString()).openStream()) {
                Files.copy(in, new File(shadowOf(downloads.getRequest(id)).getDestination().getPath()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Rows are rebound so that they reflect the files now on disk.
        list.getAdapter().notifyDataSetChanged();
        return videos;
    }

    /** Real time passing on a thread of the host (SystemClock's is the test's clock). */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, so SHA-256's 32 bytes give 64
        // characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Waits until the player has read the whole video and checks that it read the clear media. */
    private void assertPlays(SimpleExoPlayer player, byte[] clear) throws Exception {
        // Only an exact match in both length and digest with the clear bytes shows that the player
        // read decrypted media, not the stored file.
        waitUntil("the player to read the video", () -> player.getBufferedBytes() == clear.length);
        assertEquals(sha256(clear), player.getBufferedDigest());
    }

    @Test
    public void downloadedVideoPlaysDecryptedWithItsButtons() throws Exception {
        TutVideoListActivity videos = downloadTopic("dipa", "Algebra");
        File download = new File(AppConstants.cacheFile, "tutorial-101.wav");
        byte[] clear = LearnApi.clearMedia(server, 101);
        // The stored file is 32 bytes longer than the clear media (1000 clear bytes would be 1032
        // on disk), so the disk copy is not the plain video.
        assertEquals(32 + clear.length, download.length());

        clickText(videos.findViewById(R.id.recyclerView), "Algebra: the basics");
        TutEncPlayActivity player = next(videos, TutEncPlayActivity.class);
        assertPlays(((SimpleExoPlayerView) player.findViewById(R.id.simpleexoplayerview)).getPlayer(), clear);

        click(player, R.id.fab_Details_EncVideoPlay);
        // This tutorial has no details, so the details button only shows a toast.
        assertEquals("No Details Found", ShadowToast.getTextOfLatestToast());
        click(player, R.id.fab_Comment_EncVideoPlay);
        TutCommentActivity comments = next(player, TutCommentActivity.class);
        type(comments, R.id.etTutComment, "Clear and short, thanks");
        click(comments, R.id.tvPostComment);
        // The comment must first reach the server for video 101 and then appear in the screen's
        // list.
        waitUntil("the comment", () -> LearnApi.commentsOf(server, 101).contains("Clear and short, thanks (0)"));
        waitUntil("it listed", () -> findText(comments.findViewById(R.id.rvTutComment), "Clear and short, thanks") != null);
        // The online button starts the streaming player screen.
        click(player, R.id.fab_Online_EncVideoPlay);
        assertEquals(TutorialPlayActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Confirming the delete removes the downloaded file and closes the player.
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

        // Back offers the floating window, and OK sends the user to the overlay permission screen.
        player.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        Intent overlaySettings = shadowOf(player).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);   // the user allows it; the screen answers no result
        // The permission is granted before a cancelled result comes back, so the app must check
        // the permission itself rather than the result code.
        shadowOf(player).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        assertTrue(player.isFinishing());

        Intent start;
        // Started services are taken in order until the floating player's start intent appears,
        // and any other services are skipped.
        do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start.getComponent() == null || !start.getComponent().getClassName().equals(FloatingPlayerService.class.getName()));
        // The service is built from that intent and given one start command, as the system would
        // do.
        FloatingPlayerService service = Robolectric.buildService(FloatingPlayerService.class, start).create().startCommand(0, 1).get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The floating view is the last window the shadow window manager holds.
        View floating = windows.get(windows.size() - 1);
        assertPlays(((SimpleExoPlayerView) floating.findViewById(R.id.simpleexoplayerview)).getPlayer(), clear);

        // Tapping the exit area starts the full-screen player again, and start must produce an
        // activity from that intent.
        floating.findViewById(R.id.vOutFloating).performClick();
        Intent fullScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TutEncPlayActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertNotNull(start(fullScreen));
    }

    /** Joy's unlocked class with its Algebra videos downloaded, on a phone whose Bluetooth is on; the topic's video list. */
    private TutVideoListActivity unlockedDownloads() throws Exception {
        ShadowRadio.reset();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);   // each phone runs its own tasks
        // Bluetooth is switched on through the default adapter before any screen uses it.
        BluetoothAdapter.getDefaultAdapter().enable();
        Store.User user = newUser("joy", "secret1");
        // The class unlock is written into the store, and the tutorial list's notice confirms that
        // the app has read it.
        unlock(user, "class_unlocks", 8, 300);
        TutorialList tutorials = openTutorials(logIn("joy", "secret1"));
        TextView notice = tutorials.findViewById(R.id.tvNoticeUnlock);
        waitUntil("the class unlocked", () -> notice.getText().toString().startsWith("Class unlocked"));
        return downloadAll(openTopic(tutorials, "Algebra"));
    }

    /**
     * One test, one folder: the host keeps the sending phone's copy of the video aside while the
     * receiving phone checks what it lacks, and moves the file that phone writes aside (to the
     * file returned) before the sender reads.
     */
    private static File keepPhonesApart(File video) {
        // The two sibling files hold each side's copy, with the ".sender" and ".receiver"
        // suffixes.
        File senders = new File(video + ".sender"), receivers = new File(video + ".receiver");
        AtomicBoolean offered = new AtomicBoolean(), answered = new AtomicBoolean();
        ShadowRadio.onAir = (fromSender, offset) -> {
            if (offset < 4) return;   // the object streams' headers
            // getAndSet(true) makes each branch run once per test, even though onAir fires on
            // every write. The sender's copy is moved aside so the receiver finds the video
            // missing.
            if (fromSender && !offered.getAndSet(true)) assertTrue(video.renameTo(senders));
            if (!fromSender && !answered.getAndSet(true)) {
                // The receiver's side waits up to 100 × 20 ms, which is 2 s, for its file to
                // appear. A failed rename fails the assertion.
                for (int i = 0; i < 100 && !video.exists(); i++) pause(20);
                pause(1000);   // and has opened it
                // The receiver's file moves to .receiver, and the sender's copy returns under the
                // original name for the sender to read.
                assertTrue(video.renameTo(receivers) && senders.renameTo(video));
            }
        };
        return receivers;
    }

    /** The receiving screen, made discoverable as the user agrees. */
    private BtReceiver receiveOn(TutVideoListActivity videos) throws Exception {
        click(videos, R.id.fabReceiveVideos);
        BtReceiver receiver = next(videos, BtReceiver.class);
        // The receiver asks to become discoverable. The test gives the user's yes by setting the
        // scan mode and broadcasting the change.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(receiver).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);   // the user agrees
        receiver.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        shadowOf(Looper.getMainLooper()).idle();
        return receiver;
    }

    /** The sharing screen, once it has found Rima's phone. */
    private BtSharer findRima(TutVideoListActivity videos) throws Exception {
        click(videos, R.id.fabShareVideos);
        BtSharer sharer = next(videos, BtSharer.class);
        // A remote device is created, named and announced with an ACTION_FOUND broadcast, as a
        // scan would.
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC");
        shadowOf(phone).setName("Rima's phone");
        sharer.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        shadowOf(Looper.getMainLooper()).idle();
        return sharer;
    }

    /** The user taps Rima's phone; the sharing screen tells that the connection is lost, and closes. */
    private void tapRimaAndLoseHer(BtSharer sharer) {
        clickText(window(sharer), "Rima's phone");
        TextView status = sharer.findViewById(R.id.tvMsgWifiShare);
        waitUntil("the failure", () -> status.getText().toString().equals("Connection lost!\nPlease try again later."));
        assertTrue(sharer.isFinishing());
    }

    /** Whether a message waiting on the main looper runs code of the class. */
    private static boolean waitingToRun(Class<?> owner) throws Exception {
        // The main looper's private message chain is walked by reflection. A callback whose class
        // name begins with the owner's name, such as an inner or lambda class, counts as the
        // owner's code.
        Field first = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        first.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) first.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(owner.getName())) return true;
        return false;
    }

    @Test
    @Config(shadows = {ShadowRadio.Adapter.class, ShadowRadio.Device.class})
    public void unlockedVideosMoveToAnotherPhoneOverBluetoothStillEncrypted() throws Exception {
        TutVideoListActivity videos = unlockedDownloads();
        File video = new File(AppConstants.cacheFile, "tutorial-101.wav");
        // The encrypted bytes are read before the transfer starts, and keepPhonesApart returns
        // where the receiver's copy ends up.
        byte[] encrypted = Files.readAllBytes(video.toPath());
        File received = keepPhonesApart(video);

        BtReceiver receiver = receiveOn(videos);
        BtSharer sharer = findRima(videos);
        clickText(window(sharer), "Rima's phone");
        TextView sent = sharer.findViewById(R.id.tvMsgWifiShare), got = receiver.findViewById(R.id.tvMsgWifiReceive);
        waitUntil("both phones done", () -> "Transfer complete".equals(sent.getText().toString())
                && "Transfer complete".equals(got.getText().toString()));
        // A byte-for-byte match with the stored file shows that the video crossed still encrypted.
        assertArrayEquals(encrypted, Files.readAllBytes(received.toPath()));
    }

    @Test
    @Config(shadows = {ShadowRadio.Adapter.class, ShadowRadio.Device.class})
    public void aFailedSharingIsToldOnBothPhones() throws Exception {
        TutVideoListActivity videos = unlockedDownloads();

        // Bluetooth goes off between the scan and the tap: the sharer tells so and closes
        BtSharer off = findRima(videos);
        // Bluetooth is switched off after the scan and on again once the failure is shown, so the
        // following cases start with the radio on.
        BluetoothAdapter.getDefaultAdapter().disable();
        tapRimaAndLoseHer(off);
        BluetoothAdapter.getDefaultAdapter().enable();

        // Rima's phone does not listen: the sharer tells so, closes and stops waiting for a file list
        tapRimaAndLoseHer(findRima(videos));
        // After three seconds of fake time no sharer message may remain queued, so its wait for
        // the file list was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(waitingToRun(BtSharer.class));

        // Rima's phone listens, and goes out of range while the video is on its way
        keepPhonesApart(new File(AppConstants.cacheFile, "tutorial-101.wav"));
        // The rename hook is kept and wrapped. Once the sender's offset passes 16 KiB (16384
        // bytes), each further write throws, like a dropped link, and both screens must report a
        // failure.
        BiConsumer<Boolean, Long> apart = ShadowRadio.onAir;
        ShadowRadio.onAir = (fromSender, offset) -> {
            apart.accept(fromSender, offset);
            if (fromSender && offset > 16 * 1024) throw new UncheckedIOException(new IOException("out of range"));
        };
        BtReceiver receiver = receiveOn(videos);
        BtSharer sharer = findRima(videos);
        clickText(window(sharer), "Rima's phone");
        TextView sent = sharer.findViewById(R.id.tvMsgWifiShare), got = receiver.findViewById(R.id.tvMsgWifiReceive);
        waitUntil("both phones told", () -> "Transfer failed!\nPlease try again later.".equals(sent.getText().toString())
                && "Video transfer has failed!\nTry again.".equals(got.getText().toString()));
    }

    @Test
    public void sharingWaitsForTheClassUnlock() throws Exception {
        newUser("lina", "secret1");
        TutorialList tutorials = openTutorials(logIn("lina", "secret1"));
        TextView notice = tutorials.findViewById(R.id.tvNoticeUnlock);
        // Without a class unlock the notice is shown, and sharing gives a toast and starts no
        // activity.
        waitUntil("the lock notice", () -> notice.getVisibility() == View.VISIBLE);
        click(tutorials, R.id.fabShareVideos);
        assertEquals("Please unlock this class to enable this feature.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tutorials).getNextStartedActivity());
    }
}
