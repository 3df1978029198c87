/*
 * Runs the receiving side of a Bluetooth video transfer. The activity loads the allowed video IDs
 * from its launching intent and asks for the device to be made discoverable. Once the scan mode
 * reports the device as connectable, a background task accepts one RFCOMM connection. It reads the
 * sharer's list of IDs, replies with the IDs it still needs, and writes each incoming file in
 * acknowledged chunks into the cache directory. Progress and status messages are posted to the UI
 * thread, and the Bluetooth enabled state is put back as it was when the screen is destroyed.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.TransferringFileAdapter;
import org.welletra.DurbinStudent.fragment.ServiceUuids;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.database.TutVideoStore;
import org.welletra.DurbinStudent.model.TransferItem;
import org.welletra.DurbinStudent.model.TutVideo;
import org.welletra.DurbinStudent.model.VideoItem;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen that receives videos, built on BaseActivity's layout and title hooks; the receive task
 * and the UI thread share the fields below.
 */
public class BtReceiver extends BaseActivity {

    private TransferringFileAdapter adapter;
    private static final String TAG = "BtReceiver";
    private TextView messageView;
    private RecyclerView recyclerView;
    private ArrayList<VideoItem> videoList;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * wasBluetoothEnabled holds the adapter state seen in onCreate for restoring in onDestroy; the
     * other three flags are written by the receive task and read by the UI-side reveal poll and
     * the back handler.
     */
    private boolean wasBluetoothEnabled = false,
            hasReceivedFiles = false,
            transferAborted = false,
            transferInProgress = false;

    /**
     * Listens for scan-mode changes after makeDiscoverable registers it; each broadcast that
     * reports either connectable mode starts a new receive task.
     */
    private BroadcastReceiver scanModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Falls back to SCAN_MODE_NONE when the extra is missing, which lands in the default
            // branch and does nothing.
            final int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
                    BluetoothAdapter.SCAN_MODE_NONE);

            switch (mode) {
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                    // Device is in Discoverable Mode
                    showInfo("Device now discoverable ...");
                    showInfo("Waiting for connection ...");

                    startReceiving();
                    break;

                case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                    // Device is not in Discoverable mode, but is able to receive connections
                    showInfo("Waiting for connection ...");

                    startReceiving();
                    break;

                default:
                    // Device is not visible, or NOT ready for connection
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wifi_receive;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.receive_video_file));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a usable allowed-video list there is nothing to match against, so the screen is
        // never built or made discoverable.
        if (!loadVideoList(getIntent()))
            return;

        messageView = findViewById(R.id.tvMsgWifiReceive);
        TextView tvDeviceName = findViewById(R.id.tvDeviceName);

        // The adapter starts with every allowed local video; receiveFiles later replaces these
        // items with only the ones actually being received.
        adapter = new TransferringFileAdapter(this, makeTransferItems(videoList));
        recyclerView = findViewById(R.id.rvFilesWifiReceive);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Kept hidden until revealFileListDelayed sees hasReceivedFiles set.
        recyclerView.setVisibility(View.GONE);  // To be shown up progressively

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            showMessage("Transfer technology NOT supported\nin this device!", true, true);
            finish();
            return;
        }

        tvDeviceName.setText(AppUtils.getBtDeviceName(bluetoothAdapter));
        // Must be read before makeDiscoverable, since the discoverable request may switch
        // Bluetooth on.
        wasBluetoothEnabled = bluetoothAdapter.isEnabled();
        makeDiscoverable(true);

        findViewById(R.id.fabHelpReceive).setOnClickListener(view -> onHelpClick(view));
    }

    private void onHelpClick(View view) {
        showHelpDialog();
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while the receive task runs, so the socket and the file being written
        // aren't left mid-transfer.
        if (transferInProgress)
            UiUtils.showToastLong(this, "Please wait till the file-receiving finishes ...");
        else
            super.onBackPressed();
    }

    /**
     * Undoes any Bluetooth enable or disable that happened while the screen was open. It
     * unregisters the scan-mode receiver and swallows the exception thrown when it was never
     * registered, for example when onCreate returned early. It also clears the cache directory.
     */
    @Override
    protected void onDestroy() {
        // BEGIN : Restore the previous BT-enabled state
        if (bluetoothAdapter != null) {
            // Only changes the adapter when its current state differs from the one recorded in
            // onCreate.
            if (!wasBluetoothEnabled && bluetoothAdapter.isEnabled())
                bluetoothAdapter.disable();
            else if (wasBluetoothEnabled && !bluetoothAdapter.isEnabled())
                bluetoothAdapter.enable();
        }
        // END   : Restore the previous BT-enabled state

        try {
            // Always unregister the SCAN_MODE_CHANGED receiver
            unregisterReceiver(scanModeReceiver);
        } catch (Exception e) {
            // do nothing
        }

        // Cache cleanup
        AppUtils.cleanupCacheDirectory();

        // Called last so the cleanup above runs while the activity is still intact.
        super.onDestroy();
    }

    /**
     * Request code 58011 is treated as the discoverable-permission result. An OK result asks again
     * for discoverability, and any other result closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BT-discoverable permission
        if (requestCode == 58011) {
            if (resultCode == Activity.RESULT_OK) {
                makeDiscoverable(true);
            } else {
                Logger.d(TAG, "BT not enabled");
                showMessage("Receiver permission not granted!", true, true);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }

    private void showInfo(final String message) {
        showMessage(message, false);
    }

    /**
     * One TransferItem per video, in the same order as the list, so item indices match adapter
     * positions; IS_BENGALI_UI is passed through unchanged.
     */
    private ArrayList<TransferItem> makeTransferItems(ArrayList<VideoItem> videoList) {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        for (VideoItem vidLi : videoList) {
            Logger.i(TAG, "Making transferring-item for video: " + vidLi.toString());
            transferItems.add(new TransferItem(vidLi, IS_BENGALI_UI));
        }
        return transferItems;
    }

    /**
     * Returns the shared IDs that are both in the local allowed list and not yet stored, keeping
     * the order in which the sharer listed them. Unknown IDs are dropped. An unreadable entry is
     * logged and skipped, and a duplicated shared ID appears twice in the result.
     */
    private JSONArray findMissingVideoIds(JSONArray videoIdArray) {
        JSONArray videoIdNeededArr = new JSONArray();

        int totalIds = videoIdArray.length();
        Logger.i(TAG, "Shared JSON-Array of size=" + totalIds + ": " + videoIdArray.toString());

        // Every shared ID scans the whole local list, so the cost is the number of shared IDs
        // times the number of local videos.
        for (int videoId, i = 0; i < totalIds; ++i) {
            try {
                // Video-id received from the sharer
                videoId = videoIdArray.getInt(i);
                Logger.i(TAG, "Shared video-id: " + videoId);

                for (VideoItem vLi : videoList) {

                    Logger.i(TAG, "To be added video: " + vLi.toString());
                    if (videoId != vLi.getId()) {
                        // Video with ID not found locally
                        Logger.e(TAG, "Video not found.");
                        continue;
                    }

                    // Only unlocked or free videos not yet present locally are needed
                    if ((vLi.isUnlocked() || vLi.getPriceInPointsModVal() < 1) &&
                            !AppUtils.videoFileExists(vLi)) {
                        // Add the missing video-id
                        videoIdNeededArr.put(vLi.getId());
                        // Unlocked or free videos whose file is missing are needed, for example
                        // shared [4, 7] where 4 is unlocked and absent and 7 is unknown gives [4].
                        continue;
                    }

                    Logger.e(TAG, "Skipping this video");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Logger.i(TAG, "Formed need array: " + videoIdNeededArr.toString());
        return videoIdNeededArr;
    }

    /**
     * Runs the receiving protocol on the task's thread. It reads a JSON string of IDs, writes back
     * either a JSON array of needed IDs or a plain text reason, and then reads files one after
     * another. Each file arrives as an Integer size followed by chunks, and the Integer -100 marks
     * the end. The return value is the reply that was sent, or "No file to receive" when nothing
     * could be matched locally.
     */
    private String receiveFiles(AsyncTask task, InputStream inStream, OutputStream outStream)
            throws IOException, ClassNotFoundException, JSONException {

        // The sharer may only send Strings, Integers and byte arrays. Any other class in the stream
        // fails with InvalidClassException before it is built, and proxy classes are always refused.
        ObjectInputStream objInpStrm = new ObjectInputStream(inStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Number has to be allowed as well, because deserialising an Integer also resolves
                // its superclass; Strings never pass through this check.
                if (!Arrays.asList(Integer.class.getName(), Number.class.getName(), byte[].class.getName())
                        .contains(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in stream");
            }
        };
        // The input stream is built first, and its constructor blocks until the sharer's stream
        // header arrives, so the sharer must create its output stream before it waits for input.
        ObjectOutputStream objOutStrm = new ObjectOutputStream(outStream);

        // First message: the sharer's IDs as JSON text, for example "[3,5,9]"; anything other than
        // a String fails the cast with ClassCastException.
        String videoIdsStr = (String) objInpStrm.readObject();
        Logger.i(TAG, "Received id-array-str: " + videoIdsStr);

        // List of video-ids shared by the sharer
        JSONArray videoIdArr = new JSONArray(videoIdsStr);

        String responseMsg;
        // An empty array means the sharer offers nothing, and that is answered with text rather
        // than an array.
        if (videoIdArr.length() < 1) {
            // No videos to be received by sharer!
            responseMsg = "No videos to be received!";
        } else {
            // Check if receiver needs videos
            JSONArray neededIdArr = findMissingVideoIds(videoIdArr);
            // The reply is either a JSONArray serialisation, which starts with "[", or one of the
            // two sentences; the check below tells them apart by that first character.
            responseMsg = neededIdArr.length() < 1 ?
                    // Receiver doesn't need any more videos from sharer!
                    "Already have all the videos available from the sharer." :
                    // Videos may be received
                    neededIdArr.toString();
        }

        // Inform sharer about needed videos
        // {@link responseMsg} SHALL be an array, any other msg in failure!
        objOutStrm.writeObject(responseMsg);

        // Plain text means there is nothing to receive. transferAborted stops the reveal poll, and
        // the task is cancelled before the screen closes.
        if (!responseMsg.startsWith("[")) {
            // Nothing to receive => message is not a JSON-array
            transferAborted = true;
            showMessage(responseMsg, true, true);
            task.cancel(true);
            finish();
        } else {
            // Store all videos in local cache-directory (NOT downloads-dir)
            Intent vidListIntent = new Intent();
            // Feeds the needed IDs back through the same loader used in onCreate, so videoList is
            // rebuilt from the local store in the order the IDs were requested.
            vidListIntent.putExtra("tut_video_list", responseMsg);
            loadVideoList(vidListIntent);  // @videoList gets updated in setup-video-list

            // Initialize the transfer-items list with {@link TransferItem}
            // items for each video; the adapter is changed on the UI thread only
            ArrayList<TransferItem> transferItems = makeTransferItems(videoList);
            // Posted to the UI thread, and so queued ahead of every progress update posted later
            // from this thread, which keeps positions valid when updateTransferProgress indexes
            // the adapter's list.
            runOnUiThread(() -> {
                adapter.clear();
                adapter.addAll(transferItems);
            });

            int transferItemsSize = transferItems.size();
            if (transferItemsSize > 0) {
                hasReceivedFiles = true;    // lets revealFileListDelayed() reveal the list

                // fi holds in turn each file's size, each chunk's byte count, and possibly the
                // -100 end marker; a break with -100 skips the final marker read after the loop.
                int fi = 0;
                for (int ti = 0; ti < transferItemsSize; ti++) {

                    // Find local filepath for storage
                    TransferItem item = transferItems.get(ti);
                    // Only the last path segment of the file URL is kept, and it is placed under
                    // the cache directory, for example videos/lesson1.mp4 becomes the cache path
                    // plus /lesson1.mp4.
                    String filePath = item.getVidLi().getFileUrl();
                    filePath = AppConstants.cacheFile.
                            getAbsolutePath() +
                            filePath.substring(filePath.lastIndexOf("/"));

                    Logger.i(TAG, "Receiving file: " + filePath);

                    File file = new File(filePath);
                    // File.getParent is used because a file name's parent could be missing after
                    // cache cleanup.
                    File parentDir = new File(file.getParent());

                    // Create the parent directory, if needed
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    try {
                        // Create the file in local cache-directory
                        file.createNewFile();
                        // The next object is read as an Integer size for this file, or the end
                        // marker -100 that stops the loop early.
                        FileOutputStream fos = new FileOutputStream(file);

                        // Read the file size
                        fi = (int) objInpStrm.readObject();

                        // -100 marks the end of the transfer
                        if (fi == -100) {
                            showMessage("Transfer complete", false, true);
                            break;
                        }

                        // Set file size in transferring items
                        item.setFileSizeInBytes(fi);

                        Logger.i(TAG, "Read size: " + fi);

                        // Bytes read for differential transfer-speed calculation
                        int bytesReadTotal = 0;
                        // millsi is the start time for this file only, so the speed shown is the
                        // average over the file so far.
                        long mills = 0, millsi = System.currentTimeMillis(); // initialization for differential
                        // Segments come until the file's size is read (none for an empty file)
                        while (bytesReadTotal < item.getFileSizeInBytes()) {

                            // Blocking-read & receive the file-chunk
                            int chunkNo = objInpStrm.readInt();

                            // Each chunk is a primitive int chunk number, then an Integer count of
                            // valid bytes, then a byte array of which only that many bytes are
                            // written.
                            Logger.d(TAG, "**** saveFile::\n" +
                                    " ** Chunk no.: " + chunkNo);
                            // Read an object of type Integer
                            fi = (Integer) objInpStrm.readObject();
                            Logger.d(TAG, "** Chunk no.: " + chunkNo + ", bytes read=" + fi);


                            // Read an object of type byte[]
                            byte[] chunkBuffer = (byte[]) objInpStrm.readObject();
                            // Writes only fi bytes, since the buffer may be longer than the valid
                            // data in the last chunk.
                            fos.write(chunkBuffer, 0, fi);
                            Logger.d(TAG, "bytes read: " + fi);

                            // Chunk ACKed
                            objOutStrm.writeObject("ack512-" + chunkNo);
                            // Flushing sends the acknowledgement straight away, because the sharer
                            // is expected to wait for it before sending the next chunk.
                            objOutStrm.flush();

                            bytesReadTotal += fi;
                            mills = System.currentTimeMillis();

                            // For example, after 3 chunks of 512 bytes, bytesReadTotal is 1536 and
                            // is compared with the file size to drive the loop.
                            updateTransferProgress(item, ti, bytesReadTotal, millsi, mills);

                        }

                        Logger.i(TAG, "File save successful");

                        // Transfer completed
                        objOutStrm.flush();
                        // Flushed and closed only after the loop, so a file is complete on disk
                        // before the next one's size is read.
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file cut short is not kept as if it had come, and the rest of the
                        // stream can't be told apart from it: the transfer fails.
                        file.delete();
                        throw e;
                    }
                }

                // After its last file the sender writes the -100 end marker
                if (fi != -100 && (int) objInpStrm.readObject() == -100) {
                    showMessage("Transfer complete", false, true);
                }
            } else {
                showMessage("No file to receive", true, true);
                task.cancel(true);
                finish();
                // The sharer has already been sent the JSON array, but the caller is told that
                // nothing was received.
                responseMsg = "No file to receive";
            }
        }

        // Close streams
        try {
            // Closing the object streams also closes the socket streams they wrap.
            objInpStrm.close();
            objOutStrm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseMsg;
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * The boolean is passed on as the error flag, and no toast is shown.
     */
    private void showMessage(final String message, boolean success) {
        showMessage(message, success, false);
    }

    /**
     * Safe to call from the receive task because everything happens inside runOnUiThread.
     * messageView is looked up again when it is null, since the task can run before or after
     * onCreate assigned it. The error flag picks the error background instead of a transparent
     * one.
     */
    private void showMessage(final String message, final boolean error, final boolean toast) {

        Logger.i(TAG, "Showing msg: " + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageView == null)
                    messageView = findViewById(R.id.tvMsgWifiReceive);

                messageView.setText(message);
                messageView.setBackgroundColor(ContextCompat.getColor(BtReceiver.this,
                        error ? R.color.error_color
                                : R.color.transparent));

                if (toast)
                    UiUtils.showToastLong(BtReceiver.this, message);
            }
        });
    }

    /**
     * Updates the transfer progress of the item at the given position
     */
    private void updateTransferProgress(final TransferItem item,
                                        final int position,
                                        final int bytesReadTotal,
                                        final long millsi,
                                        final long mills) {
        // Replaces the adapter's item at position with a fresh TransferItem carrying speed,
        // percent, size and bytes so far, then redraws only that row.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clamping the size to 1 keeps the percent division valid for an empty file.
                long fileSizeInBytes = item.getFileSizeInBytes();
                if (fileSizeInBytes < 1) {
                    fileSizeInBytes = 1;    // to avoid divide-by-zero
                }

                // Speed is bytes divided by elapsed milliseconds, with at least 1 ms, for example
                // 51200 bytes after 100 ms gives 512. Percent uses long arithmetic, for example
                // 2560 of 10240 gives 25.
                ArrayList<TransferItem> transferItems = adapter.getAllItems();

                // Update the pos'th item of adapter
                transferItems.set(position, new TransferItem(
                        item.getTitle(),
                        item.getFileDetails(),
                        bytesReadTotal / ((mills <= millsi ? 1 : (mills - millsi))),
                        (int) (100L * bytesReadTotal / fileSizeInBytes),
                        fileSizeInBytes,
                        bytesReadTotal,
                        item.getVidLi()));

                // Notify the adapter of the change to update progress-bar
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * The receiver is registered before the request is started so the scan-mode change it triggers
     * isn't missed. The request uses startActivity, not startActivityForResult.
     */
    private void makeDiscoverable(boolean longTime) {
        registerReceiver(scanModeReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));

        final Intent discoverableIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

        // EXTRA_DISCOVERABLE_DURATION is in seconds: 120 when longTime is true, 10 otherwise.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
                longTime ? 120 : 10);

        startActivity(discoverableIntent);
    }

    /**
     * Rebuilds videoList from the JSON ID array in the intent's "tut_video_list" extra, looking up
     * each ID in TutVideoStore. It returns false for a missing or empty extra, for bad JSON, or
     * when no video qualifies. The last two cases also close the screen.
     */
    private boolean loadVideoList(Intent videoListIntent) {
        // Replaced before any early return, so a false result always leaves an empty list behind.
        videoList = new ArrayList<>();

        String jsVidIdLi = videoListIntent.getStringExtra("tut_video_list");
        Logger.i(TAG, "setupVideoList : intent-read = " + jsVidIdLi);
        if (jsVidIdLi == null || jsVidIdLi.length() < 1)
            return false;

        try {
            JSONArray jsArrVidId = new JSONArray(jsVidIdLi);

            int videoId, totalVideos = jsArrVidId.length();
            Logger.i(TAG, "Formed JSON-Array : " + jsArrVidId.toString());
            Logger.i(TAG, "Total videos to fetch: " + totalVideos);

            TutVideoStore tutVideoStore = new TutVideoStore(this);
            for (int i = 0; i < totalVideos; i++) {
                videoId = jsArrVidId.getInt(i);

                Logger.i(TAG, "Fetching video with ID = "
                        + videoId);

                TutVideo tv = tutVideoStore.getTutVideo(videoId);

                Logger.i(TAG, "To be added video: " + tv.toString());
                // Locked videos with a price of 1 or more points are left out; unlocked or
                // zero-priced ones are kept.
                if (!tv.isUnlocked() && tv.getPriceInPointsModVal() >= 1) {
                    Logger.e(TAG, "Video not added");
                    continue;
                }

                videoList.add(tv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return false;
        }

        if (videoList == null || videoList.size() < 1) {
            showMessage("No video unlocked to receive!", true, true);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Shows the receiving help image in a themed dialog; any failure while building it is only
     * logged.
     */
    private void showHelpDialog() {

        try {
            final Dialog dialog = new Dialog(this, R.style.AppTheme_DialogTheme);
            dialog.setContentView(R.layout.dialog_help_transfer);

            ImageLoader.loadLocalResPic(this, dialog.findViewById(R.id.ivHelp),
                    R.drawable.bt_receving);

            dialog.findViewById(R.id.ivCloseHelp)
                    .setOnClickListener(view -> dismissDialog(dialog, view));

            UiUtils.setDialogThemes(dialog);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one blocking accept-and-receive cycle on an AsyncTask. Each failure shows a message,
     * closes the screen and closes the server socket.
     */
    private void startReceiving() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Reset before each run so the reveal poll waits for files from this transfer.
                hasReceivedFiles = false;
                transferInProgress = true;
                // Polling starts on the UI thread before the background work, so the list appears
                // as soon as receiveFiles sets hasReceivedFiles.
                revealFileListDelayed();
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Runs only when the task finishes without being cancelled.
                transferInProgress = false;
            }

            @Override
            protected Void doInBackground(Void... params) {

                BluetoothServerSocket btServerSock;
                try {
                    // The sharer has to connect using the same service UUID,
                    // ServiceUuids.secondaryUuid.
                    btServerSock = bluetoothAdapter.
                            listenUsingRfcommWithServiceRecord(getString(R.string.app_name),
                                    ServiceUuids.secondaryUuid);
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage("Connection listening has failed!\nTry again.", true, true);
                    finish();
                    return null;
                }

                BluetoothSocket btSocket = null;
                try {
                    // Blocks until a sharer connects; exactly one connection is handled per task.
                    btSocket = btServerSock.accept();

                    try {
                        InputStream inStream = btSocket.getInputStream();
                        OutputStream outStream = btSocket.getOutputStream();
                        // Passes this task so receiveFiles can cancel it when there is nothing to
                        // receive.
                        String resp = receiveFiles(this, inStream, outStream);
                        Logger.e(TAG, "receiveFiles : returned = " + resp);
                    } catch (IOException | ClassNotFoundException | JSONException e) {
                        e.printStackTrace();
                        showMessage("Video transfer has failed!\nTry again.", true, true);
                        finish();
                        // Close the accepting socket
                        btServerSock.close();
                        // The server socket is closed before returning, so the RFCOMM service
                        // record is not left open.
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage("Connection attempt has failed!\nTry again.", true, true);
                    finish();

                    // Close the accepting socket
                    try {
                        btServerSock.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return null;
                }

                // Close the accepting socket
                try {
                    // Closed on success as well, since no further connections are accepted.
                    btServerSock.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }

    /**
     * Checks once a second on the main thread and shows the list with a slide-up animation once
     * hasReceivedFiles is set. It stops rescheduling when the transfer was aborted or the activity
     * is finishing.
     */
    private void revealFileListDelayed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // new Handler() binds to the main looper because this code runs inside
                // runOnUiThread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Reveal the transfer list once files arrive,
                        // else check again unless the transfer was aborted or the screen is closing
                        if (hasReceivedFiles) {
                            recyclerView.startAnimation(
                                    AnimationUtils.loadAnimation(BtReceiver.this, R.anim.slide_bottom_top));
                            recyclerView.setVisibility(View.VISIBLE);

                        } else if (!transferAborted && !isFinishing()) {
                            // Schedules the next one-second check instead of blocking the UI
                            // thread.
                            revealFileListDelayed();
                        }
                    }
                }, 1000);
            }
        });
    }
}
