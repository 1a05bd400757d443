package com.norvavio.tools.bluetooth;

import android.util.Log;

public class BBSCommander implements BBS.OnPushListener,
        BBS.OnBluetoothErrorListener, BBS.OnBluetoothStatusListener {

    private volatile OnBluetoothStatusChangeListener onBluetoothStatusChangeListener;
    private volatile OnDecoder mOnDecoder;
    private final static BBS BBS = new BBS();


    @Override
    public void bluetoothOpened(String describe,String address,String name) {
        Log.i("", "bluetooth open!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothOpened(describe);
        }

    }

    @Override
    public void bluetoothAccepted(String describe) {
        Log.i("", "bluetooth bluetoothAccepted!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothAccepted(describe);
        }
    }

    @Override
    public void bluetoothConnected(String deviceName) {
        Log.i("", "bluetooth connected!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothConnected(deviceName);
        }
    }

    @Override
    public void bluetoothClosed(String describe) {
        Log.i("", "bluetooth close!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothClosed(describe);

        }
    }

    @Override
    public void bluetoothServiceAcceptError(Exception ex) {
        Log.i("", ex + "bluetooth service build error!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothError(ex);
        }
        BBS.open();
    }

    @Override
    public void bluetoothConnectError(Exception ex) {
        Log.i("", ex + "bluetooth connect error!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothError(ex);
        }
        BBS.open();
    }

    @Override
    public void bluetoothReadError(Exception ex) {
        Log.i("", ex + "bluetooth read error!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothError(ex);
        }
        BBS.open();
    }

    @Override
    public void bluetoothWriteError(Exception ex) {
        Log.i("", ex + "bluetooth write error!");
        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothError(ex);
        }
        BBS.open();
    }

    @Override
    public void bluetoothUnableError(Exception ex) {
        Log.i("", "bluetooth unable!");

        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothUnable(ex);
        }

    }

    @Override
    public void bluetoothCloseError(Exception ex) {
        Log.i("", "bluetooth close error!");

        if (null != onBluetoothStatusChangeListener) {
            onBluetoothStatusChangeListener.bluetoothError(ex);
        }
    }

    @Override
    public void onDecode(byte[] bytes) {
        if (null != mOnDecoder) {
            mOnDecoder.onDecode(bytes);
        }
    }

    public static BBSCommander getInstance() {
        return SingletonInstance.mInstance;
    }

    private static class SingletonInstance {
        private final static BBSCommander mInstance = new BBSCommander();
    }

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
