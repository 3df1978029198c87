package org.welletra.DurbinStudent.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The host's Bluetooth radio between the phones of a test, over Robolectric's Bluetooth shadows:
 * an RFCOMM server socket listening for a service record can be reached by a socket made for that
 * service on the device found, and the bytes flow between the two sockets' streams.
 * {@link #onAir} sees each chunk before it arrives (true: from the connecting side; the offset of
 * its first byte in that direction); when it throws UncheckedIOException, the link goes down there.
 */
public final class ShadowRadio {

    private static final Map<UUID, BluetoothServerSocket> listening = new ConcurrentHashMap<>();
    public static volatile BiConsumer<Boolean, Long> onAir = (fromClient, offset) -> { };

    private ShadowRadio() {
    }

    /** Forgets the last test's listeners and watcher. */
    public static void reset() {
        listening.clear();
        onAir = (fromClient, offset) -> { };
    }

    private static void carry(InputStream from, OutputStream to, boolean fromClient) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            long offset = 0;
            try {
                for (int n; (n = from.read(buffer)) > 0; offset += n) {
                    onAir.accept(fromClient, offset);
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException | UncheckedIOException e) {
                // one side closed its socket, or the phones went apart: the link is down
            } finally {
                try {
                    to.close();
                } catch (IOException ignored) {
                }
            }
        }, "radio");
        thread.setDaemon(true);
        thread.start();
    }

    /** The adapter: remembers who listens for which service. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            listening.put(uuid, socket);
            return socket;
        }
    }

    /** A remote device: its service is reached through the socket listening for it. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) throw new IOException("Bluetooth is off");
            BluetoothServerSocket server = listening.remove(uuid);
            if (server == null) return unreachable("no device in range offers " + uuid);
            BluetoothSocket client = Shadow.newInstanceOf(BluetoothSocket.class);
            BluetoothSocket accepted = ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(device);
            ShadowBluetoothSocket clientEnd = Shadow.extract(client), serverEnd = Shadow.extract(accepted);
            carry(clientEnd.getOutputStreamSink(), serverEnd.getInputStreamFeeder(), true);
            carry(serverEnd.getOutputStreamSink(), clientEnd.getInputStreamFeeder(), false);
            return client;
        }

        /** A channel opened directly: nothing listens on it here. */
        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) {
            return unreachable("no device in range listens on channel " + channel);
        }

        /**
         * A socket whose connect fails, as it does when the device is out of range or not listening
         * (the shadow's connect throws the given exception once the socket is closed).
         */
        private static BluetoothSocket unreachable(String why) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException(why));
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return socket;
        }
    }
}
