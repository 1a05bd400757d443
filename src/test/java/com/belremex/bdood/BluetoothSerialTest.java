/*
 * Drives the Bluetooth serial server and client commanders against Robolectric shadows of the
 * adapter, device and socket, recording each listener callback as a string in events and each
 * decoded chunk in decoded. Each test wires a commander's listener and decoder, opens it, and then
 * plays the remote side through the shadow socket: bytes written to the socket's input feeder
 * reach the decoder, and bytes the commander writes are read back from the socket's output sink.
 * Closing the input feeder stands for a broken link, after which the tests count error, accepted,
 * connected and closed events to check how often each fires. The static collections are filled
 * from the commanders' own threads and read on the test thread, and the @Before step empties them
 * and resets the stackDown switch between tests.
 */
package com.belremex.bdood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.norvavio.tools.bluetooth.BBCCommander;
import com.norvavio.tools.bluetooth.BBSCommander;
import com.norvavio.tools.bluetooth.BluetoothController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import device.SerialRadio;

/** The Bluetooth serial server (BBS) and client (BBC), and BluetoothController's framing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SerialRadio.Adapter.class, SerialRadio.Device.class, SerialRadio.Socket.class})
public class BluetoothSerialTest {

    /** What a commander told its listener and decoder. */
    static final List<String> events = new CopyOnWriteArrayList<>();
    // A StringBuffer, so appends from a commander's reader thread and reads in waitFor on the test
    // thread are synchronized.
    static final StringBuffer decoded = new StringBuffer();

    @Before
    public void clear() {
        events.clear();
        decoded.setLength(0);
        // stackDown is static and set to true by the client test's last stage, so it must be reset
        // here or it would carry into whichever test runs next.
        SerialRadio.Device.stackDown = false;
    }

    // Polls every 10 ms for up to 500 tries, about five seconds, then asserts the condition once
    // more, so a timeout fails with the current events list as its message.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(events.toString(), done.getAsBoolean());
    }

    static byte[] read(BluetoothSocket socket, int n) throws Exception {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[n];
        // A read can return fewer bytes than asked, so the loop keeps reading into the rest of the
        // array until n bytes have come; read(socket, 4) after a four-byte write returns exactly
        // those four.
        for (int got = 0; got < n; )
            got += in.read(bytes, got, n - got);
        return bytes;
    }

    static BluetoothDevice peer() {
        // The name is set because the server reports a connection by device name, and the tests
        // wait for the string "connected peer".
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(peer).setName("peer");
        return peer;
    }

    @Test
    public void serverAcceptsAPeerExchangesBytesAndReportsABrokenConnection() throws Exception {
        BBSCommander server = BBSCommander.getInstance();
        server.init();
        server.setOnBluetoothStatusChangeListener(new BBSCommander.OnBluetoothStatusChangeListener() {
            public void bluetoothError(Exception ex) { events.add("error"); }
            public void bluetoothUnable(Exception ex) { events.add("unable"); }
            public void bluetoothOpened(String describe) { events.add("opened"); }
            public void bluetoothAccepted(String describe) { events.add("accepted"); }
            public void bluetoothConnected(String deviceName) { events.add("connected " + deviceName); }
            public void bluetoothClosed(String describe) { events.add("closed"); }
        });
        server.setOnDecoder(bytes -> decoded.append(new String(bytes, StandardCharsets.US_ASCII)));
        server.open();
        // Waits both for the accepted callback and for the shadow radio to list a listening server
        // socket, so the peer dials in only once there is something to reach.
        waitFor(() -> events.contains("accepted") && !SerialRadio.listening.isEmpty());
        BluetoothSocket socket = SerialRadio.connect(peer());
        waitFor(() -> events.contains("connected peer"));

        shadowOf(socket).getInputStreamFeeder().write("PING\r\n".getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> decoded.toString().equals("PING\r\n"));
        server.write("PONG".getBytes(StandardCharsets.US_ASCII));
        // The server's write goes out through the socket's output stream and is read back from the
        // shadow sink byte for byte.
        assertArrayEquals("PONG".getBytes(StandardCharsets.US_ASCII), read(socket, 4));

        // Closing the feeder ends the server's input stream; the test expects exactly one error
        // callback for it.
        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> events.contains("error"));
        // the error reopened the server: a second peer connects, and a close ends its blocked read
        waitFor(() -> Collections.frequency(events, "accepted") == 2);
        SerialRadio.connect(peer());
        waitFor(() -> Collections.frequency(events, "connected peer") == 2);
        server.close();
        waitFor(() -> events.contains("closed"));
        // The pause gives any late callback time to arrive, so the count of one error shows the
        // deliberate close did not also report an error.
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(events, "error"));
    }

    @Test
    public void clientConnectsToItsDeviceExchangesBytesAndReportsABrokenConnection() throws Exception {
        BBCCommander client = BBCCommander.getInstance();
        client.init();
        client.setOnBluetoothStatusChangeListener(new BBCCommander.OnBluetoothStatusChangeListener() {
            public void bluetoothError(Exception ex) { events.add("error"); }
            public void bluetoothUnable(Exception ex) { events.add("unable"); }
            public void bluetoothOpened(String msg) { events.add("opened"); }
            public void bluetoothConnected(String device) { events.add("connected"); }
            public void bluetoothClosed(String msg) { events.add("closed"); }
            public void bluetoothSendSuccess(byte[] data) { events.add("sent"); }
        });
        client.setOnDecoder(bytes -> decoded.append(new String(bytes, StandardCharsets.US_ASCII)));
        client.switchDevice(peer());
        client.open();
        waitFor(() -> events.contains("connected"));
        // The client dialled the shadow radio itself, so the newest entry in dialled is this
        // connection's socket.
        BluetoothSocket socket = SerialRadio.dialled.get(SerialRadio.dialled.size() - 1);

        client.write("HELLO".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals("HELLO".getBytes(StandardCharsets.US_ASCII), read(socket, 5));
        shadowOf(socket).getInputStreamFeeder().write("OK\r\n".getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> decoded.toString().equals("OK\r\n"));

        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> events.contains("error"));

        // connected again, a close ends the blocked read with no error
        client.open();
        waitFor(() -> Collections.frequency(events, "connected") == 2);
        client.close();
        waitFor(() -> events.contains("closed"));
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(events, "error"));

        // no socket can be made: the connect fails, and a close still closes
        SerialRadio.Device.stackDown = true;
        client.open();
        // The second error comes from the failed connect, and the close after it must still bring
        // a second closed callback.
        waitFor(() -> Collections.frequency(events, "error") == 2);
        client.close();
        waitFor(() -> Collections.frequency(events, "closed") == 2);
    }

    @Test
    public void controllerHandsOnCrLfPacketsAndReturnsTheOffsetAfterTheLast() {
        // Only the framing in handlePDU is exercised, so the controller is built with null and a
        // Handler on the test's looper.
        BluetoothController controller = new BluetoothController(null, new Handler());
        byte[] data = "AB\r\nCDE\r\nFG".getBytes(StandardCharsets.US_ASCII);
        // In "AB\r\nCDE\r\nFG" the pairs end at indexes 3 and 8, so 9 comes back and the trailing
        // "FG" is left for the next read.
        assertEquals(9, controller.handlePDU(data, data.length));
        byte[] none = "ABC\nD\r".getBytes(StandardCharsets.US_ASCII);
        // "ABC\nD\r" holds a bare LF and a trailing CR but no CR LF pair, so nothing is consumed
        // and 0 comes back.
        assertEquals(0, controller.handlePDU(none, none.length));
    }
}
