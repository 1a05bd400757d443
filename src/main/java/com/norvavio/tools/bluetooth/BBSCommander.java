/*
 * Singleton adapter that registers itself on one static BBS and passes its events on to app
 * listeners. Status callbacks are forwarded as they come. Accept, connect, read and write errors
 * are reported as bluetoothError and then restart the service with open(), while unable and close
 * errors are only reported. Data chunks go to the OnDecoder. init() must run first, since it is
 * what registers the three listeners.
 */
package com.norvavio.tools.bluetooth;

import android.util.Log;

public class BBSCommander implements BBS.OnPushListener,
        BBS.OnBluetoothErrorListener, BBS.OnBluetoothStatusListener {

    private volatile OnBluetoothStatusChangeListener onBluetoothStatusChangeListener;
    private volatile OnDecoder mOnDecoder;
    /**
     * Built when the class loads, which starts its two looper threads; BBS.open() and the like
     * below resolve to this field, since a variable name wins over the type name.
     */
    private final static BBS BBS = new BBS();


    @Override
    public void bluetoothOpened(String describe,String address,String name) {
        Log.i("", "bluetooth open!");
        // Reads the volatile field once, so a concurrent setter cannot clear it between the null
        // check and the call.
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothOpened(describe);
        }

    }

    @Override
    public void bluetoothAccepted(String describe) {
        Log.i("", "bluetooth bluetoothAccepted!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothAccepted(describe);
        }
    }

    @Override
    public void bluetoothConnected(String deviceName) {
        Log.i("", "bluetooth connected!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothConnected(deviceName);
        }
    }

    @Override
    public void bluetoothClosed(String describe) {
        Log.i("", "bluetooth close!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothClosed(describe);

        }
    }

    @Override
    public void bluetoothServiceAcceptError(Exception ex) {
        Log.i("", ex + "bluetooth service build error!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothError(ex);
        }
        // Runs on the accept manager thread; open() only posts a message, so the restart itself
        // happens on the status thread.
        BBS.open();
    }

    @Override
    public void bluetoothConnectError(Exception ex) {
        Log.i("", ex + "bluetooth connect error!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothError(ex);
        }
        BBS.open();
    }

    @Override
    public void bluetoothReadError(Exception ex) {
        Log.i("", ex + "bluetooth read error!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothError(ex);
        }
        // Runs on the read thread; the restart tears down the connection and listens again.
        BBS.open();
    }

    @Override
    public void bluetoothWriteError(Exception ex) {
        Log.i("", ex + "bluetooth write error!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothError(ex);
        }
        // Runs on whichever thread called write().
        BBS.open();
    }

    @Override
    public void bluetoothUnableError(Exception ex) {
        // No restart here, because the adapter could not be enabled; the app is told through
        // bluetoothUnable instead.
        Log.i("", "bluetooth unable!");

        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothUnable(ex);
        }

    }

    @Override
    public void bluetoothCloseError(Exception ex) {
        Log.i("", "bluetooth close error!");

        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if (null != listener) {
            listener.bluetoothError(ex);
        }
    }

    @Override
    public void onDecode(byte[] bytes) {
        OnDecoder decoder = mOnDecoder;
        if (null != decoder) {
            decoder.onDecode(bytes);
        }
    }

    /**
     * The holder class is initialized on the first call, so the instance is built lazily and only
     * once.
     */
    public static BBSCommander getInstance() {
        return SingletonInstance.mInstance;
    }

    private static class SingletonInstance {
        private final static BBSCommander mInstance = new BBSCommander();
    }

    /**
     * Calling this again only sets the same three references again.
     */
    public void init() {
        BBS.setOnBluetoothStatusListener(this);
        BBS.setOnBluetoothErrorListener(this);
        BBS.setOnPushListener(this);
    }

    public void open() {
        BBS.open();
    }

    public void close() {
        BBS.close();
    }

    public void write(byte[] bytes) {
        BBS.write(bytes);
    }

    public interface OnBluetoothStatusChangeListener {
        void bluetoothError(Exception ex);

        void bluetoothUnable(Exception ex);

        void bluetoothOpened(String describe);

        void bluetoothAccepted(String describe);

        void bluetoothConnected(String deviceName);

        void bluetoothClosed(String describe);
    }

    public interface OnDecoder {
        void onDecode(byte[] bytes);
    }

    public void setOnBluetoothStatusChangeListener(OnBluetoothStatusChangeListener onBluetoothStatusChangeListener) {
        this.onBluetoothStatusChangeListener = onBluetoothStatusChangeListener;
    }

    public void setOnDecoder(OnDecoder onDecoder) {
        this.mOnDecoder = onDecoder;
    }


}
