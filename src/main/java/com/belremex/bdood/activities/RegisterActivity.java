/*
 * Registers a mobile number with the remote service and, once the server accepts it, moves the
 * rider on to the confirmation screen. A button click runs a local format check, then sends the
 * number asynchronously; the response decides between an error snackbar, a 100-second lockout
 * countdown on the button, or the hand-off through PageHandler. When the confirmation screen later
 * returns OK, its extras are copied into this activity's own result and the activity finishes, so
 * the caller receives them directly.
 */
package com.belremex.bdood.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.entity.ModelRegister;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelVerification;
import com.belremex.bdood.helper.PageHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends baseApp {

    EditText et_mobile;
    Button btn_login;
    ProgressBar progressBar;
    final int REQUEST_ACTIVITY2 =102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        // Forces right-to-left layout whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(getResources().getString(R.string.login1_title));
        et_mobile = (EditText)findViewById(R.id.login1_mobile);
        progressBar = (ProgressBar)findViewById(R.id.login1_progress);
        progressBar.setVisibility(View.GONE);
        // Tints the indeterminate spinner with the app colour; SRC_IN keeps the drawable's shape
        // and replaces only its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);
        btn_login= (Button) findViewById(R.id.login1_button);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Register();
            }
        });

    }

    public void showSnack(int strId)
    {
        // Needs a view with id main_layout in the inflated layout to anchor the long-duration
        // snackbar.
        Snackbar.make(findViewById(R.id.main_layout), strId, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.bidod)).show();

    }


    private void Register(){
        // A badly formatted number only shows an error; no request is sent.
        if( ! this.isValidate()) {
            showSnack(R.string.login1_mobile_error);
        }
        else{
            // Disabling the button blocks a second request while this one is in flight; both
            // callbacks enable it again.
            btn_login.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // Captured as final so the anonymous callback can pass the number that was sent, even
            // if the field is edited meanwhile.
            final String mobileNumber = et_mobile.getText().toString();
            ModelRegister modelRegister = new ModelRegister();
            modelRegister.setMobileNumber(et_mobile.getText().toString());
            // Retrofit's enqueue runs the call off the main thread and delivers the callbacks on
            // the Android main thread, so views can be touched there.
            getService().RegisterUser(modelRegister).enqueue(new Callback<OperationResult<_ModelVerification>>() {
                @Override
                public void onResponse(Call<OperationResult<_ModelVerification>> call, Response<OperationResult<_ModelVerification>> response) {
                    btn_login.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    // Checked before the body because error responses carry no body; the re-enable
                    // above runs first, and startCounter then disables the button again for the
                    // countdown.
                    if (response.code()==400){
                        showSnack(R.string.beforeOneMinuts);
                        startCounter();
                    }
                    // any other error status comes without a body
                    else if (response.body() == null){
                        showSnack(R.string.login2_connection_error);
                    }
                    else if (Integer.valueOf(response.body().getRespcode()) == 1010){
                        showSnack(R.string.login1_phone_number_error);
                    }
                   else if (Integer.valueOf(response.body().getRespcode()) == 1011){
                        // Shows the same wait message as a 400 but starts no countdown.
                        showSnack(R.string.beforeOneMinuts);
                    }else if (response.code()==200) {
                        PageHandler<RegisterActivity> ph = new PageHandler<RegisterActivity>(RegisterActivity.this);
                        // Passes on this activity's own extras together with the number captured
                        // at click time.
                        ph.UserConfirmActivity(getIntent().getExtras(),mobileNumber);
                    }

                }

                @Override
                public void onFailure(Call<OperationResult<_ModelVerification>> call, Throwable t) {
                    btn_login.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    showSnack(R.string.login2_connection_error);
                }
            });

        }

    }
    /**
     * Locks the button for 100 s and shows the whole seconds left, e.g. 57,400 ms remaining shows
     * "57"; on finish the normal label returns.
     */
    private void startCounter() {
        btn_login.setEnabled(false);
        CountDownTimer cnt = new CountDownTimer(100000,1000) {
            @Override
            public void onTick(long l) {
                btn_login.setText("" +  (l / 1000));
            }

            @Override
            public void onFinish() {
                btn_login.setEnabled(true);
                btn_login.setText(R.string.login_continue);
            }
        };
        cnt.start();
    }

    Boolean isValidate(){
        String mobile = et_mobile.getText().toString();
        // Accepts exactly 11 characters beginning "09"; the length test comes first and ||
        // short-circuits, so charAt never goes out of range on short input; later characters are
        // not checked for digits.
        if(mobile.length()!=11 || mobile.charAt(0)!='0'|| mobile.charAt(1)!='9'){
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the confirmation screen's result, and only to RESULT_OK; any other
        // outcome leaves this screen open.
        if (requestCode == PageHandler.reuestCodeUserConfirmActivity) {

            if (resultCode == RESULT_OK) {
                Intent intent=new Intent();
                intent.putExtras(data.getExtras());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
