/*
 * Collects a first name, last name and national code, checks them locally, and sends them with the
 * stored user id and token to UserEditInfo. On a 200 reply the body's respcode decides the
 * outcome. 1042 shows the duplicate message, 0000 copies the values into the local user record,
 * saves it and finishes with RESULT_OK, and any other code shows the connection error. The submit
 * button and progress bar are toggled around the request, and back presses are ignored, so a
 * successful submit is the only path here that closes the screen.
 */
package com.belremex.bdood.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.entity.ModelCompleteRegister;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelCompleteRegister;
import com.belremex.bdood.helper.userHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteRegisterActivity extends baseApp {
    EditText et_fname, et_lname, et_ncode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_register);
        // Forces a right-to-left layout whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(getResources().getString(R.string.login3_title));
        et_fname = findViewById(R.id.login3_fname);
        et_lname = findViewById(R.id.login3_lname);
        et_ncode = findViewById(R.id.login3_ncode);
        final ProgressBar progress = findViewById(R.id.login3_progress);
        progress.setVisibility(View.GONE);
        // Tints the spinner with the bidod colour; it stays hidden until a request starts.
        progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);

        final Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String fname = et_fname.getText().toString();
                final String lname = et_lname.getText().toString();
                final String ncode = et_ncode.getText().toString();
                // Names are checked before the national code, so when both are wrong only the name
                // message appears.
                if (!isNameValid(fname) || !isNameValid(lname)) {
                    showSnack(R.string.login3_name_incorrect);
                    return;
                }
                if (!isNCodeValid(ncode)) {
                    showSnack(R.string.login3_ncode_incorrect);
                    return;
                }
                // Disabled here and re-enabled in both onResponse and onFailure, which blocks a
                // second submit while one is pending.
                submit.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                // The stored user supplies the user id for the request and is the same object
                // updated and saved on success.
                final dbUser dbUser = new userHelper().getUserInfo(getDbUserDao());
                ModelCompleteRegister model = new ModelCompleteRegister();
                model.setFirstName(fname);
                model.setLastName(lname);
                model.setNationalCode(ncode);
                model.setUserId(dbUser.getUserId());
                getService().UserEditInfo(new userHelper().getToken(getDbUserDao()), model).enqueue(new Callback<OperationResult<_ModelCompleteRegister>>() {
                    @Override
                    public void onResponse(Call<OperationResult<_ModelCompleteRegister>> call, Response<OperationResult<_ModelCompleteRegister>> response) {
                        // Controls are restored before the reply is examined, so every outcome,
                        // errors included, leaves the form usable again.
                        submit.setEnabled(true);
                        progress.setVisibility(View.GONE);
                        if (response.code() == 200) {
                            if (response.body().getRespcode().equals("1042"))
                                showSnack(R.string.login3_nacode_duplicate_error);
                            else if (response.body().getRespcode().equals("0000")) {
                                // The local record is changed only after the server accepts the
                                // values, so it matches what was sent.
                                dbUser.setFirstName(fname);
                                dbUser.setLastName(lname);
                                dbUser.setNationalCode(ncode);
                                getDbUserDao().update(dbUser);
                                setResult(RESULT_OK, getIntent());
                                finish();
                            } else {
                                showSnack(R.string.login3_connection_error);
                            }
                        } else {
                            showSnack(R.string.login3_connection_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<OperationResult<_ModelCompleteRegister>> call, Throwable t) {
                        submit.setEnabled(true);
                        progress.setVisibility(View.GONE);
                        showSnack(R.string.login3_connection_error);
                    }
                });
            }
        });
    }

    public void showSnack(int strResId) {
        Snackbar.make(findViewById(R.id.main_layout), strResId, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.bidod)).show();
    }

    /**
     * Needs more than three characters: a three-letter name fails and a four-letter one passes.
     */
    Boolean isNameValid(String name) {
        return name.length() > 3;
    }

    /**
     * Only the length is checked and must be exactly 10; the characters themselves are not
     * examined.
     */
    Boolean isNCodeValid(String ncode) {
        return ncode.length() == 10;
    }

    /**
     * The empty body swallows back presses, so this screen cannot be left before registration
     * completes.
     */
    @Override
    public void onBackPressed() {

    }
}
