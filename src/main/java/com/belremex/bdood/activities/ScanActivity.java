/*
 * Reuses the ZXing capture screen and adds two text links. One opens EnterCodeActivity so the code
 * can be typed by hand; the other toggles the light through IfOpenLight(null).
 */
package com.belremex.bdood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.com.pakcharkh.bdood.R;
import com.google.zxing.activity.CaptureActivity;
import com.belremex.bdood.views.TextViewIranSans;

public class ScanActivity extends CaptureActivity {
	private final int RESULT_FOR_ENTERCODE = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		TextViewIranSans tv_entercode = (TextViewIranSans) findViewById(R.id.tv_entercode);
		tv_entercode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(ScanActivity.this, EnterCodeActivity.class);
				startActivityForResult(it, RESULT_FOR_ENTERCODE);
				overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
			}
		});

		TextViewIranSans tv_openlight = (TextViewIranSans) findViewById(R.id.tv_openlight);
		tv_openlight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IfOpenLight(null);
			}
		});
	}

	@Override
	protected void onActivityResult (final int requestCode, final int resultCode, final Intent data){
		// Only an accepted manual entry is handled: its Intent is passed back unchanged as this
		// screen's own result, and the screen closes. super is not called, so CaptureActivity does
		// not see any result.
		if((requestCode == RESULT_FOR_ENTERCODE) && (resultCode == RESULT_OK)) {
			setResult(RESULT_OK, data);
			finish();
		}

	}

	public void SetRetrofitService() {

	}
}
