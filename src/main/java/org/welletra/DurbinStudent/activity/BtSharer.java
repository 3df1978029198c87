/*
 * Sends tutorial video files to another device over a Bluetooth RFCOMM link. onCreate reads a JSON
 * array of video ids from the intent and keeps the unlocked or free ones. It then starts
 * discovery, directly or after the user agrees to turn Bluetooth on. discoveryReceiver collects
 * found devices into up to eight on-screen slots, and tapping one starts connectToDevice's
 * background task, which connects and runs transferFiles. transferFiles offers the ids, reads the
 * receiver's reply and streams each accepted file in acknowledged segments, posting progress to
 * the list on the UI thread. The transferring flag blocks Back while that task runs, and onDestroy
 * puts Bluetooth back in the on or off state found at start.
 */
package org.welletra.DurbinStudent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.TransferringFileAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.database.TutVideoStore;
import org.welletra.DurbinStudent.model.TransferItem;
import org.welletra.DurbinStudent.model.TutVideo;
import org.welletra.DurbinStudent.model.VideoItem;
import org.welletra.DurbinStudent.fragment.ServiceUuids;
import org.welletra.DurbinStudent.views.TouchImageView;
import org.json.JSONArray;
import org.json.JSONException;

public class BtSharer extends BaseActivity {

    /**
     * Also passed to trackPage in onResume as the page name.
     */
    private static final String logTag = BtSharer.class.getSimpleName();
    private RecyclerView fileList;
    private TextView statusView;
    /**
     * Set in onPreExecute and cleared in onPostExecute; while it is true, onBackPressed only shows
     * a toast.
     */
    private boolean transferring;
    private TransferringFileAdapter fileAdapter;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Captured in onCreate before any enable request so onDestroy can restore the original state.
     */
    private boolean bluetoothWasEnabled = false;
    /**
     * Number of slots filled so far; refreshDeviceSlots resets it to zero and addDeviceView stops
     * at eight.
     */
    private int deviceCount = 0;
    /**
     * Written by the background task once the reply names at least one file, and read by
     * revealFileList on the UI thread; onPreExecute resets it for each connection.
     */
    private boolean listReady = false;
    /**
     * Set when the receiver's reply is not a JSON array; it ends the polling in revealFileList.
     */
    private boolean requestRejected = false;
    /**
     * Replaced by every loadVideoList call: first with the ids from the launching intent, then
     * with the ids the receiver sent back.
     */
    private ArrayList<VideoItem> videos;

    /**
     * Runs on the AsyncTask's background thread and returns the receiver's reply, or "No file to
     * share" when the reply names nothing sendable. An IOException while sending a file is
     * rethrown to connectToDevice, which reports the failure and closes the screen.
     */
    private String transferFiles(AsyncTask task, InputStream inputStream, OutputStream outputStream) throws
            IOException, ClassNotFoundException {
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        // The reading side accepts only java.lang.String class descriptors and no proxies, so any
        // other object from the receiver makes readObject throw InvalidClassException, an
        // IOException.
        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in stream");
            }
        };
        // The offer holds only ids from buildVideoIdsJson, so each one is unlocked or free and has
        // its file on disk.
        objectOutputStream.writeObject(buildVideoIdsJson().toString());
        String responseString = (String) objectInputStream.readObject();
        // A reply starting with "[" is the JSON list of ids the receiver wants, for example
        // "[3,7]"; any other text counts as a rejection and is shown as it is.
        if (responseString.startsWith("[")) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("tut_video_list", responseString);
            // If the reply holds no unlocked id or is not valid JSON, videos ends up empty, so
            // transferItems is empty and the "No file to share" branch below runs.
            loadVideoList(resultIntent);
            // runOnUiThread from this thread posts in order, so the clear and refill run before
            // any progress update posted later, and index j in this list matches the adapter
            // position.
            ArrayList<TransferItem> transferItems = buildTransferItems(videos);
            // The adapter is changed on the UI thread only
            runOnUiThread(() -> {
                fileAdapter.clear();
                fileAdapter.addAll(transferItems);
            });
            int fileNumber = transferItems.size();
            if (fileNumber > 0) {
                listReady = true;
                for (int j = 0; j < fileNumber; j++) {
                    TransferItem file = transferItems.get(j);
                    String fileUrl = file.getVidLi().getFileUrl();
                    // The substring keeps the leading slash, so "a/b/clip.mp4" gives "/clip.mp4",
                    // which is appended straight to the cache folder path.
                    String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
                    String filePath = AppConstants.cacheFile.getAbsolutePath() + fileName;
                    Logger.i(logTag, "Transferring file: " + filePath);
                    try {
                        FileInputStream fis = new FileInputStream(filePath);
                        int size = fis.available();
                        // The size goes ahead of the segments as an Integer object.
                        objectOutputStream.writeObject(size);
                        Logger.i(logTag, "Written size: " + size);
                        int bytesUploaded = 0;
                        // Each segment carries up to 131072 bytes (128 KiB).
                        byte[] buffer = new byte[128 * 1024];
                        int bytes;
                        int segment = 0;
                        long startTime = System.currentTimeMillis();
                        // Each segment is sent as an int segment number, an Integer count of valid
                        // bytes, then a copy of the whole buffer. The sender then waits for one
                        // String reply before reading more, so only one segment is in flight at a
                        // time. A 300000-byte file goes as segments 0, 1 and 2 with counts 131072,
                        // 131072 and 37856.
                        while ((bytes = fis.read(buffer)) > 0) {
                            objectOutputStream.writeInt(segment);
                            objectOutputStream.writeObject(bytes);
                            // ObjectOutputStream sends an object it has already written as a
                            // back-reference, and both streams keep every object for that until
                            // reset. So a fresh copy goes out, and the reset lets both streams
                            // forget it instead of holding each segment until the transfer ends.
                            objectOutputStream.writeObject(Arrays.copyOf(buffer, buffer.length));
                            objectOutputStream.reset();
                            Logger.i(logTag, ">> No. of segment: " + segment + "\n   Bytes written: " + bytes);
                            segment++;
                            try {
                                // This blocks until the receiver answers, and any String is
                                // accepted; only those starting with "ack512" are logged.
                                String ack = (String) objectInputStream.readObject();
                                if (ack.startsWith("ack512"))
                                    Logger.i(logTag, "** Acknowledgement read :) :: " + ack);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            bytesUploaded += bytes;
                            final long curTime = System.currentTimeMillis();
                            // bytesUploaded is the running total for this file and feeds the speed
                            // and percent in updateItemProgress.
                            postProgress(file, j, bytesUploaded, startTime, curTime);
                        }
                        // Flushed after each file so its last segment goes out before the next
                        // file's size.
                        objectOutputStream.flush();
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A missing file or a broken link fails the whole transfer. Closing the
                        // stream tells the receiver, which would otherwise wait for this file.
                        objectOutputStream.close();
                        throw e;
                    }
                }

                // A failure here is only logged and "Transfer complete" is still shown.
                try {
                    // end-of-transfer marker for the receiver
                    objectOutputStream.writeObject(-100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showMessage("Transfer complete", false, true);
            } else {
                responseString = "No file to share";
                showMessage(responseString, true, true);
                // Cancelling the task makes AsyncTask skip onPostExecute, and finish closes the
                // screen.
                task.cancel(true);
                finish();
            }
        } else {
            requestRejected = true;
            showMessage(responseString, true, true);
            task.cancel(true);
            finish();
        }
        // Reached after a completed transfer, after "No file to share" and after a rejection.
        try {
            objectInputStream.close();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseString;
    }

    /**
     * TransferItem.newInstance may return null, and such videos are left out; the rest keep their
     * order.
     */
    private ArrayList<TransferItem> buildTransferItems(ArrayList<VideoItem> videos) {
        ArrayList<TransferItem> files = new ArrayList<>();
        for (VideoItem video : videos) {
            TransferItem item = TransferItem.newInstance(video, isBengali);
            if (item != null)
                files.add(item);
        }
        Logger.i(logTag, "Transferrable found: " + files.size());
        return files;
    }

    /**
     * Registered for two actions in startDeviceScan and unregistered in onDestroy.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) { // When discovery finds a device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices already listed are ignored, and each new device redraws every slot.
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                    refreshDeviceSlots();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Ending discovery with no device closes the screen; otherwise the found slots
                // stay usable.
                if (foundDevices == null || foundDevices.size() < 1) {
                    showMessage("No receiver found!\nTry again later.", true, true);
                    finish();
                } else showInfo("Discovery Finished");
            }
        }
    };
    private ArrayList<BluetoothDevice> foundDevices;

    /**
     * Eight frames filled in initDeviceSlots; slot i shows the i-th entry of foundDevices.
     */
    private FrameLayout[] deviceSlots;

    /**
     * The view argument is unused; it only makes the method fit the click listener's signature.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Devices past the eighth stay in foundDevices but get no view and cannot be tapped.
     */
    private void addDeviceView(BluetoothDevice device) {
        Logger.e(logTag, "curDevices = " + deviceCount);
        if (deviceCount >= 8) {
            Logger.d(logTag, "Device limit exceeded for: " + device.getName());
            return;
        }
        FrameLayout slot = deviceSlots[deviceCount];
        View deviceView = LayoutInflater.from(this).inflate(R.layout.device_item, slot, false);
        TextView tvDeviceName = deviceView.findViewById(R.id.tvDevice);
        tvDeviceName.setText(device.getName());
        // The click runs connectToDevice with the device captured here.
        deviceView.setOnClickListener(v -> onDeviceClicked(device, v));
        slot.addView(deviceView);
        deviceCount++;
    }

    private void onDeviceClicked(BluetoothDevice device, View v) {
        connectToDevice(device);
    }

    private void onHelpClick(View view) {
        showHelpDialog();
    }

    private void showInfo(String mApplyWifiAndReconnect) {
        showMessage(mApplyWifiAndReconnect, false);
    }

    private void showMessage(String message, boolean isError) {
        showMessage(message, isError, false);
    }

    /**
     * Callable from any thread, since the text is set on the UI thread.
     */
    private void showMessage(final String message, final boolean isError, final boolean popupToast) {
        Logger.i(logTag, "Showing msg: " + message);
        runOnUiThread(() -> showStatusText(message, isError, popupToast));
    }

    private void postProgress(final TransferItem file, final int index, final int bytesUploaded, final long startTime, final long curTime) {
        runOnUiThread(() -> updateItemProgress(file, index, bytesUploaded, curTime, startTime)
        );
    }

    /**
     * Speed is bytes per millisecond and percent uses the file size from the item. For example,
     * 262144 bytes after 2000 ms of a 524288-byte file gives 131 (integer division) and 50. A size
     * under 1 is treated as 1 so the division cannot fail. The adapter's item at index is replaced
     * and only that row is redrawn.
     */
    private void updateItemProgress(TransferItem file, int index, long bytesUploaded, long curTime, long startTime) {
        long size = file.getFileSizeInBytes();
        if (size < 1L) size = 1;
        TransferItem newItem = new TransferItem(file.getTitle(),
                file.getFileDetails(),
                bytesUploaded / ((curTime > startTime) ? (curTime - startTime) : 1L),
                (int) (100 * bytesUploaded / size),
                size,
                bytesUploaded,
                file.getVidLi());
        fileAdapter.getAllItems().set(index, newItem);
        fileAdapter.notifyItemChanged(index);
    }

    /**
     * Keeps each id whose video is unlocked or whose price value is below 1. Bad JSON or an empty
     * result shows a message, finishes the activity and returns false. Called from onCreate on the
     * UI thread and from transferFiles on the background thread.
     */
    private boolean loadVideoList(Intent intent) {
        videos = new ArrayList<>();
        final String vidIds = intent.getStringExtra("tut_video_list");
        Logger.v(logTag, "setupVideoList : vidIds = " + vidIds);
        try {
            JSONArray ids = new JSONArray(vidIds);
            int numIds = ids.length();
            TutVideoStore videoStore = new TutVideoStore(this);
            for (int i = 0; i < numIds; i++) {
                int id = ids.getInt(i);
                TutVideo video = videoStore.getTutVideo(id);
                if (video.isUnlocked() || video.getPriceInPointsModVal() < 1 ) videos.add(video);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return false;
        }
        if (videos == null || videos.size() < 1) {
            showMessage("No video unlocked to share!", true, true);
            finish();
            return false;
        }
        return true;
    }


    /**
     * Any error while building the dialog is logged and the dialog is simply not shown.
     */
    private void showHelpDialog() {
        try {
            Dialog dialog = new Dialog(this, R.style.AppTheme_DialogTheme);
            dialog.setContentView(R.layout.dialog_help_transfer);
            TouchImageView ivHelp = dialog.findViewById(R.id.ivHelp);
            ImageLoader.loadLocalResPic(this, ivHelp, R.drawable.bt_sharing);
            View dialogCloseButton = dialog.findViewById(R.id.ivCloseHelp);
            dialogCloseButton.setOnClickListener(view -> BtSharer.dismissDialog(dialog, view));
            UiUtils.setDialogThemes(dialog);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First tries an insecure RFCOMM socket to the service record of ServiceUuids.secondaryUuid.
     * If connect fails, it falls back to the hidden createRfcommSocket method on channel 1, found
     * by reflection. Every failure path shows a message and finishes the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private void connectToDevice(final BluetoothDevice device) {
        final String deviceName = AppUtils.getBtDeviceName(device);
        new AsyncTask<BluetoothDevice, Void, Void>() {
            private BluetoothSocket socket;

            @Override
            protected Void doInBackground(BluetoothDevice... devices) {
                BluetoothDevice device = devices[0];
                try {
                    socket = device.createInsecureRfcommSocketToServiceRecord(ServiceUuids.secondaryUuid);
                } catch (IOException e) {
                    e.printStackTrace();
                    // No socket, as when Bluetooth went off after the scan
                    showMessage("Connection lost!\nPlease try again later.", true, true);
                    finish();
                    return null;
                }
                // Discovery is stopped before connecting, since an ongoing scan slows Bluetooth
                // connections.
                bluetoothAdapter.cancelDiscovery();
                try {
                    socket.connect();
                    try {
                        transferFiles(this, socket.getInputStream(), socket.getOutputStream());
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                        showMessage("Transfer failed!\nPlease try again later.", true, true);
                        finish();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        Logger.e(logTag, "trying fallback...");
                        Method method = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});

                        socket = (BluetoothSocket) method.invoke(device, 1);
                        socket.connect();

                        Logger.e("", "Connected");
                        transferFiles(this, socket.getInputStream(), socket.getOutputStream());
                    } catch (Exception e2) {
                        Logger.e(logTag, "Couldn't establish Bluetooth connection!", e2);
                        showMessage("Connection lost!\nPlease try again later.", true, true);
                        finish();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                transferring = false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String label = "Connecting with " + deviceName + " ...";
                showInfo(label);
                listReady = false;
                transferring = true;
                revealFileListDelayed();
            }
        }.execute(new BluetoothDevice[]{device});
    }

    private void showStatusText(String text, boolean isError, boolean popupToast) {
        // The view is looked up again if it is still null, because a message can arrive before
        // onCreate assigns it.
        if (statusView == null) statusView = findViewById(R.id.tvMsgWifiShare);
        statusView.setText(text);
        int bgClr = (isError ? R.color.error_color : R.color.transparent);
        statusView.setBackgroundColor(ContextCompat.getColor(this, bgClr));

        if (popupToast) UiUtils.showToastLong(this, text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 58011 matches the request code used for the enable request in onCreate; a refusal closes
        // the screen.
        if (requestCode == 58011) {
            if (resultCode == Activity.RESULT_OK) {
                startDeviceScan();
            } else {
                Logger.d(logTag, "BT not enabled");
                showMessage("Receiver permission not granted!", true, true);
                finish();
            }
        }
    }

    /**
     * Registers the receiver for found devices and for the end of discovery, then stops any
     * running scan so a fresh one starts. If discovery fails to start, the screen closes.
     */
    private void startDeviceScan() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();

        if (bluetoothAdapter.startDiscovery()) {
            showMessage("Scanning for receiver ...", false, true);
        } else {
            showMessage("Scan for receiver\nfailed to start!", true, true);
            finish();
        }
    }

    /**
     * Also creates the empty foundDevices list, so both must exist before discovery results
     * arrive.
     */
    private void initDeviceSlots() {
        foundDevices = new ArrayList<>();
        deviceSlots = new FrameLayout[8];
        deviceSlots[0] = findViewById(R.id.flDevice1);
        deviceSlots[1] = findViewById(R.id.flDevice2);
        deviceSlots[2] = findViewById(R.id.flDevice3);
        deviceSlots[3] = findViewById(R.id.flDevice4);
        deviceSlots[4] = findViewById(R.id.flDevice5);
        deviceSlots[5] = findViewById(R.id.flDevice6);
        deviceSlots[6] = findViewById(R.id.flDevice7);
        deviceSlots[7] = findViewById(R.id.flDevice8);
    }

    // Polls every second until the file list can be shown or the request was rejected
    private void revealFileListDelayed() {
        new Handler().postDelayed(this::revealFileList, 1000);
    }

    /**
     * Applies the same unlock-or-free rule as loadVideoList and adds a file-exists check, so only
     * ids with a local file are offered.
     */
    private JSONArray buildVideoIdsJson() {
        JSONArray arrVideoIds = new JSONArray();
        for (VideoItem vidLi : videos) {
            if ((!vidLi.isUnlocked() && vidLi.getPriceInPointsModVal() >= 1)) continue;
            if (!AppUtils.videoFileExists(vidLi)) continue;

            arrVideoIds.put(vidLi.getId());
        }
        return arrVideoIds;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bt_share;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.share_video_file));
    }

    @Override
    public void onBackPressed() {
        if (transferring) {
            UiUtils.showToastLong(this, "Please wait till the file-sharing finishes ...");
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result has already called finish, so the rest of the setup is skipped and the
        // fields it would set stay null.
        if (!loadVideoList(getIntent())) return;
        statusView = findViewById(R.id.tvMsgWifiShare);
        TextView tvDeviceName = findViewById(R.id.tvDeviceName);
        initDeviceSlots();
        // The list is built now but stays hidden until revealFileList finds listReady set.
        fileAdapter = new TransferringFileAdapter(this, buildTransferItems(videos));
        fileList = findViewById(R.id.rvFilesWifiShare);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        fileList.setLayoutManager(layoutManager);
        fileList.setHasFixedSize(true);
        fileList.setAdapter(fileAdapter);
        fileList.setVisibility(View.GONE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showMessage("Transfer technology NOT supported\nin this device!", true, true);
            finish();
            return;
        }
        tvDeviceName.setText(AppUtils.getBtDeviceName(bluetoothAdapter));
        bluetoothWasEnabled = bluetoothAdapter.isEnabled();
        // Discovery waits for the user's answer, which arrives in onActivityResult.
        if (!bluetoothWasEnabled) {
            //Ask the user to enable BT
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent,
                    58011);
        } else startDeviceScan();
        findViewById(R.id.fabHelpShare).setOnClickListener(this::onHelpClick);
    }

    /**
     * If Bluetooth was off at start and is now on, it is turned off; if it was on and is now off,
     * it is turned on again.
     */
    @Override
    protected void onDestroy() {
        if (bluetoothAdapter != null) {
            if (!bluetoothWasEnabled && bluetoothAdapter.isEnabled()) bluetoothAdapter.disable();
            else if (bluetoothWasEnabled && !bluetoothAdapter.isEnabled()) bluetoothAdapter.enable();
        }
        // unregisterReceiver throws if the receiver was never registered, as when the screen
        // closed before any scan, so that case is caught here.
        try {
            unregisterReceiver(discoveryReceiver);
        } catch (Exception x) {
            x.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), logTag);
    }

    private void revealFileList() {
        // Polling stops once the list is shown, the receiver rejected the request or the screen is
        // closing. Otherwise it reschedules itself.
        if (listReady) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top);
            fileList.startAnimation(animationFadeIn);
            fileList.setVisibility(View.VISIBLE);
        } else if (!requestRejected && !isFinishing()) revealFileListDelayed();
    }

    /**
     * Empties all eight frames and redraws them from foundDevices in its current order, starting
     * the slot count again at zero.
     */
    private void refreshDeviceSlots() {
        for (FrameLayout deviceSlot : deviceSlots) deviceSlot.removeAllViews();

        int devices = foundDevices.size();
        Logger.i(logTag, "Number of suitable devices found: " + devices);
        if (devices == 0) Logger.e(logTag, "No device found");
        else {
            deviceCount = 0;
            for (BluetoothDevice network : foundDevices) {
                Logger.i(logTag, "Network: " + network);
                addDeviceView(network);
            }
        }
    }
}
