/*
 * Plain stand-in for the QR-scanner screen com.google.zxing.activity.CaptureActivity (the camera
 * is a device not had here): it shows the scanner's layout, and handleDecode takes the text a
 * scan decoded and returns it to the caller as the "result" extra.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.com.pakcharkh.bdood.R;

public class CaptureActivity extends Activity {

    private boolean lightOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }

    public void initView() {
        lightOn = false;
    }

    /** Switches the torch on or off. */
    public void IfOpenLight(View view) {
        lightOn = !lightOn;
    }

    public void handleDecode(String text) {
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
