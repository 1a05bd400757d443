/*
 * Gives subclasses a title-less window, a Handler built in onCreate that passes each message to
 * the overridable handleMessage, and a one-second timer whose ticks arrive through that Handler.
 * Subclasses start the ticks with restartSecondTimer and react in handleMessage, and finish stops
 * the timer. mHandler is only assigned in onCreate, so the timer and processWSOnfailed rely on
 * onCreate having run first.
 */
package com.belremex.bdood.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.pakcharkh.bdood.R;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity implements View.OnClickListener {

    protected ImageView ivMenu;
    protected TextView tvTitle;
    private TimerTask secondTask;
    protected Handler mHandler;
    Timer secondTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and any setContentView, since window features can no
        // longer be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BaseActivity.this.handleMessage(msg);
            }
        };
    }

    @Override
    public void finish() {
        stopSecondTimer();
        super.finish();
    }

    protected void onBtnBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBtnBack();
                break;
        }
    }

    public void initView() {
        ivMenu = (ImageView) findViewById(R.id.btn_menu);
    }

    protected void handleMessage(Message msg) {
    }

    protected void restartSecondTimer() {
        stopSecondTimer();
        secondTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; sending message 100 through mHandler moves the
                // tick onto the thread that created the handler.
                mHandler.sendEmptyMessage(100);
            }
        };
        secondTimer = new Timer();
        // A delay of 0 and a period of 1000 ms give one tick at once and then one each second.
        secondTimer.schedule(secondTask, 0, 1000);
    }

    protected void stopSecondTimer() {
        if (secondTimer != null) {
            secondTimer.cancel();
        }
    }

    protected void processWSOnfailed(int msg_id, int arg1, String msg) {
        // msg_id becomes the message's what, with arg1 and the text in obj, so the failure reaches
        // handleMessage on the handler's thread.
        Message message = mHandler.obtainMessage(msg_id);
        message.arg1 = arg1;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

}
