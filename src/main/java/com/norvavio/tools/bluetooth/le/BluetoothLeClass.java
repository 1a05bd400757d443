/*
 * Manages one GATT client connection to a BLE device. initialize looks up the adapter, connect
 * opens a link to an address, and the single callback turns connection, discovery, read,
 * notification and write events into calls on three optional listeners. A successful connection
 * starts service discovery by itself. The service-discover listener fires only when discovery
 * succeeds, so getGattService and setCharacteristicNotification are meant to be used after that
 * point. Every operation shares the one mBluetoothGatt field, which is null before connect and
 * after close.
 */
package com.norvavio.tools.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Wraps one GATT connection to a BLE device. Read results and notifications both reach
 * OnDataAvailableListener.onCharacteristicRead.
 */
public class BluetoothLeClass {
    private final static String TAG = "BluetoothLeClass";
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing the enable or
     * disable value to it tells the peripheral to start or stop sending notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Every public operation checks this field and does nothing, or returns null, while it is
     * null.
     */
    private BluetoothGatt mBluetoothGatt;

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    /**
     * Any of the three listeners may be left unset. The callback checks each one before calling
     * it, and drops the event if it is absent.
     */
    private OnDataAvailableListener mOnDataAvailableListener;

    public BluetoothLeClass(Context context) {
        mContext = context;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect, discovery starts right away, and its outcome arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server");
                // The disconnect listener is told, but close is not called here. The gatt
                // therefore stays allocated until the owner calls close.
                if (mOnDisconnectListener != null)
                    mOnDisconnectListener.onDisconnect(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery reaches no listener at all.
            if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null)
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null)
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are forwarded through the read callback with GATT_SUCCESS as the
            // status, so the listener handles pushed values and read results in one place.
            if (mOnDataAvailableListener != null)
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The write status is not passed on. The listener is called the same way whether or
            // not the write succeeded.
            if (mOnDataAvailableListener != null)
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
        }
    };

    /**
     * Must run before connect. It returns false when the system has no Bluetooth service or the
     * device has no adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
            return false;
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * A true result means only that a connection attempt began; the actual connection is reported
     * later through onConnectionStateChange. With autoConnect false, the attempt is made directly
     * instead of waiting for the device to appear.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null)
            return false;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /**
     * Drops the link but keeps the gatt object. The disconnect listener fires later from the
     * callback.
     */
    public void disconnect() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    /**
     * Releases the gatt and clears the field, so every later operation is a no-op until connect
     * runs again.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null)
            mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * setCharacteristicNotification only routes notifications locally. The descriptor write is
     * what asks the peripheral to send them. If the characteristic has no such descriptor, only
     * the local flag changes.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null)
            return;
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Returns null when there is no connection or when the service was not found during discovery.
     * A malformed uuid string makes UUID.fromString throw.
     */
    public BluetoothGattService getGattService(String uuid) {
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getService(UUID.fromString(uuid));
    }
}
