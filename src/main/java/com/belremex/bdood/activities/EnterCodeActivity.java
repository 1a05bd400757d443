/*
 * Collects a code in a password-style input. As soon as the text reaches exactly nine characters,
 * it returns the code to the caller as the "result" extra with RESULT_OK and closes. No submit
 * button is involved; shorter input just waits for more typing.
 */
package com.belremex.bdood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.com.pakcharkh.bdood.R;

/**
 * 功能：基于HUD密码框的界面，用户输入密码界面
 */
public class EnterCodeActivity extends BaseActivity{

    private EditText mInputView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entercode);

        initView();

        mInputView = findViewById(R.id.piv_password);

        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length is exactly nine, e.g. on typing the ninth digit. The
                // activity finishes at once, so any later edit is never seen.
                if(9==s.toString().length()){
                    Intent intent=new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result",s.toString());
                    intent.putExtras(bundle);
                    EnterCodeActivity.this.setResult(RESULT_OK, intent);
                    EnterCodeActivity.this.finish();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
