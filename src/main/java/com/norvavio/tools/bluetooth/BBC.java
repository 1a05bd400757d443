/*
 * Drives a classic Bluetooth RFCOMM client using two looper threads and a shared two-thread pool.
 * open() posts a start message to the status thread, which turns the adapter on, reports it opened
 * and posts a connect message. The connect step starts a ConnectManagerThread that runs a
 * ConnectThread on the pool, waits up to 20 s for a socket and posts it back as a connected
 * message. The status thread then wraps the socket in a ConnectedHandler, starts the read loop on
 * the read thread and reports the connection; BBCmsg records the last step so out-of-order
 * messages are ignored. Reads go to the push listener, writes run on the caller's thread, errors
 * go to the error listener by type code, and close() clears queued messages and tears everything
 * down.
 */
package com.norvavio.tools.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/*
* 蓝牙服务底层框架
* */
public class BBC {
    /**
     * These are the what values the status handler switches on; BBCmsg also stores them to record
     * the current step.
     */
    private static final int MSG_BLUETOOTH_START = 0;// 开启蓝牙
    private static final int MSG_BLUETOOTH_CONNECT = 1;// 连接蓝牙设备
    private static final int MSG_BLUETOOTH_CONNECTED = 2;// 蓝牙已连接
    private static final int MSG_BLUETOOTH_CONNECT_TIMEOUT = 3;// 蓝牙连接超时
    private static final int MSG_BLUETOOTH_CLOSE = 4;// 停止蓝牙服务

    /**
     * These select which status listener callback bluetoothStatusChangeHandler fires; CONNECTING
     * has no case there, so it is only logged.
     */
    private static final int STATUS_BLUETOOTH_OPEN = 6;// 蓝牙打开
    private static final int STATUS_BLUETOOTH_CONNECTING = 7;// 正在建立连接
    private static final int STATUS_BLUETOOTH_CONNECTED = 8;// 蓝牙建立连接
    private static final int STATUS_BLUETOOTH_CLOSE = 9;// 蓝牙关闭

    /**
     * These pick the error listener method that bluetoothErrorHandler calls.
     */
    private static final int ERROR_BLUETOOTH_UNABLE = 1;// 蓝牙不可用
    private static final int ERROR_BLUETOOTH_CLOSE = 2;// 蓝牙关闭异常
    private static final int ERROR_BLUETOOTH_READ = 3;// 蓝牙读取异常
    private static final int ERROR_BLUETOOTH_WRITE = 4;// 蓝牙写入异常
    private static final int ERROR_BLUETOOTH_CONNECT = 5;// 蓝牙连接异常

    /**
     * READ_ codes go to the read handler.
     */
    private static final int READ_OPEN = 1;
    private static final int READ_CLOSE = 2;
    private static final int READ = 3;
    private static final UUID MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");// 需要和服务端保持一致
    private static final UUID MY_UUID_INSECURE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");// 需要和服务端保持一致
    /**
     * This pool is static, so all instances share it; each connect attempt occupies one pool
     * thread for the blocking connect.
     */
    private final static ExecutorService pool = Executors.newFixedThreadPool(2);
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, and openBluetoothDeviceHandler
     * then reports failure.
     */
    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获取默认适配器
    private BluetoothStatusChangeHandler mBluetoothStatusChangeHandler;
    /**
     * It is volatile because it is set on the status thread and read on the read thread and by
     * write() callers.
     */
    private volatile ConnectedHandler mConnectedHandler;
    private ConnectManagerThread mConnectManagerThread;
    private BluetoothReadHandler mBluetoothReadHandler;
    private volatile OnBluetoothErrorListener onBluetoothErrorListener;//蓝牙错误监听器
    private volatile OnBluetoothStatusChangeListener onBluetoothStatusChangeListener;//蓝牙状态更改监听器
    private volatile OnPushListener onPushListener;//蓝牙推送监听器
    /**
     * It is read when a ConnectManagerThread is constructed, so it must be set before the connect
     * step runs.
     */
    private BluetoothDevice device;

    //构造函数
    public BBC() {
        // Status and reading use separate looper threads because both can block: status work polls
        // the adapter and waits for the reader to open, and reads block in InputStream.read. A
        // close message can still be handled while a read is pending.
        HandlerThread handlerThread = new HandlerThread("BluetoothStatusChangeHandler");
        handlerThread.start();
        mBluetoothStatusChangeHandler = new BluetoothStatusChangeHandler(handlerThread.getLooper());
        handlerThread = new HandlerThread("BluetoothReadHandler");
        handlerThread.start();
        mBluetoothReadHandler = new BluetoothReadHandler(handlerThread.getLooper());
    }

    /**
     * 清理
     */
    private void clean() {
        // Drops queued work so the close posted next is not followed by a stale start, connect or
        // connected message.
        if (mBluetoothStatusChangeHandler != null) {
            mBluetoothStatusChangeHandler.removeMessages(MSG_BLUETOOTH_START);//移除指定类型的信息
            mBluetoothStatusChangeHandler.removeMessages(MSG_BLUETOOTH_CONNECT);
            mBluetoothStatusChangeHandler.removeMessages(MSG_BLUETOOTH_CLOSE);
            mBluetoothStatusChangeHandler.removeMessages(MSG_BLUETOOTH_CONNECT_TIMEOUT);
            mBluetoothStatusChangeHandler.removeMessages(MSG_BLUETOOTH_CONNECTED);
        }
    }

    //绑定蓝牙设备
    public synchronized void switchDevice(BluetoothDevice device) {
        // A new device takes effect only at the next connect, because the device is captured when
        // a ConnectManagerThread is built.
        this.device = device;
    }

    //打开蓝牙设备
    private boolean openBluetoothDeviceHandler() {
        if (mBluetoothAdapter == null)
            return false;
        // enable() returns before the adapter is on, so this polls isEnabled every 500 ms on the
        // status thread: 12 checks, about 5.5 s, and false if the last one still finds it off.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            boolean hasOpen = false;
            int retry = 0;
            while (!hasOpen) {
                hasOpen = mBluetoothAdapter.isEnabled();
                if (!hasOpen && retry > 10) {
                    return false;
                }
                retry++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is swallowed, so polling continues up to the retry limit.
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    //停止蓝牙服务
    public void closeBluetoothDeviceHandler() {
        // Reading is stopped first, so the read loop already sees isOpen false when the stream
        // closes beneath it. Then the connected socket and any in-progress connect socket are
        // closed. If nothing is open, the null checks skip both.
        mBluetoothReadHandler.close();
        Log.i("", "停止蓝牙连接服务");
        if (mConnectedHandler != null) {
            mConnectedHandler.cancel();
            mConnectedHandler = null;
        }
        if (mConnectManagerThread != null) {
            mConnectManagerThread.cancel();
            mConnectManagerThread = null;
        }
    }

    //连接蓝牙设备
    public synchronized void connectBluetoothDeviceHandler() {
        // Any existing connection is torn down first, so at most one ConnectManagerThread and one
        // ConnectedHandler are referenced.
        closeBluetoothDeviceHandler();
        mConnectManagerThread = new ConnectManagerThread();
        mConnectManagerThread.start();
    }

    /**
     * 开启蓝牙
     */
    public void open() {
        // This returns at once; results arrive only through the listeners, on BBC's internal
        // threads.
        mBluetoothStatusChangeHandler.sendEmptyMessage(MSG_BLUETOOTH_START);
    }

    /**
     * 关闭蓝牙
     */
    public void close() {
        Log.i("", "发送蓝牙关闭信息!");
        clean();
        // Because clean() ran just before, this close is the only status message left in the
        // queue.
        mBluetoothStatusChangeHandler.sendEmptyMessage(MSG_BLUETOOTH_CLOSE);
    }

    /**
     * 写数据(发送数据也阻塞当前线程)
     */
    public void write(byte[] data) {
        // This runs on the caller's thread and blocks until the stream accepts the data. It does
        // nothing when not connected, and exceptions go to the write error callback instead of the
        // caller.
        try {
            if (mConnectedHandler != null)
                mConnectedHandler.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            bluetoothErrorHandler(ERROR_BLUETOOTH_WRITE, e);
        }
    }

    /**
     * 蓝牙过程异常处理
     */
    private void bluetoothErrorHandler(int errorType, Exception e) {
        // Callbacks run on whichever thread hit the error: the status thread, the read thread, a
        // pool thread, the connect manager or the writer.
        switch (errorType) {
            case ERROR_BLUETOOTH_UNABLE:
                if (onBluetoothErrorListener != null)
                    onBluetoothErrorListener.bluetoothUnableError(e);
                break;
            case ERROR_BLUETOOTH_CLOSE:
                if (onBluetoothErrorListener != null)
                    onBluetoothErrorListener.bluetoothCloseError(e);
                break;
            case ERROR_BLUETOOTH_CONNECT:
                if (onBluetoothErrorListener != null)
                    onBluetoothErrorListener.bluetoothConnectError(e);
                break;
            case ERROR_BLUETOOTH_READ:
                if (onBluetoothErrorListener != null)
                    onBluetoothErrorListener.bluetoothReadError(e);
                break;
            case ERROR_BLUETOOTH_WRITE:
                if (onBluetoothErrorListener != null)
                    onBluetoothErrorListener.bluetoothWriteError(e);
                break;
        }
    }

    /**
     * 蓝牙状态变化处理
     */
    private void bluetoothStatusChangeHandler(int status, String msg) {
        Log.i("", msg + "  状态号:  " + status);
        switch (status) {
            case STATUS_BLUETOOTH_OPEN:
                if (onBluetoothStatusChangeListener != null) {
                    // Only the OPEN case queries the local adapter's address and name before
                    // passing them on.
                    String address = mBluetoothAdapter.getAddress();
                    String name = mBluetoothAdapter.getName();
                    Log.i("", "本机蓝牙信息[address:" + address + ",name:" + name);
                    onBluetoothStatusChangeListener.bluetoothOpened(msg, address, name);
                }
                break;
            case STATUS_BLUETOOTH_CONNECTED:
                if (onBluetoothStatusChangeListener != null) {
                    Log.i("", "蓝牙建立连接:" + mConnectedHandler.getMmDevice());
                    // mConnectedHandler was assigned just before, on this same status thread.
                    onBluetoothStatusChangeListener.bluetoothConnected(mConnectedHandler.getMmDevice());
                }
                break;
            case STATUS_BLUETOOTH_CLOSE:
                if (onBluetoothStatusChangeListener != null) {
                    onBluetoothStatusChangeListener.bluetoothClosed(msg);
                }
                break;
        }
    }





    /**
     * 蓝牙状态变化监听
     */
    interface OnBluetoothStatusChangeListener {
        void bluetoothOpened(String msg, String address, String name);// 蓝牙打开返回信息

        void bluetoothConnected(String device);// 蓝牙连接

        void bluetoothClosed(String msg);// 蓝牙关闭

        /**
         * This is called from ConnectedHandler.write on the writing thread, after each successful
         * stream write.
         */
        void bluetoothSendSuccess(byte[] data);// 发送成功
    }






    /**
     * 蓝牙错误监听器
     */
    interface OnBluetoothErrorListener {
        void bluetoothUnableError(Exception e);// 蓝牙不可用

        void bluetoothConnectError(Exception e);//连接异常

        void bluetoothReadError(Exception e);// 读异常

        void bluetoothWriteError(Exception e);// 写异常

        void bluetoothCloseError(Exception e);// 关闭异常
    }

    public void setOnBluetoothStatusChangeListener(OnBluetoothStatusChangeListener onBluetoothStatusChangeListener) {
        this.onBluetoothStatusChangeListener = onBluetoothStatusChangeListener;
    }

    public void setOnBluetoothErrorListener(OnBluetoothErrorListener onBluetoothErrorListener) {
        this.onBluetoothErrorListener = onBluetoothErrorListener;
    }

    public void setOnPushListener(OnPushListener onPushListener) {
        this.onPushListener = onPushListener;
    }



    /**
     * 蓝牙状态变化处理句柄
     */
    private class BluetoothStatusChangeHandler extends Handler {

        /**
         * It holds the last step acted on: START once the adapter is on, CONNECT once an attempt
         * begins, CONNECTED once the streams open, and CLOSE after close. Its default of 0 equals
         * MSG_BLUETOOTH_START.
         */
        private int BBCmsg;

        BluetoothStatusChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_BLUETOOTH_START:// 打开蓝牙
                    // Any earlier connection and reader are shut down before a fresh start.
                    closeBluetoothDeviceHandler();
                    if (openBluetoothDeviceHandler()) {
                        BBCmsg = MSG_BLUETOOTH_START;//设置状态为蓝牙已打开
                        bluetoothStatusChangeHandler(STATUS_BLUETOOTH_OPEN, "蓝牙打开!");
                        // Posting this, rather than connecting inline, lets messages already
                        // queued be handled first.
                        sendEmptyMessage(MSG_BLUETOOTH_CONNECT);
                    } else {
                        bluetoothErrorHandler(ERROR_BLUETOOTH_UNABLE, new RuntimeException("蓝牙不可用!"));
                    }
                    break;
                case MSG_BLUETOOTH_CONNECT:// 蓝牙连接

                    // Only the step right after a start proceeds, so a repeated connect or a
                    // connect after close is dropped.
                    if (BBCmsg == MSG_BLUETOOTH_START) {
                        BBCmsg = MSG_BLUETOOTH_CONNECT;//设置状态为正在建立连接
                        connectBluetoothDeviceHandler();
                        bluetoothStatusChangeHandler(STATUS_BLUETOOTH_CONNECTING, "蓝牙正在建立连接!");
                    } else {
                        Log.i("", "状态不符合,不做处理:" + BBCmsg);
                    }
                    break;
                case MSG_BLUETOOTH_CONNECTED:
                    // A socket from a stale attempt is ignored unless the last step was CONNECT.
                    if (BBCmsg == MSG_BLUETOOTH_CONNECT) {
                        Object connectedThread = msg.obj;
                        if (connectedThread != null) {
                            mConnectedHandler = new ConnectedHandler((BluetoothSocket) connectedThread);
                            if (mConnectedHandler.connectedSuccess()) {
                                // This blocks the status thread until the read thread has marked
                                // reading open, so the read loop is running before listeners hear
                                // of the connection.
                                mBluetoothReadHandler.open();// 打开读监听
                                BBCmsg = MSG_BLUETOOTH_CONNECTED;
                                bluetoothStatusChangeHandler(STATUS_BLUETOOTH_CONNECTED, "蓝牙连接成功!");
                            } else {
                                bluetoothErrorHandler(ERROR_BLUETOOTH_CONNECT, new RuntimeException("蓝牙连接异常!"));
                            }
                        } else {
                            bluetoothErrorHandler(ERROR_BLUETOOTH_CONNECT, new RuntimeException("蓝牙连接异常!"));
                        }
                    } else {
                        Log.i("", "状态不符合,不做处理:" + BBCmsg);
                    }
                    break;
                case MSG_BLUETOOTH_CLOSE:
                    // Close is accepted from any step; setting BBCmsg to CLOSE makes later connect
                    // or connected messages fall into the ignore branches.
                    closeBluetoothDeviceHandler();
                    BBCmsg = MSG_BLUETOOTH_CLOSE;
                    bluetoothStatusChangeHandler(STATUS_BLUETOOTH_CLOSE, "蓝牙关闭!");
                    break;
                default:
                    break;
            }
        }
    }

    private class BluetoothReadHandler extends Handler {

        /**
         * It is an AtomicBoolean because close() sets it from other threads while the read thread
         * checks it before and after each read.
         */
        private AtomicBoolean isOpen = new AtomicBoolean(false);

        BluetoothReadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case READ_OPEN:
                    isOpen.set(true);
                    // open() posts READ_OPEN while holding this monitor and releases it only
                    // inside wait(), so this notify cannot run before the wait starts.
                    synchronized (BluetoothReadHandler.this) {
                        BluetoothReadHandler.this.notify();
                    }
                    // This starts the self-repeating loop: each READ does one blocking read and
                    // then posts the next READ.
                    sendEmptyMessage(READ);
                    break;
                case READ_CLOSE:
                    // Pending READs are dropped here; a read already blocked in the stream ends
                    // only when the socket's streams are closed.
                    removeMessages(READ);
                    isOpen.set(false);
                    break;
                case READ:
                    // With no push listener, or after an exception, no READ is queued, so the loop
                    // ends until the next READ_OPEN. A read that close() broke is no error.
                    if (isOpen.get() && onPushListener != null) {
                        Log.i("", "读取流....");
                        try {
                            if (mConnectedHandler != null) {
                                mConnectedHandler.read();
                            }
                            sendEmptyMessage(READ);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isOpen.get())
                                bluetoothErrorHandler(ERROR_BLUETOOTH_READ, e);
                        }
                    }
                    break;
            }
        }

        //开启
        public void open() {
            synchronized (this) {
                try {
                    sendEmptyMessage(READ_OPEN);
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        //关闭
        public void close() {
            sendEmptyMessage(READ_CLOSE);
            // The flag is also cleared directly, not only via READ_CLOSE. A read that is blocked
            // then sees false as soon as its stream closes, before the queued READ_CLOSE is
            // reached.
            isOpen.set(false);
        }

    }

    /**
     * 蓝牙连接管理线程
     */
    private class ConnectManagerThread extends Thread {

        /**
         * Only the insecure variant is created, so MY_UUID_INSECURE is the UUID used when
         * connecting.
         */
        private final ConnectThread mInSecureThread;// 不安全线程

        ConnectManagerThread() {
            mInSecureThread = new ConnectThread(device, false);
        }

        public void cancel() {
            mInSecureThread.cancel();
        }

        public void run() {
            Future<BluetoothSocket> future;
            // The blocking connect runs on the pool, so this thread can bound the wait with a
            // timeout.
            future = pool.submit(mInSecureThread);
            try {
                // On timeout, get throws TimeoutException, which the catch reports as a connect
                // error; the pooled connect keeps running until cancel() closes its socket.
                BluetoothSocket socket = future.get(20, TimeUnit.SECONDS);//提交任务后限定结果返回的时间 最多20秒  否则抛出异常
                Log.i("", "获得SOCKET");
                // ConnectThread.call returns null after a failed connect it has already reported,
                // so no further message is sent.
                if (socket != null) {
                    Message msg = Message.obtain();
                    if (future.get() != null) {
                        msg.obj = future.get();
                        msg.what = MSG_BLUETOOTH_CONNECTED;//设置消息类型为蓝牙已连接
                        // The socket is handed to the status thread, which alone creates the
                        // ConnectedHandler and advances BBCmsg.
                        mBluetoothStatusChangeHandler.sendMessage(msg);//发送消息
                    } else {
                        bluetoothErrorHandler(ERROR_BLUETOOTH_CONNECT, new RuntimeException("蓝牙服务建立失败!"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bluetoothErrorHandler(ERROR_BLUETOOTH_CONNECT, e);
            }
        }

    }


    private class ConnectThread implements Callable<BluetoothSocket> {

        private String mSocketType;
        private final BluetoothSocket mmSocket;

        public ConnectThread(BluetoothDevice device, boolean secure) {
            BluetoothSocket socket = null;
            // secure chooses between the secure and insecure socket factories, each with its own
            // UUID. If creation throws, only a log line is written and mmSocket stays null.
            mSocketType = secure ? "Secure" : "Insecure";
            try {
                socket = secure ? device.createRfcommSocketToServiceRecord(MY_UUID_SECURE) :
                        device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
            } catch (IOException e) {
                Log.i("", "Socket Type: " + mSocketType + "create() failed  " + e);
            }
            mmSocket = socket;
        }

        public void cancel() {
            try {
                // null when creating the socket failed
                if (mmSocket != null)
                    mmSocket.close();
            } catch (IOException e) {
                Log.i("", "close error :" + e.getMessage());
                bluetoothErrorHandler(ERROR_BLUETOOTH_CLOSE, e);
            }
        }

        @Override
        public BluetoothSocket call() throws Exception {
            // Discovery is cancelled first because an active device scan slows RFCOMM connection
            // setup.
            mBluetoothAdapter.cancelDiscovery();//取消发现设备
            try {
                Log.i("", "等待服务端响应" + " " + " mmSocket :" + mmSocket);
                // This blocks until the remote side accepts or the attempt fails; closing the
                // socket from cancel() also makes it throw.
                mmSocket.connect();
                Log.i("", "收到服务端响应");
                return mmSocket;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("", e.toString());
                // The failed socket is closed and the failure reported; returning null tells
                // ConnectManagerThread not to post a connected message.
                cancel();
                bluetoothErrorHandler(ERROR_BLUETOOTH_CONNECT, e);
                return null;
            }
        }
    }

    private class ConnectedHandler {

        /**
         * Each read yields at most 256 bytes, so a longer transmission from the peer reaches
         * onDecode as several chunks.
         */
        private static final int READ_MAX = 256;

        private final String mmDevice;
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * One buffer is reused by every read, so read() copies out only the filled part before
         * handing it on.
         */
        private final byte[] bytes = new byte[READ_MAX];

        public ConnectedHandler(BluetoothSocket socket) {
            mmSocket = socket;
            // This stores the remote device's name, which bluetoothConnected later passes to the
            // status listener.
            mmDevice = socket.getRemoteDevice().getName();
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

        public boolean connectedSuccess() {
            // A stream is null if obtaining it threw in the constructor.
            return (mmInStream != null && mmOutStream != null);
        }

        public void read() throws Exception {
            // At end of stream, read returns -1, and the array allocation then throws, which the
            // read handler reports as a read error.
            int len = mmInStream.read(bytes);// 阻塞当前线程, 如果一直没有数据会一直block住当前线程
            if (onPushListener != null) {
                byte[] temp = new byte[len];
                // For example, a read of 10 bytes copies bytes[0..9] into a new 10-byte array, so
                // the listener can keep it while the buffer is reused.
                System.arraycopy(bytes, 0, temp, 0, len);
                onPushListener.onDecode(temp);
            }
        }

        public void write(byte[] buffer) throws Exception {
            mmOutStream.write(buffer);//发送数据也阻塞当前线程
            if (onBluetoothStatusChangeListener != null) {
                onBluetoothStatusChangeListener.bluetoothSendSuccess(buffer);
            }
        }

        public void cancel() {
            try {
                // Closing the input stream unblocks a pending read, whose exception is then not
                // reported because isOpen is already false. An exception from any close skips the
                // remaining closes and is reported as a close error.
                mmOutStream.close();
                mmInStream.close();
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


    interface OnPushListener {

        void onDecode(byte[] bs);
    }
}
