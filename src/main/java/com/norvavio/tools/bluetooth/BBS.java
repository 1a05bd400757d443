/*
 * Runs a single-connection Bluetooth RFCOMM server on two handler threads and a shared thread
 * pool. open() and close() post messages to the status handler. That handler enables the adapter
 * and starts listening; when a socket is accepted, it builds a ConnectedHandler and starts the
 * read loop. The phase field BBSmsg lets LISTEN act only after START, and CONNECTED only after
 * LISTEN. The blocking accept runs on a pool thread, watched by an AcceptManagerThread that posts
 * the socket back to the status handler. The read handler does one blocking read per message and
 * hands each chunk to the push listener, while write() goes straight to the socket on the caller's
 * thread.
 */
package com.norvavio.tools.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * bluetooth base service
 **/
public class BBS {
    //msg
    private final static int MSG_BLUETOOTH_START = 0;
    private final static int MSG_BLUETOOTH_CLOSE = 1;
    /**
     * Posted only by the status handler to itself once the adapter is enabled, so it queues behind
     * messages already waiting.
     */
    private final static int MSG_BLUETOOTH_LISTEN = 2;
    /**
     * Posted by AcceptManagerThread with the accepted BluetoothSocket in Message.obj.
     */
    private final static int MSG_BLUETOOTH_CONNECTED = 3;

    //status
    private final static int STATUS_BLUETOOTH_OPEN = 8;
    private final static int STATUS_BLUETOOTH_SERVICE_ACCEPTED = 9;
    private final static int STATUS_BLUETOOTH_CONNECTED = 10;
    private final static int STATUS_BLUETOOTH_CLOSE = 11;
    //error
    private final static int ERROR_BLUETOOTH_UNABLE = 2;
    private final static int ERROR_BLUETOOTH_CLOSE = 3;
    private final static int ERROR_BLUETOOTH_READ = 4;
    private final static int ERROR_BLUETOOTH_WRITE = 5;
    private final static int ERROR_BLUETOOTH_CONNECT = 6;
    /**
     * Reported from the AcceptManagerThread, not the status thread, when accept yields no socket
     * or throws.
     */
    private final static int ERROR_BLUETOOTH_SERVICE_ACCEPT = 7;
    //read status
    private final static int READ_OPEN = 1;
    private final static int READ_CLOSE = 2;
    //read
    private final static int READ = 3;

    //name
    private static final String NAME_SECURE = "BluetoothChatSecure";
    private static final String NAME_INSECURE = "BluetoothChatInsecure";
    //UUID
    private static final UUID MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    /**
     * Only the insecure name and UUID are used for listening, because AcceptManagerThread builds
     * its AcceptThread with secure set to false.
     */
    private static final UUID MY_UUID_INSECURE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
    //push listener
    private volatile OnPushListener onPushListener;

    /**
     * Shared by every instance; each pending accept holds one of its two threads until accept
     * returns or its server socket is closed.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final BluetoothAdapter mBluetoothAdapter;
    private BluetoothStatusHandler mBluetoothStatusHandler = null;
    private BluetoothReadHandler mBluetoothReadHandler = null;
    private AcceptManagerThread mAcceptManagerThread;
    /**
     * Set and cleared on the status thread but read by the read thread and by write() callers,
     * hence volatile.
     */
    private volatile ConnectedHandler mConnectedHandler;
    /**
     * Listeners are volatile because setters run on the caller's thread while callbacks are fired
     * from the worker threads.
     */
    private volatile OnBluetoothErrorListener onBluetoothErrorListener;
    private volatile OnBluetoothStatusListener onBluetoothStatusListener;

    /**
     * Starts two looper threads, so blocking socket reads run apart from the state machine's
     * messages.
     */
    public BBS() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //Init bluetooth serice handler
        HandlerThread mHandlerThread = new HandlerThread("BluetoothStatusHandler");
        mHandlerThread.start();
        // getLooper() waits until the new thread has prepared its looper, so the handler can be
        // built right after start().
        mBluetoothStatusHandler = new BluetoothStatusHandler(mHandlerThread.getLooper());
        //Init bluetooth read handler
        HandlerThread mReadHandlerThread = new HandlerThread("BluetoothReadHandler");
        mReadHandlerThread.start();
        mBluetoothReadHandler = new BluetoothReadHandler(mReadHandlerThread.getLooper());

    }

    /**
     * Returns at once; the work happens on the status thread and results arrive through the
     * listeners.
     */
    public void open() {
        Log.i("", "open");
        mBluetoothStatusHandler.sendEmptyMessage(MSG_BLUETOOTH_START);
    }

    public void close() {
        Log.i("", "close");
        mBluetoothStatusHandler.sendEmptyMessage(MSG_BLUETOOTH_CLOSE);
    }

    /**
     * bluetooth device work handler
     **/
    private boolean openBluetoothDeviceHandler() {
        // With no adapter this returns false, which the START case turns into an unable error.
        if (null == mBluetoothAdapter) {
            return false;
        }
        //check device is open
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only requests the change, so the loop polls isEnabled every 500 ms.
            mBluetoothAdapter.enable();
            boolean isEnabled = false;
            int count = 0;
            while (!isEnabled) {
                isEnabled = mBluetoothAdapter.isEnabled();
                // count reaches 11 after eleven 500 ms sleeps, so the wait gives up after about
                // 5.5 s, blocking the status thread for that time.
                if (!isEnabled && count > 10) {
                    return false;
                }
                count++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private void closeBluetoothDeviceHandler() {
        // The socket is closed before the read handler is waited for: a read blocked on it
        // returns only then.
        mBluetoothReadHandler.isOpen.set(false);
        // isOpen was cleared just above, so the read failure caused by closing the socket here is
        // not reported by the read handler.
        if (null != mConnectedHandler) {
            mConnectedHandler.cancel();
            mConnectedHandler = null;
        }
        // Blocks until the read thread has handled READ_CLOSE.
        mBluetoothReadHandler.close();

        // Cancelling closes the listening socket, which makes a blocked accept() throw and frees
        // its pool thread.
        if (null != mAcceptManagerThread) {
            mAcceptManagerThread.cancel();
            mAcceptManagerThread = null;
        }

    }

    /**
     * Tears down any connection or earlier listener first, so at most one accept is pending.
     */
    private void acceptBluetoothConnectHandler() {
        closeBluetoothDeviceHandler();
        // Constructing opens the listening socket here on the status thread; accept() itself runs
        // later on the pool.
        mAcceptManagerThread = new AcceptManagerThread();
        mAcceptManagerThread.start();
    }

    /**
     * Runs on the caller's thread and does nothing when not connected; a failed write is reported
     * as a write error.
     */
    public void write(byte[] bytes) {
        try {
            if (null != mConnectedHandler) {
                mConnectedHandler.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bluetoothErrorHandler(ERROR_BLUETOOTH_WRITE, e);
        }
    }

    /**
     * Runs on the calling thread; an unknown code, or no listener set, drops the error.
     */
    private void bluetoothErrorHandler(int status, final Exception e) {
        switch (status) {
            case ERROR_BLUETOOTH_UNABLE:
                if (null != onBluetoothErrorListener) {
                    onBluetoothErrorListener.bluetoothUnableError(e);
                }
                break;
            case ERROR_BLUETOOTH_CLOSE:
                if (null != onBluetoothErrorListener) {
                    onBluetoothErrorListener.bluetoothCloseError(e);
                }
                break;
            case ERROR_BLUETOOTH_READ:
                if (null != onBluetoothErrorListener) {
                    onBluetoothErrorListener.bluetoothReadError(e);
                }
                break;
            case ERROR_BLUETOOTH_WRITE:
                if (null != onBluetoothErrorListener) {
                    onBluetoothErrorListener.bluetoothWriteError(e);
                }
                break;
            case ERROR_BLUETOOTH_CONNECT:
                if (null != onBluetoothErrorListener) {
                    onBluetoothErrorListener.bluetoothConnectError(e);
                }
                break;
            case ERROR_BLUETOOTH_SERVICE_ACCEPT:
                if (null != onBluetoothErrorListener) {
                    onBluetoothErrorListener.bluetoothServiceAcceptError(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called only from the status handler, so every status callback runs on the status thread.
     */
    private void bluetoothStatusChangeHandler(int status, String describe) {
        Log.i("", describe + "  status count:  " + status);
        switch (status) {
            case STATUS_BLUETOOTH_OPEN:
                if (null != onBluetoothStatusListener) {
                    String address = mBluetoothAdapter.getAddress();
                    String name = mBluetoothAdapter.getName();
                    Log.i("",  "local bluetooth message [address:" + address + ",name:" + name);
                    onBluetoothStatusListener.bluetoothOpened(describe, address, name);
                }
                break;
            case STATUS_BLUETOOTH_SERVICE_ACCEPTED:
                if (null != onBluetoothStatusListener) {
                    Log.i("", "bluetooth accepted:");
                    onBluetoothStatusListener.bluetoothAccepted(describe);
                }
                break;
            case STATUS_BLUETOOTH_CONNECTED:
                if (null != onBluetoothStatusListener) {
                    // mConnectedHandler was assigned just before this status was raised, on this
                    // same thread.
                    Log.i("", "bluetooth connected:" + mConnectedHandler.getMmDevice());
                    onBluetoothStatusListener.bluetoothConnected(mConnectedHandler.getMmDevice());
                }
                break;
            case STATUS_BLUETOOTH_CLOSE:
                if (null != onBluetoothStatusListener) {
                    onBluetoothStatusListener.bluetoothClosed(describe);
                }
                break;
            default:
                break;
        }
    }

    interface OnBluetoothErrorListener {
        void bluetoothUnableError(Exception ex);

        void bluetoothCloseError(Exception ex);

        void bluetoothReadError(Exception ex);

        void bluetoothWriteError(Exception ex);

        void bluetoothConnectError(Exception ex);

        void bluetoothServiceAcceptError(Exception ex);
    }

    interface OnBluetoothStatusListener {
        void bluetoothOpened(String describe,String address,String name);

        void bluetoothAccepted(String describe);

        void bluetoothConnected(String deviceName);

        void bluetoothClosed(String describe);
    }

    /**
     * Receives each chunk read from the socket on the read thread; the array is a fresh copy the
     * receiver may keep.
     */
    interface OnPushListener {
        void onDecode(byte[] bytes);
    }

    public void setOnBluetoothErrorListener(OnBluetoothErrorListener onBluetoothErrorListener) {
        this.onBluetoothErrorListener = onBluetoothErrorListener;
    }

    public void setOnBluetoothStatusListener(OnBluetoothStatusListener onBluetoothStatusListener) {
        this.onBluetoothStatusListener = onBluetoothStatusListener;
    }

    public void setOnPushListener(OnPushListener onPushListener) {
        this.onPushListener = onPushListener;
    }

    /**
     * Callable that opens a listening socket when built and blocks in accept() when run on the
     * pool, returning the accepted socket or null.
     */
    private class AcceptThread implements Callable<BluetoothSocket> {
        private final BluetoothServerSocket mmServerSocket;
        private String mSocketType;

        /**
         * A failed listen leaves mmServerSocket null; call() then returns null at once, which the
         * manager reports as an accept error.
         */
        public AcceptThread(boolean secure) {
            BluetoothServerSocket tmp = null;
            mSocketType = secure ? "Secure" : "Insecure";

            try {
                if (secure) {
                    tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, MY_UUID_SECURE);
                } else {
                    tmp = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, MY_UUID_INSECURE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmServerSocket = tmp;
        }

        @Override
        public BluetoothSocket call() throws Exception {
            BluetoothSocket socket = null;
            try {
                if (null == mmServerSocket) {
                    Log.i("", "mmServerSocket = null");
                    return null;
                }
                Log.i("", "accept start");
                socket = mmServerSocket.accept();
                Log.i("", "accept end");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("", "accept error");
                return null;
            }
            Log.i("", "return:" + socket);
            // Closes the listening socket so no second peer is taken.
            mAcceptManagerThread.cancel();
            return socket;
        }

        /**
         * Closing makes a blocked accept() throw; a close failure is reported as a close error.
         */
        public void cancel() {
            Log.i("", "Socket Type" + mSocketType + "cancel" + this);
            try {
                mmServerSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
                bluetoothErrorHandler(ERROR_BLUETOOTH_CLOSE, e);
            }
        }
    }


    /**
     * Submits the insecure AcceptThread to the pool, waits for its result and turns it into a
     * CONNECTED message for the status handler.
     */
    private class AcceptManagerThread extends Thread {

        private final AcceptThread mInsecureAcceptThread;

        AcceptManagerThread() {

            mInsecureAcceptThread = new AcceptThread(false);
        }

        public void run() {
            //submit to pool
            Future<BluetoothSocket> future = pool.submit(mInsecureAcceptThread);

            try {
                // Blocks this thread, not the status thread, until accept returns or fails.
                BluetoothSocket socket = future.get();
                if (null == socket) {
                    throw new RuntimeException("bluetooth service build error!");
                }
                Message message = Message.obtain();
                // The future is already complete, so this second get() returns the same socket at
                // once.
                message.obj = future.get();
                message.what = MSG_BLUETOOTH_CONNECTED;
                mBluetoothStatusHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                // Both a null socket and any exception from get() end here; the original exception
                // is only printed.
                bluetoothErrorHandler(ERROR_BLUETOOTH_SERVICE_ACCEPT, new RuntimeException("bluetooth service build error!"));
            }
        }

        public void cancel() {
            mInsecureAcceptThread.cancel();
        }
    }


    /**
     * blueTooth status handler
     **/
    private class BluetoothStatusHandler extends Handler {

        /**
         * Holds the MSG_ code last acted on; only the status thread reads or writes it.
         */
        private int BBSmsg;

        BluetoothStatusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BLUETOOTH_START:
                    // Tears down any connection or listener first, so open() while connected
                    // starts over.
                    closeBluetoothDeviceHandler();
                    if (openBluetoothDeviceHandler()) {
                        BBSmsg = MSG_BLUETOOTH_START;
                        bluetoothStatusChangeHandler(STATUS_BLUETOOTH_OPEN, "bluetooth opend!");
                        // Queued rather than called, so a CLOSE already waiting runs first and the
                        // guard below then ignores this LISTEN.
                        sendEmptyMessage(MSG_BLUETOOTH_LISTEN);
                    } else {
                        bluetoothErrorHandler(ERROR_BLUETOOTH_UNABLE, new RuntimeException("bluetooth unable!"));
                    }
                    break;

                case MSG_BLUETOOTH_CLOSE:
                    BBSmsg = MSG_BLUETOOTH_CLOSE;
                    closeBluetoothDeviceHandler();
                    bluetoothStatusChangeHandler(STATUS_BLUETOOTH_CLOSE, "bluetooth close!");
                    break;

                case MSG_BLUETOOTH_LISTEN:
                    // Out-of-phase messages are only logged, for example a CONNECTED arriving
                    // after close() set BBSmsg to CLOSE.
                    if (BBSmsg == MSG_BLUETOOTH_START) {
                        BBSmsg = MSG_BLUETOOTH_LISTEN;
                        acceptBluetoothConnectHandler();
                        bluetoothStatusChangeHandler(STATUS_BLUETOOTH_SERVICE_ACCEPTED, "bluetooth service accepted!");
                    } else {
                        Log.i("", "status error no handle:" + BBSmsg);
                    }
                    break;

                case MSG_BLUETOOTH_CONNECTED:
                    if (BBSmsg == MSG_BLUETOOTH_LISTEN) {
                        Object o = msg.obj;
                        if (null != o) {
                            // Drops the old connection and read loop and cancels the accept
                            // manager before the new socket is wrapped.
                            closeBluetoothDeviceHandler();
                            mConnectedHandler = new ConnectedHandler((BluetoothSocket) o);
                            if (mConnectedHandler.connectedSuccess()) {
                                // Blocks the status thread until the read thread has set isOpen
                                // and queued its first READ.
                                mBluetoothReadHandler.open();
                                BBSmsg = MSG_BLUETOOTH_CONNECTED;
                                bluetoothStatusChangeHandler(STATUS_BLUETOOTH_CONNECTED, "bluetooth build connect!");
                            } else {
                                bluetoothErrorHandler(ERROR_BLUETOOTH_CONNECT, new RuntimeException("bluetooth service build error!"));
                            }
                        } else {
                            bluetoothErrorHandler(ERROR_BLUETOOTH_CONNECT, new RuntimeException("bluetooth service build error!"));
                        }
                    } else {
                        Log.i("", "status error no handle:" + BBSmsg);
                    }
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Wraps one accepted socket: its streams, the peer's name and a 256-byte buffer reused by each
     * read.
     */
    private class ConnectedHandler {

        private static final int READ_MAX = 256;

        private final BluetoothSocket mmSocket;
        private final String mmDevice;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private final byte[] bytes = new byte[READ_MAX];

        public ConnectedHandler(BluetoothSocket socket) {
            mmSocket = socket;
            mmDevice = mmSocket.getRemoteDevice().getName();
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        /**
         * False when either stream could not be obtained; the status handler then reports a
         * connect error.
         */
        public boolean connectedSuccess() {
            return null != mmInStream && null != mmOutStream;
        }

        public void read() throws Exception {
            // Blocks the read thread until data arrives or the socket is closed; one call returns
            // at most READ_MAX bytes, so 300 bytes may come as a 256-byte chunk, then a 44-byte
            // one.
            int read = mmInStream.read(bytes);
            if (null != onPushListener) {
                // Copies just the bytes read, so the listener may keep the array while the shared
                // buffer is overwritten.
                byte[] bytes1 = new byte[read];
                System.arraycopy(bytes, 0, bytes1, 0, read);
                onPushListener.onDecode(bytes1);
            }
        }

        public void write(byte[] bytes) throws Exception {
            mmOutStream.write(bytes);
        }

        /**
         * The first close that throws skips the rest and is reported as a close error.
         */
        public void cancel() {
            try {
                mmInStream.close();
                mmOutStream.close();
                mmSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
                bluetoothErrorHandler(ERROR_BLUETOOTH_CLOSE, e);
            }
        }

        public String getMmDevice() {
            return mmDevice;
        }
    }

    /**
     * READ reposts itself after each completed read, forming a loop on this handler's thread;
     * open() and close() start and stop it and wait for the thread to confirm.
     */
    private class BluetoothReadHandler extends Handler {

        /**
         * Cleared by closeBluetoothDeviceHandler on the status thread before the socket is closed,
         * so the loop can tell a deliberate close from a failure.
         */
        private AtomicBoolean isOpen = new AtomicBoolean(false);

        BluetoothReadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case READ_OPEN:
                    isOpen.set(true);
                    // Wakes the status thread waiting in open(); this monitor is only free once
                    // that thread is in wait().
                    synchronized (this) {
                        this.notify();
                    }
                    sendEmptyMessage(READ);
                    break;

                case READ_CLOSE:
                    // Drops a READ already queued, so no further read starts on the closing
                    // socket.
                    removeMessages(READ);
                    isOpen.set(false);
                    synchronized (this) {
                        this.notify();
                    }
                    break;

                case READ:
                    // The loop stops without reposting once isOpen is false or no push listener is
                    // set.
                    if (isOpen.get() && null != onPushListener) {
                        Log.i("", "read input stream....");
                        try {
                            if (null != mConnectedHandler) {
                                mConnectedHandler.read();
                            }
                            // Reposting rather than looping in place lets a queued READ_CLOSE run
                            // between reads.
                            sendEmptyMessage(READ);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Only failures while still open are reported; either way READ is not
                            // reposted, so the loop ends.
                            if (isOpen.get())
                                bluetoothErrorHandler(ERROR_BLUETOOTH_READ, new RuntimeException("bluetooth read stream fail!"));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Sending inside the synchronized block means the read thread cannot notify before this
         * thread waits, so the wake-up is not missed.
         */
        public void open() {
            synchronized (this) {
                try {
                    sendEmptyMessage(READ_OPEN);
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same handshake as open(); returns once READ_CLOSE has run, which may first wait for a
         * blocked read to end.
         */
        public void close() {
            synchronized (this) {
                try {
                    sendEmptyMessage(READ_CLOSE);
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
