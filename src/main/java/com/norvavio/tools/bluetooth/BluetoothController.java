/*
 * Splits buffers received from the device into frames ending in CR LF and passes each frame to
 * processPdu, and keeps a one-shot resend timer on a handler. handlePDU returns how many leading
 * bytes formed whole frames, so the caller can keep the rest.
 */
package com.norvavio.tools.bluetooth;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

public class BluetoothController {
    private static final String TAG = "Bicycle";
    private static final boolean D = true;
    private final Handler mTimerHandler;
    public Location mLocation = null;
    private BBS mBTService;
    private byte[] byteReceive = new byte[1024];
    private int mResendCount = 0;
    private final int MAX_RESEND = 5;
    private final int MAX_UPDATE_SIZE = 1042;
    private Handler mHandler;
    private final int BLUETOOTH_UPDATEREG = 1;
    private final int BLUETOOTH_UPDATEDAT = 2;
    private final int BLUETOOTH_TIMEOUT = 5000;

    private int mTimerType = 0;
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts each firing of the timer.
            mResendCount++;
            switch (mTimerType) {
                case BLUETOOTH_UPDATEREG:
                    break;
                case BLUETOOTH_UPDATEDAT:
                    break;
                default:
                    break;
            }
        }
    };

    public BluetoothController(BBS bt, Handler handler) {
        // The no-argument Handler binds to the constructing thread's Looper, so this class must be
        // built on a thread that has one.
        mTimerHandler = new Handler();
        if (D) Log.v(TAG, "New BluetoothController");
        mBTService = bt;
        mHandler = handler;
        this.handWithDevice();
    }

    public void destroy() {
        if (D) Log.v(TAG, "BluetoothController destroy ");

    }

    /**
     * Example: "AB\r\nC" with nLength 5 finds LF at i = 3 after a CR, hands bytes 0..3 (length 4)
     * on and returns 4, leaving "C" to the caller; an LF at index 0 or without a CR before it is
     * skipped.
     */
    public int handlePDU(byte[] packet, int nLength) {
        int offset = 0;
        for (int i = 0; i < nLength; i++) {
            if (packet[i] == 0x0A) {
                if (i > 0) {
                    if (packet[i - 1] == 0x0D) {
                        processPdu(packet, offset, i - offset + 1);
                        offset = i + 1;
                    }
                }
            }
        }

        return offset;
    }

    private void startTimer(int type, int nTime) {
        // Clears every pending callback on this handler, so only one timer is armed at a time.
        mTimerHandler.removeCallbacksAndMessages(null);
        mTimerType = type;
        mTimerHandler.postDelayed(mTimerRunnable, nTime);
    }

    private void stopTimer() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }



    private int processPdu(byte[] data, int offset, int totalPkgLength) {
        return 0;
    }

    void handWithDevice() {

    }


}
