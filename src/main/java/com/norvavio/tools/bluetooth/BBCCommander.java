/*
 * Gives the app one process-wide entry point to a single static BBC. init() registers this object
 * as all three of BBC's listeners. open, close, write and switchDevice are forwarded to BBC. BBC's
 * callbacks are logged and passed to one outer listener, with connect, read, write and close
 * errors all folded into bluetoothError, while received bytes go to the OnDecoder. Callbacks
 * arrive on BBC's internal threads.
 */
package com.norvavio.tools.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class BBCCommander implements BBC.OnBluetoothStatusChangeListener, BBC.OnBluetoothErrorListener, BBC.OnPushListener {

    /**
     * It is volatile because BBC calls into this object from its status, read, pool and writer
     * threads.
     */
    private volatile OnBluetoothStatusChangeListener onBluetoothStatusChangeListener;

    private volatile OnDecoder mOnDecoder;

    /**
     * Being static, this creates one BBC and its two looper threads per process when the class
     * loads.
     */
    private static final BBC BBC = new BBC();

    @Override
    public void bluetoothUnableError(Exception e) {
        Log.i("","蓝牙不能使用!");
        // The field is copied to a local so that clearing it concurrently cannot null it between
        // the check and the call.
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null){
            listener.bluetoothUnable(e);
        }
    }

    @Override
    public void bluetoothConnectError(Exception e) {
        Log.i("",e+"蓝牙连接异常!:"+onBluetoothStatusChangeListener);
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null){
            listener.bluetoothError(e);
        }
    }

    @Override
    public void bluetoothReadError(Exception e) {
        Log.i("",e+"蓝牙读异常!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null){
            listener.bluetoothError(e);
        }
    }

    @Override
    public void bluetoothWriteError(Exception e) {
        Log.i("",e+"蓝牙写异常!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null){
            listener.bluetoothError(e);
        }
    }

    @Override
    public void bluetoothCloseError(Exception e) {
        Log.i("","蓝牙关闭异常!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null){
            listener.bluetoothError(e);
        }
    }

    @Override
    public void bluetoothOpened(String msg, String address, String name) {
        Log.i("","蓝牙打开!");
        if(onBluetoothStatusChangeListener != null){
            onBluetoothStatusChangeListener.bluetoothOpened(msg);
        }
    }

    @Override
    public void bluetoothConnected(String device) {
        Log.i("","蓝牙建立连接!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null) {
            listener.bluetoothConnected(device);
        }
    }

    @Override
    public void bluetoothClosed(String msg) {
        Log.i("","蓝牙关闭!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null){
            listener.bluetoothClosed(msg);
        }
    }

    @Override
    public void bluetoothSendSuccess(byte[] data) {
        Log.i("","蓝牙发送成功!");
        OnBluetoothStatusChangeListener listener = onBluetoothStatusChangeListener;
        if(listener != null){
            listener.bluetoothSendSuccess(data);
        }
    }

    public interface OnDecoder{
        void onDecode(byte[] data);
    }

    public interface OnBluetoothStatusChangeListener{
        void bluetoothOpened(String msg);// 蓝牙打开返回信息
        void bluetoothConnected(String msg);// 蓝牙连接
        void bluetoothClosed(String msg);// 蓝牙关闭
        void bluetoothSendSuccess(byte[] data);// 发送成功
        void bluetoothError(Exception e);
        void bluetoothUnable(Exception e);
    }

    private static class SingletonInstance{
        /**
         * This holder class is initialized on the first getInstance call, and JVM class
         * initialization creates the instance exactly once.
         */
        private static final BBCCommander mInstance = new BBCCommander();
    }

    public static BBCCommander getInstance(){
        return BBCCommander.SingletonInstance.mInstance;
    }

    public void switchDevice(BluetoothDevice device) {
        BBC.switchDevice(device);
    }

    public void init() {
        // Call this before open(): without a push listener, BBC's READ step skips reading and the
        // read loop does not continue.
        BBC.setOnBluetoothStatusChangeListener(this);
        BBC.setOnBluetoothErrorListener(this);
        BBC.setOnPushListener(this);
    }

    public void open(){
        BBC.open();
    }

    public void close(){
        BBC.close();
    }

    public void write(byte[] data){
        BBC.write(data);
    }

    @Override
    public void onDecode(byte[] bs) {
        // Chunks of at most 256 bytes are passed through unchanged, with no reassembly here.
        OnDecoder decoder = mOnDecoder;
        if(decoder != null)
            decoder.onDecode(bs);

    }

    public void setOnBluetoothStatusChangeListener(OnBluetoothStatusChangeListener onBluetoothStatusChangeListener) {
        this.onBluetoothStatusChangeListener = onBluetoothStatusChangeListener;
    }

    public void setOnDecoder(OnDecoder mOnDecoder){
        this.mOnDecoder = mOnDecoder;
    }
}
