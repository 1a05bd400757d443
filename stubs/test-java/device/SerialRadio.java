/*
 * Stand-in for the Bluetooth radio between this phone and a remote serial (RFCOMM) device, a
 * device that can't be had here: Robolectric's adapter and device shadows, which also keep the
 * sockets they hand out, so that the remote side can connect to a listening server socket and
 * read and write the other end of a socket's streams. Registered per test with @Config(shadows).
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SerialRadio {

    /** Server sockets the phone listens on, in order. */
    public static final List<BluetoothServerSocket> listening = new CopyOnWriteArrayList<>();
    /** Client sockets the phone opened to remote devices, in order. */
    public static final List<BluetoothSocket> dialled = new CopyOnWriteArrayList<>();

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
            BluetoothServerSocket socket = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
            listening.add(socket);
            return socket;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        /** Set while the phone's Bluetooth stack can make no socket, as when it went off meanwhile. */
        public static volatile boolean stackDown;

        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (stackDown)
                throw new IOException("Bluetooth is off");
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(socket, "mDevice", device);
            dialled.add(socket);
            return socket;
        }
    }

    /** A socket whose close ends a read blocked on it, as a real socket's close does. */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            getInputStreamFeeder().close();
        }
    }

    /** The remote device connects to the latest listening server socket; returns the shared socket. */
    public static BluetoothSocket connect(BluetoothDevice remote) {
        return shadowOf(listening.get(listening.size() - 1)).deviceConnected(remote);
    }
}
