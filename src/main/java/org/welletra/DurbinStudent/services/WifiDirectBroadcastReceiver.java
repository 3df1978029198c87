/*
 * Turns Wi-Fi P2P system broadcasts into calls on a WifiDirectListener. Each broadcast first tries
 * to read the device extra and report its name as the device's own name, then dispatches on the
 * action. State changes become enabled(true/false). Peer and connection changes trigger
 * asynchronous requests on the WifiP2pManager, whose callbacks pass their results to the listener,
 * while disconnections call onDisconnect directly. A null manager skips the peer and connection
 * handling.
 */
package org.welletra.DurbinStudent.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.listener.WifiDirectListener;

public class WifiDirectBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = WifiDirectBroadcastReceiver.class.getSimpleName();
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private WifiDirectListener listener;

    public WifiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                       WifiDirectListener listener) {
        this.manager = manager;
        this.channel = channel;
        this.listener = listener;
    }

    static String getTag() {
        return TAG;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When an intent lacks the device extra, device is null and the exception is swallowed, so
        // only intents that carry the extra report a name here.
        try {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            String myName = device.deviceName;
            listener.setOwnName(myName);
        } catch (Exception e) {
            //NPE
        }
        String action = intent.getAction();
        Logger.d(TAG, action);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check to see if Wi-Fi is enabled and notify appropriate activity
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                listener.enabled(true);
            } else {
                listener.enabled(false);
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // Call WifiP2pManager.requestPeers() to get a list of current peers
            if (manager != null)
                manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peerList) {
                        listener.onPeerListChanged(peerList);
                    }
                });
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Without a manager, connection changes are ignored entirely, disconnects included.
            if (manager == null) return;
            // Respond to new connection or disconnections
            NetworkInfo netInfo = intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // When connected, the group info is fetched asynchronously and passed to onConnect;
            // otherwise onDisconnect is called at once.
            if (netInfo.isConnected()) {
                manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
                        Logger.e(TAG, "requestConnectionInfo : " + wifiP2pInfo.toString());
                        listener.onConnect(wifiP2pInfo);
                    }
                });
            } else {
                listener.onDisconnect();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // For this action the try block above has already set the name, so the listener gets
            // setOwnName twice with the same value.
            listener.setOwnName(device.deviceName);
        }
    }
}
