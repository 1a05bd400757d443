/*
 * Takes a four-digit verification code for the mobile number passed in the launching intent's
 * "mobile" extra and confirms it with the server. A confirmed result replaces every stored user
 * with one holding the returned id, password and status, and then Confirm hands off to Login,
 * which fetches the full profile and token and merges them into that same stored row. The screen
 * returns RESULT_OK to its caller in one of two ways: directly, when the profile already has a
 * national code, or after the complete-register screen started through PageHandler reports
 * RESULT_OK back through onActivityResult.
 */
package com.belremex.bdood.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.entity.ModelConfirm;
import com.belremex.bdood.entity.ModelLogin;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelConfirm;
import com.belremex.bdood.entity._ModelLogin;
import com.belremex.bdood.helper.PageHandler;
import com.belremex.bdood.helper.userHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmActivity extends baseApp {

    String TAG = "TAG_Login2Activity";
    EditText et_code;
    Button submit_btn;
    ProgressBar progressBar;
    private static final int REQUEST_ACTIVITY3 = 2525;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        // Forces a right-to-left layout for the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(getResources().getString(R.string.login2_title));

        init();
    }

    private void init() {
        et_code = (EditText) findViewById(R.id.login2_code);

        progressBar = (ProgressBar) findViewById(R.id.login2_progress);
        // The spinner starts hidden and is shown only while a confirm request is in flight; its
        // drawable is tinted with the app colour.
        progressBar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod),
                android.graphics.PorterDuff.Mode.SRC_IN);

        submit_btn = (Button) findViewById(R.id.login2_button);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Confirm();
            }
        });
    }

    private void Confirm() {

        // Only a code of exactly four characters is sent; anything else shows the length hint and
        // makes no request.
        if (!isValidate()) {
            showSnack(R.string.login2_code_length);
            return;
        }

        // Disabling the button stops a second confirm request while one is pending; both callbacks
        // enable it again before reporting the outcome.
        submit_btn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // The launching intent must carry a "mobile" string extra; it is sent together with the
        // typed code.
        Bundle bundle = getIntent().getExtras();
        ModelConfirm modelConfirm = new ModelConfirm();
        modelConfirm.setMobileNumber(bundle.getString("mobile"));
        modelConfirm.setVerificationCode(et_code.getText().toString());
        getService().ConfirmUser(modelConfirm).enqueue(new Callback<OperationResult<_ModelConfirm>>() {
            @Override
            public void onResponse(Call<OperationResult<_ModelConfirm>> call, final Response<OperationResult<_ModelConfirm>> response) {
                // The button, spinner and Snackbar updates are posted with runOnUiThread before
                // the response is inspected.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit_btn.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        // HTTP 200 is decoded by respcode. "0000" with a user id saves the user,
                        // and "1022" and "1029" both show the wrong-code message. "1020" shows the
                        // server-error message, and any other respcode shows the generic
                        // connection error. HTTP 400 also counts as a wrong code, and every other
                        // status shows a connection error.
                        if (response.code() == 200) {
                            if (response.body().getRespcode().equals("0000")) {
                                // A success respcode without a user id is treated like a
                                // connection error, and nothing is stored.
                                if (response.body().getResult().getUserId() != null) {
                                    try {
                                        // Clears any previously stored user, so the table ends up
                                        // holding only this one; a failing delete is swallowed and
                                        // the insert still runs.
                                        getDbUserDao().deleteAll();
                                    } catch (Exception e) {
                                    }
                                    dbUser user = new dbUser();
                                    user.setUserId(response.body().getResult().getUserId());
                                    user.setPassword(response.body().getResult().getPassword());
                                    user.setState(response.body().getResult().getStatus());
                                    // Login later reads this row back through userHelper and
                                    // updates it, so the insert has to happen before Login is
                                    // called.
                                    getDbUserDao().insert(user);
                                    Login(response.body().getResult().getUserId(), response.body().getResult().getPassword());
                                } else {
                                    showSnack(R.string.login3_connection_error);
                                }

                            } else if (response.body().getRespcode().equals("1020"))
                                showSnack(R.string.login2_server_error);
                            else if (response.body().getRespcode().equals("1022"))
                                showSnack(R.string.wrong_verification_code);
                            else if (response.body().getRespcode().equals("1029"))
                                showSnack(R.string.wrong_verification_code);
                            else
                                showSnack(R.string.login2_connection_error);
                        } else if (response.code() == 400)
                            showSnack(R.string.wrong_verification_code);
                        else
                            showSnack(R.string.login3_connection_error);
                    }
                });
            }

            @Override
            public void onFailure(Call<OperationResult<_ModelConfirm>> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit_btn.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        showSnack(R.string.login3_connection_error);
                    }
                });
            }
        });
    }


    /**
     * Second step: exchanges id and password for the profile and token, and merges them into the
     * stored user. Only HTTP 200 with respcode "0000" carries a result.
     */
    private void Login(Integer uId, String pass) {
        ModelLogin modelLogin = new ModelLogin();
        modelLogin.setUserId(uId);
        modelLogin.setPassword(pass);

        getService().Login(modelLogin).enqueue(new Callback<OperationResult<_ModelLogin>>() {
            @Override
            public void onResponse(Call<OperationResult<_ModelLogin>> call, Response<OperationResult<_ModelLogin>> response) {

                if (response.code() == 200 && response.body().getRespcode().equals("0000")) {
                    userHelper helper = new userHelper();
                    // Reads back the row inserted by Confirm and overwrites its profile fields;
                    // the password and state are not touched here and keep the values Confirm
                    // stored.
                    dbUser user = helper.getUserInfo(getDbUserDao());
                    user.setUserId(response.body().getResult().getUserId());
                    user.setMobileNumber(response.body().getResult().getMobileNumber());
                    user.setNationalCardState(response.body().getResult().getNationalCardState());
                    user.setFirstName(response.body().getResult().getFirstName());
                    user.setLastName(response.body().getResult().getLastName());
                    user.setNationalCode(response.body().getResult().getNationalCode());
                    user.setEmail(response.body().getResult().getEmail());
                    user.setGender(response.body().getResult().getGender());
                    user.setBirthDate(response.body().getResult().getBirthDate());
                    user.setDateRegister(response.body().getResult().getDateRegister());
                    user.setMembershipFee(response.body().getResult().getMembershipFee());
                    user.setTotalCredit(response.body().getResult().getTotalCredit());
                    user.setTotalScore(response.body().getResult().getTotalScore());
                    user.setTotalDuration(response.body().getResult().getTotalDuration());
                    user.setTotalDistance(response.body().getResult().getTotalDistance());
                    user.setTotalCalorie(response.body().getResult().getTotalCalorie());
                    user.setTotalCarbon(response.body().getResult().getTotalCarbon());
                    user.setHasProfilePic(response.body().getResult().getHasProfilePic());
                    user.setMobileNumberVerified(response.body().getResult().getMobileNumberVerified());
                    user.setIdentityInformationEntered(response.body().getResult().getIdentityInformationEntered());
                    user.setMembershipPaid(response.body().getResult().getMembershipPaid());
                    user.setEmailVerified(response.body().getResult().getEmailVerified());
                    user.setUserToken(response.body().getResult().getToken());

                    // Updating rather than inserting keeps the single row that Confirm created.
                    getDbUserDao().update(user);

                    // A profile without a national code is sent to the complete-register screen.
                    // This activity stays open and finishes only when that screen returns
                    // RESULT_OK to onActivityResult.
                    if (user.getNationalCode() == null) {
                        PageHandler<ConfirmActivity> pageHandler = new PageHandler<ConfirmActivity>(ConfirmActivity.this);
                        pageHandler.completeRegisterActivity();
                    } else {
                        // Passes the launching intent back as the result data, so the caller
                        // receives its own extras, such as "mobile", unchanged.
                        ConfirmActivity.this.setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }

                } else
                    showSnack(R.string.login3_connection_error);
            }

            @Override
            public void onFailure(Call<OperationResult<_ModelLogin>> call, Throwable t) {
                showSnack(R.string.login3_connection_error);
            }
        });

    }

    /**
     * Every status and error message on this screen is shown through here, as a long Snackbar
     * anchored on main_layout.
     */
    public void showSnack(int text) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout), text, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.bidod));
        snackbar.show();
    }

    /**
     * True only for exactly four characters, e.g. "123" or "12345" fail; the characters themselves
     * are not checked.
     */
    Boolean isValidate() {
        if (et_code.getText().toString().length() == 4)
            return true;
        else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the complete-register screen closes this screen with RESULT_OK;
        // any other result leaves the user on the confirm screen.
        if (requestCode == PageHandler.reuestCodeUserCompleteRegisterActivity)
            if (resultCode == RESULT_OK) {
                ConfirmActivity.this.setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
    }
}
