/*
 * Runs a Bluetooth LE exchange with a lock. initQuery or initUnlock builds a LockProtocol, and
 * initBluetooth prepares the adapter and the BluetoothLeClass wrapper. A scan then waits for the
 * device whose address equals bluetoothAddress. Once connected, the fff0 service's fff6
 * characteristic is used both for writes and for notifications, and MSG_GATT_CONNECTED asks the
 * protocol for its first package. Packages passed to onSendPackage are cut into 18-byte writes on
 * a worker thread and resent every 3 s until a result callback clears them, while incoming bytes
 * reach the protocol through onCharacteristicRead. Timers and results all pass through mHandler.
 */
package com.belremex.bdood.activities.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.feilai.utilities.DateUtil;
import com.feilai.utilities.SystemUtil;
import com.norvavio.tools.bluetooth.le.BluetoothLeClass;
import com.belremex.bdood.lock.LockProtocol;

import java.util.UUID;

public class BluetoothFragment extends BaseFragment implements
        BluetoothLeClass.OnServiceDiscoverListener, BluetoothLeClass.OnDataAvailableListener  {

    private String TAG = "TAG_BLUETOOTH";
    /**
     * The lock's GATT service; onServiceDiscover looks it up and takes the UUID_WRITER
     * characteristic from it.
     */
    public static String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String UUID_WRITER = "0000fff6-0000-1000-8000-00805f9b34fb";
    protected String bluetoothAddress;
    protected long userID;
    /**
     * Static, so every instance shares whichever value setBikeNo stored last; initQuery and
     * initUnlock pass it to LockProtocol.
     */
    public static String bikeNo;

    protected LockProtocol mProtocol = null;
    private BluetoothLeClass mBLE;

    BluetoothGattCharacteristic gattCharacteristicWriter = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean mScanning;
    private final int MSG_GATT_CONNECTED = 10;
    private final int MSG_GATT_RECONNECTED = 11;
    private final int MSG_GATT_RECONNECTED2 = 12;
    private final int MSG_GATT_RESEND = 13;
    /**
     * Last package given to onSendPackage; while non-null, MSG_GATT_RESEND may send it again. Each
     * result callback and doFinish set it to null.
     */
    private byte[] mResendBuff = null;
    /**
     * Number of resends of the current package; onSendPackage resets it to 0.
     */
    private int mResendCount = 0;
    private final int GATT_RESEND_TIME = 3000;
    private boolean mProtocolFinished = false;
    protected int mTimeout = 30;
    protected String tripId;
    /**
     * Reconnects made after a disconnect; the disconnect listener compares it with MAX_RETRY.
     */
    private int mRetryCount = 0;
    private static final int MAX_RETRY = 5;
    private boolean mHasConnected = false;
    boolean mBluetoothConnected = false;

    public void setBikeNo(String value) {bikeNo = value;}

    public void setBluetoothAddress(String value) {bluetoothAddress = value;}
    public void setUserID(long value) {userID = value;}
    public void setTripId(String value) {tripId = value;}

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs on the main thread through mHandler, so the cases below execute one at a time.
        switch (msg.what) {
            case MSG_GATT_CONNECTED: {
                mProtocol.sendFirstPackage();
            }
            break;

            // Posted 5 s after a connect attempt and removed by onServiceDiscover, so reaching it
            // means services were not found in time. The link is closed and any pending plain
            // reconnect is removed so two connects don't overlap, then control falls through into
            // the reconnect case.
            case MSG_GATT_RECONNECTED2:
                SystemUtil.debug("MSG_GATT_RECONNECTED2");
                mBLE.close();
                mHandler.removeMessages(MSG_GATT_RECONNECTED);

            case MSG_GATT_RECONNECTED:
                SystemUtil.debug("MSG_GATT_RECONNECTED reconnect mBLE:" + mBLE);
                if (mBLE != null) {
                    boolean ret = mBLE.connect(bluetoothAddress);
                    SystemUtil.debug("Reconnect ble " + bluetoothAddress + ", result:" + ret);
                    mBluetoothConnected = true;
                }
                break;

            // Trace for a package sent at 0 s: resends happen at 3 s, 6 s and 9 s (counts 1 to 3),
            // and at 12 s the count becomes 4 and doFinish ends the session. Once a result
            // callback nulls mResendBuff, the next tick neither resends nor reschedules.
            case MSG_GATT_RESEND:
                mResendCount++;
                SystemUtil.debug("Resend GATT packet[" + mResendCount + "]");
                if (mResendCount > 3) {
                    doFinish();
                } else if (mResendBuff != null) {
                    // Rescheduled before writing, so the next check is 3 s from now rather than
                    // after the paced write.
                    mHandler.sendEmptyMessageDelayed(MSG_GATT_RESEND, GATT_RESEND_TIME);
                    new SendThread(mResendBuff).start();
                }
                break;

            // query result received
            case 406:
                doFinish();
                break;
            // unlock succeeded
            case 404:
                doFinish();
                break;
        }
    }


    public void initQuery() {
        // Query session: the command is ACTION_QUERY, and scanning starts only if initBluetooth
        // succeeded; a failed initBluetooth has already called doFinish.
        mProtocol = new LockProtocol((int) userID, bikeNo);
        mProtocol.setOnLockResult(mQueryLockResult);
        mProtocol.setCommand(LockProtocol.ACTION_QUERY);

        if (initBluetooth())
            scanLeDevice(true);
    }

    public void initUnlock() {
        Log.i(TAG, "user=" + userID + ", bike=" + bikeNo);
        mProtocol = new LockProtocol((int) userID, bikeNo);
        // Bluetooth is prepared before the listener, command and rent time are set. Scanning,
        // which uses them, still starts only at the end and only if preparation succeeded.
        boolean ready = initBluetooth();
        mProtocol.setOnLockResult(mQueryLockResult);
        mProtocol.setCommand(LockProtocol.ACTION_SCAN);
        String s = DateUtil.getSdfShortTimes();
        mProtocol.setRentTime2000(s);
        if (ready)
            scanLeDevice(true);
    }

    /** False when the phone can't scan: no BLE, no adapter, or no GATT client. */
    private boolean initBluetooth() {
        // Each of the three checks ends the session through doFinish, so callers only test the
        // return value.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            doFinish();
            return false;
        }
        Log.i(TAG, "initialize Bluetooth, has BLE system");

        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            doFinish();
            return false;
        }
        Log.i(TAG, "mBluetoothAdapter = " + mBluetoothAdapter);
        // Asks for the adapter to be switched on; the caller starts scanning right after.
        mBluetoothAdapter.enable();
        Log.i(TAG, "mBluetoothAdapter.enable");

        mBLE = new BluetoothLeClass(getActivity());
        if (!mBLE.initialize()) {
            Log.e(TAG, "Unable to initialize Bluetooth");
            doFinish();
            return false;
        }
        Log.i(TAG, "mBLE = e" + mBLE);
        mBLE.setOnServiceDiscoverListener(this);
        mBLE.setOnDataAvailableListener(this);
        // On a drop, either mProtocolFinished or a retry count of MAX_RETRY tears everything down.
        // Otherwise pending resends are cancelled and MSG_GATT_RECONNECTED fires after 5 s.
        // Counting from 0, drops one to five each trigger a reconnect, and the sixth ends the
        // session.
        mBLE.setOnDisconnectListener(new BluetoothLeClass.OnDisconnectListener() {
            @Override
            public void onDisconnect(BluetoothGatt gatt) {
                SystemUtil.debug("onDisconnect to close ble");
                if (mProtocolFinished || mRetryCount == MAX_RETRY) {
                    mBLE.close();
                    mBLE = null;
                    gattCharacteristicWriter = null;
                    doFinish();
                } else {
                    mHandler.removeMessages(MSG_GATT_RESEND);
                    // Cleared so write() drops chunks until onServiceDiscover finds the
                    // characteristic again.
                    gattCharacteristicWriter = null;
                    mBLE.close();
                    mRetryCount++;
                    SystemUtil.debug("After 5s to reconnect");
                    mHandler.sendEmptyMessageDelayed(MSG_GATT_RECONNECTED, 5000);
                }
            }
        });
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a lock never found, or a panel closed while scanning: the scan ends with it
        if (mScanning)
            scanLeDevice(false);
    }

    /**
     * Stops resending, disconnects and closes any link, and posts message 440 after 1 s. This
     * class has no case for 440 or 430, so they reach only an overriding handleMessage.
     */
    private void doFinish() {
        mResendBuff = null;
        if (mBLE != null) {
            mBLE.disconnect();
            mBLE.close();
        }
        mHandler.sendEmptyMessageDelayed(440, 1000);
    }

    public void write(byte[] srcBuff) {
        SystemUtil.debug("GattCharacteristic for write= " + gattCharacteristicWriter);
        // Chunks that arrive before the characteristic is known, or after teardown, are dropped
        // without error.
        if (mBLE!=null && gattCharacteristicWriter !=null) {
            boolean ret = gattCharacteristicWriter.setValue(srcBuff);
            mBLE.writeCharacteristic(gattCharacteristicWriter);
            SystemUtil.debug("sent " + srcBuff.length + " bites to bluetooth, ret=" + ret);
        }
    }

    /**
     * Result listener given to the protocol. Each callback clears the pending resend and posts to
     * mHandler; 406 carries the lock state in arg1 and 430 the error code in arg1.
     */
    LockProtocol.OnLockResult mQueryLockResult = new LockProtocol.OnLockResult() {
        public int onUnLockSuccess() {
            mResendBuff = null;
            mHandler.sendEmptyMessage(404);
            return 0;
        }

        public int onQueryResult(int state, String lockTime) {
            mResendBuff = null;
            SystemUtil.debug("Lock state:" + state + ", time:" + lockTime);
            mHandler.obtainMessage(406, state, 0).sendToTarget();
            return 0;
        }

        public int onFailed(byte errCode) {
            mResendBuff = null;
            mHandler.obtainMessage(430, errCode, 0).sendToTarget();
            return 0;
        }

        // Starts a fresh resend cycle: the counter goes to 0, any earlier resend timer is removed,
        // and the first check comes in 3 s. The bytes are then written off the main thread.
        public int onSendPackage(byte[] buff) {
            mResendCount = 0;
            mHandler.removeMessages(MSG_GATT_RESEND);
            mResendBuff = buff;
            mHandler.sendEmptyMessageDelayed(MSG_GATT_RESEND, GATT_RESEND_TIME);
            new SendThread(buff).start();
            return 0;
        }
    };

    /**
     * Runs writeBytes on its own thread, so its 50 ms sleeps don't block the handler.
     */
    public class SendThread extends Thread {
        byte[] bytes;

        public SendThread(byte[] input) {
            bytes = input;
        }

        @Override
        public void run() {
            writeBytes(bytes);
        }
    }

    /**
     * Splits the buffer into writes of at most 18 bytes and sleeps 50 ms before each one. A
     * 40-byte package goes out as 18, 18 and 4 bytes over about 150 ms, and an empty buffer writes
     * nothing.
     */
    public void writeBytes(byte[] bytes) {
        int offset = 0;
        int strlen = bytes.length;
        while (offset < strlen) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int subLen = (strlen - offset) > 18 ? 18 : (strlen - offset);
            byte[] strbyte = new byte[subLen];
            for (int i = 0; i < subLen; i++) {
                strbyte[i] = bytes[offset + i];
            }
            offset += subLen;

            write(strbyte);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] data = characteristic.getValue();
        SystemUtil.debug("onCharRead " + gatt.getDevice().getName() + " read " + characteristic.getUuid().toString() + " -> " + data.length);
        // Incoming bytes are handed to the protocol for parsing.
        mProtocol.processRecvData(data);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        SystemUtil.debug("onCharWrite " + gatt.getDevice().getName() + " write " + characteristic.getUuid().toString() + " -> " + new String(characteristic.getValue()));
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt) {
        SystemUtil.debug("onServiceDiscover");
        // If the service is absent, nothing is scheduled here, so a pending MSG_GATT_RECONNECTED2
        // still fires and retries.
        BluetoothGattService RxService = mBLE.getGattService(UUID_SERVICE);

        if (RxService != null) {
            gattCharacteristicWriter = RxService.getCharacteristic(UUID.fromString(UUID_WRITER));
            if (gattCharacteristicWriter != null) {
                // The same characteristic carries writes and, through notifications, the lock's
                // replies.
                mBLE.setCharacteristicNotification(gattCharacteristicWriter, true);
            }
            Log.i(TAG, "service discover...");
            SystemUtil.debug("onServiceDiscover connected");
            mHasConnected = true;
            // Cancels the 5 s discovery watchdog and waits 1 s before the protocol sends its first
            // package.
            mHandler.removeMessages(MSG_GATT_RECONNECTED2);
            mHandler.sendEmptyMessageDelayed(MSG_GATT_CONNECTED, 1000);
        }
    }

    /**
     * mScanning mirrors the scan state; onDestroyView and the scan callback read it before acting.
     */
    protected void scanLeDevice(boolean enable) {
        SystemUtil.debug("scanLeDevice " + enable);

        if (enable) {
            mScanning = true;
            Log.i(TAG, "start scan...");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    final String bleAddress = device.getAddress();
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mTimeout < 0) {
                                    scanLeDevice(false);
                                    doFinish();
                                } else {
                                    SystemUtil.debug("onLeScan Address: " + bleAddress + ","+ mScanning);
                                    // The mScanning check keeps results still queued after the
                                    // scan stopped from starting a second connect.
                                    if (mScanning && bleAddress.compareToIgnoreCase(bluetoothAddress) == 0) {
                                        if (mScanning) {
                                            scanLeDevice(false);
                                            mBLE.close();
                                            boolean bRet = mBLE.connect(bluetoothAddress);
                                            mBluetoothConnected = true;
                                            SystemUtil.debug("connect to " + bluetoothAddress + ", result:" + bRet);
                                            Log.i(TAG, "connect bRet = " + bRet);
                                            mHandler.sendEmptyMessageDelayed(MSG_GATT_RECONNECTED2, 5000);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                                // Any exception while posting the result shows a long Toast asking
                                // the user to retry.
                                Toast.makeText(getActivity(),
                                        "خطا در برقراری ارتباط با بلوتوث دوباره تلاش کنید",
                                        Toast.LENGTH_LONG
                                ).show();
                    }
                }
            };
}
