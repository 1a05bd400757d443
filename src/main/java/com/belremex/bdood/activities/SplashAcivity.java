/*
 * A full-screen splash that runs a chain of checks 3 seconds after each resume: permissions,
 * connectivity, login with the stored credentials, update info, then unpaid trips, and finally the
 * main activity. Each network step starts the next one only from its success callback. Every
 * failure shows the no-internet animation and a snackbar whose retry restarts the chain at
 * internetCheck. Users who are not registered, or whose server reply is a 401, are sent to
 * registration. An OK result from registration closes this screen and opens the main activity.
 */
package com.belremex.bdood.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.database.dbForceUpdate;
import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.database.dbUserConfig;
import com.belremex.bdood.entity.ModelLogin;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelForceUpdate;
import com.belremex.bdood.entity._ModelLogin;
import com.belremex.bdood.entity._ModelUnpaid;
import com.belremex.bdood.helper.PageHandler;
import com.belremex.bdood.helper.userHelper;
import com.belremex.bdood.utility.AppInfo;
import com.belremex.bdood.utility.network;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SplashAcivity extends baseApp {
    public final int REQUEST_ALL_PERMISSIONS = 100;
    /**
     * The delay in milliseconds before onResume's posted check runs.
     */
    public final int SplashDuration = 3000;

    LottieAnimationView no_internet_animation, splash_animation;
    Snackbar snackbar;
    /**
     * Built when the activity is constructed, so its runnables run on that thread's looper.
     * onPause clears all of them at once.
     */
    Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_acivity);

        init();
    }

    /**
     * Sends the stored user id and password. The chain continues in onResponse only when HTTP 200
     * comes back together with respcode "0000".
     */
    private void Login(Integer UserId, String Password) {
        ModelLogin tmpModel = new ModelLogin();
        tmpModel.setUserId(UserId);
        tmpModel.setPassword(Password);
        getService().Login(tmpModel).enqueue(new retrofit2.Callback<OperationResult<_ModelLogin>>() {

            @Override
            public void onResponse(Call<OperationResult<_ModelLogin>> call, Response<OperationResult<_ModelLogin>> response) {


                // Responses with an HTTP code other than 200 show the error with its retry.
                if (response.code() == 200) {
                    // A respcode of "0000" copies the profile and token into the stored user row.
                    // "401" opens registration. Any other value shows the error with its retry.
                    if (response.body().getRespcode().equals("0000") ) {
                        // Loads the existing user row, overwrites its profile fields and token,
                        // and writes it back. The password is not touched, so the next login
                        // reuses it.
                        dbUser _User = new userHelper().getUserInfo(getDbUserDao());
                        _User.setUserId(response.body().getResult().getUserId());
                        _User.setMobileNumber(response.body().getResult().getMobileNumber());
                        _User.setNationalCardState(response.body().getResult().getNationalCardState());
                        _User.setFirstName(response.body().getResult().getFirstName());
                        _User.setLastName(response.body().getResult().getLastName());
                        _User.setNationalCode(response.body().getResult().getNationalCode());
                        _User.setEmail(response.body().getResult().getEmail());
                        _User.setGender(response.body().getResult().getGender());
                        _User.setBirthDate(response.body().getResult().getBirthDate());
                        _User.setDateRegister(response.body().getResult().getDateRegister());
                        _User.setMembershipFee(response.body().getResult().getMembershipFee());
                        _User.setTotalCredit(response.body().getResult().getTotalCredit());
                        _User.setTotalScore(response.body().getResult().getTotalScore());
                        _User.setTotalDuration(response.body().getResult().getTotalDuration());
                        _User.setTotalDistance(response.body().getResult().getTotalDistance());
                        _User.setTotalCalorie(response.body().getResult().getTotalCalorie());
                        _User.setTotalCarbon(response.body().getResult().getTotalCarbon());
                        _User.setHasProfilePic(response.body().getResult().getHasProfilePic());
                        _User.setMobileNumberVerified(response.body().getResult().getMobileNumberVerified());
                        _User.setIdentityInformationEntered(response.body().getResult().getIdentityInformationEntered());
                        _User.setMembershipPaid(response.body().getResult().getMembershipPaid());
                        _User.setEmailVerified(response.body().getResult().getEmailVerified());
                        _User.setUserToken(response.body().getResult().getToken());

                        getDbUserDao().update(_User);
                        // Runs only after the update, so checkUpdate and getData read the fresh
                        // token through getToken.
                        checkUpdate();
                    } else if (response.body().getRespcode().equals("401")) {
                        new PageHandler<>(SplashAcivity.this).UserRegisterActivity();
                    } else {
                        internetError();
                    }
                } else {
                    internetError();
                }
            }

            @Override
            public void onFailure(Call<OperationResult<_ModelLogin>> call, Throwable t) {
                internetError();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every onResume posts another check after SplashDuration (3000 ms), and onPause drops
        // it. Returning to this screen therefore starts the whole login chain again.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When a permission is missing, the else branch calls checkPermissions again,
                // which repeats the request. The chain moves on only when a later posted check,
                // such as one from the next onResume, finds all permissions granted.
                if (checkPermissions()) {
                    internetCheck();
                } else {
                    checkPermissions();
                }
            }
        }, SplashDuration);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending post, so leaving within 3 seconds cancels the check.
        splashHandler.removeCallbacksAndMessages(null);
    }

    private void init(){
        no_internet_animation = (LottieAnimationView)findViewById(R.id.no_internet_animation);
        splash_animation = (LottieAnimationView)findViewById(R.id.splash_animation);
    }

    /**
     * This method check if there is an available internet connection
     * it check the internet connection and after that it is going to register
     * if user is not register but if he/she is registered it goes to next page.
     */
    public void internetCheck(){
        // The snackbar is built on every call, before the connectivity test. internetError shows
        // it, so internetError must only run after internetCheck has run at least once. That holds
        // for the callback chain below, and the Login it starts.
        snackbar = Snackbar.make(findViewById(R.id.main_layout), R.string.network_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry,
            new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                internetCheck();
            }
        }).setActionTextColor(getResources().getColor(R.color.bidod));
        // Without a connection, the chain stops here until the snackbar's retry runs internetCheck
        // again.
        if (new network().isNetworkConnected(getApplication())) {
            splash_animation.setVisibility(View.VISIBLE);
            no_internet_animation.setVisibility(View.GONE);

            if (new userHelper().isRegister(getDbUserDao())) {
                // The stored row is read twice, once for the id and once for the password.
                Login(new userHelper().getUserInfo(getDbUserDao()).getUserId(), new userHelper().getUserInfo(getDbUserDao()).getPassword());
            } else {
                new PageHandler<>(SplashAcivity.this).UserRegisterActivity();
            }
        }else{
            internetError();
        }
    }

    /**
     * Used for every failure in the chain, not only lost connectivity: non-200 codes, unexpected
     * respcodes and call failures.
     */
    private void internetError(){
        splash_animation.setVisibility(View.GONE);
        no_internet_animation.setVisibility(View.VISIBLE);
        snackbar.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the registration result is handled. On RESULT_OK this screen finishes and the main
        // activity opens.
        if (requestCode == PageHandler.reuestCodeUserRegisterActivity) {
            if (resultCode == RESULT_OK) {
                finish();
                new PageHandler<>(this).MainActivity();
            }
        }
    }

    /**
     * Check and request for all permissions that are needed in this application such
     * as INTERNET and ACCESS_NETWORK_STATE
     *
     * @return Indicating if every permission now is available
     */
    private Boolean checkPermissions() {
        // On API 23 and above, checkSelfPermission is asked about each of the three permissions.
        final String needPermissions[] = {Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE};

        // Before API 23, permissions are granted at install, so no check is needed.
        if (Build.VERSION.SDK_INT < 23)
            return true;

        // all permissions those are not granted are collected in notgrantedPermission
        List<String> notgrantedPermission = new ArrayList<String>();
        for (String perm : needPermissions)
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
                notgrantedPermission.add(perm);

        if (!notgrantedPermission.isEmpty()) {
            // Only the missing permissions are requested, and false stops this pass of the chain.
            ActivityCompat.requestPermissions(this, notgrantedPermission.toArray(new String[notgrantedPermission.size()]), REQUEST_ALL_PERMISSIONS);
            return false;
        } else
            return true;
    }

    public void checkUpdate() {
        // Fills in the version and package name, e.g. version "2.0" and bundle "a.b" give
        // "version/2.0/info/a.b".
        String REQUEST_FOR_UPDATE = "version/%1$s/info/%2$s";
        String URL = String.format(REQUEST_FOR_UPDATE, new AppInfo().getAppVersion(), new AppInfo().getBundleName());
        getService().GetUpdateInfo(new userHelper().getToken(getDbUserDao()), URL).enqueue(new retrofit2.Callback<OperationResult<_ModelForceUpdate>>() {
            @Override
            public void onResponse(Call<OperationResult<_ModelForceUpdate>> call, Response<OperationResult<_ModelForceUpdate>> response) {
                if (response.code() == 200) {
                    dbForceUpdate Up = new dbForceUpdate();
                    Up.setNeedForceUpdate(response.body().getResult().getNeedForceUpdate());
                    Up.setTheLastVersion(response.body().getResult().getTheLastVersion());
                    // Stores the force-update flag and the latest version before fetching the trip
                    // data.
                    getDbForceUpdateDao().insert(Up);
                    getData();
                } else if (response.code() == 401) {
                    new PageHandler<>(SplashAcivity.this).UserRegisterActivity();
                } else {
                    internetError();
                }
            }

            @Override
            public void onFailure(Call<OperationResult<_ModelForceUpdate>> call, Throwable t) {
                internetError();
            }
        });
    }

    public void getData() {
        getService().GetUnpaidTrips(new userHelper().getToken(getDbUserDao())).enqueue(new retrofit2.Callback<OperationResult<_ModelUnpaid>>() {
            @Override
            public void onResponse(Call<OperationResult<_ModelUnpaid>> call, Response<OperationResult<_ModelUnpaid>> response) {
                if (response.code() == 200) {
                    // deleteAll runs before the single insert, so the stored config comes only
                    // from this response.
                    getDbUserConfigDao().deleteAll();
                    dbUserConfig Config = new dbUserConfig();
                    Config.setUnpaidTrips(response.body().getResult().getModelUnpaidTrips());
                    Config.setUnfinishedTrips(response.body().getResult().getUnfinishedTrips());
                    getDbUserConfigDao().insert(Config);
                    // Unlike the registration path, this opens the main activity without calling
                    // finish on the splash.
                    new PageHandler<>(SplashAcivity.this).MainActivity();
                } else {
                    internetError();
                }

            }

            @Override
            public void onFailure(Call<OperationResult<_ModelUnpaid>> call, Throwable t) {
                internetError();
            }
        });
    }

}
