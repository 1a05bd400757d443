/*
 * Loads the current user's profile with the stored token and shows the first name, last name,
 * mobile number and email in editable fields. The save button gets its listener only after a
 * successful load, and that listener just closes the screen. A failed call or a response with no
 * body or no result shows a toast and closes the screen.
 */
package com.belremex.bdood.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelUserInfo;
import com.belremex.bdood.helper.userHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditInfoActivity extends baseApp {
    EditText edFirstName;
    EditText edLastName;
    EditText edMobile;
    EditText edEmail;
    Button info_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        init();
        // getData runs after init because its callback writes into the views that init looks up.
        getData();
    }

    private void init() {
        edFirstName = (EditText) findViewById(R.id.info_first_name);
        edLastName = (EditText) findViewById(R.id.info_last_name);
        edMobile = (EditText) findViewById(R.id.info_mobile);
        edEmail = (EditText) findViewById(R.id.info_email);
        info_save = (Button) findViewById(R.id.info_save);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void getData() {
        userHelper helper = new userHelper();
        // The token is read through userHelper from the stored user DAO and passed straight to
        // GetUserInfo.
        String token = helper.getToken(getDbUserDao());
        getService().GetUserInfo(token).enqueue(new Callback<OperationResult<_ModelUserInfo>>() {
            @Override
            public void onResponse(Call<OperationResult<_ModelUserInfo>> call, Response<OperationResult<_ModelUserInfo>> response) {
                // an error status has no body, a refusal no result: both fail as a lost connection
                if (response.body() == null || response.body().getResult() == null) {
                    onFailure(call, null);
                    return;
                }
                edFirstName.setText(response.body().getResult().getFirstName());
                edLastName.setText(response.body().getResult().getLastName());
                edMobile.setText(response.body().getResult().getMobileNumber());
                edEmail.setText(response.body().getResult().getEmail());
                // Because the listener is attached here, the button does nothing until the profile
                // has loaded.
                info_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Call<OperationResult<_ModelUserInfo>> call, Throwable t) {
                // Reached both on network failures and, with a null throwable, from onResponse;
                // either way it shows a fixed message and closes the screen.
                Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
