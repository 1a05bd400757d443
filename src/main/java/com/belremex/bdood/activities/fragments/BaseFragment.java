/*
 * Gives fragments a main-thread Handler that forwards each message to an overridable
 * handleMessage. It also provides a one-second repeating timer that posts message 100 through that
 * handler, and a helper that posts a failure as a message. The handler exists only after
 * onCreateView runs, so timer ticks before then are only logged.
 */
package com.belremex.bdood.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragment extends Fragment {

    protected Handler mHandler;
    private TimerTask secondTask;
    Timer secondTimer = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Created during view creation on the main thread, so messages are delivered on that
        // thread's looper.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BaseFragment.this.handleMessage(msg);
            }
        };
        Log.i( "tag", "mHandler created");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Empty hook; subclasses switch on msg.what.
     */
    protected void handleMessage(Message msg){

    }

    protected void restartSecondTimer() {
        // Cancels any running timer first, so a restart does not leave two timers posting ticks.
        stopSecondTimer();
        secondTask = new TimerTask() {
            @Override
            public void run() {
                if (mHandler==null) {
                    Log.i( "tag", "mHandler is null");
                } else
                    mHandler.sendEmptyMessage(100);
            }
        };
        secondTimer = new Timer();
        // The first tick fires immediately, then one every 1000 ms.
        secondTimer.schedule(secondTask, 0, 1000);
    }

    protected void stopSecondTimer() {
        if (secondTimer!=null) {
            secondTimer.cancel();
        }
    }

    protected void processWSOnfailed(int action, int error, String trace) {
        // Requires mHandler to be set. The action becomes msg.what, the error code arg1 and the
        // trace obj.
        Message msg = mHandler.obtainMessage(action);
        msg.arg1 = error;
        msg.obj = trace;
        mHandler.sendMessage(msg);
    }
}
