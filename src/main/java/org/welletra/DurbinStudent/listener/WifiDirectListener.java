/*
 * Receives Wi-Fi P2P events: peer list changes, connection info on connect, disconnect, the
 * device's own name, and whether Wi-Fi is enabled.
 */
package org.welletra.DurbinStudent.listener;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;

public interface WifiDirectListener {

    void onPeerListChanged(WifiP2pDeviceList wifiP2pDeviceList);

    void onDisconnect();

    void onConnect(WifiP2pInfo wifiP2pInfo);

    void setOwnName(String name);

    void enabled(boolean wifiEnabled);
}
