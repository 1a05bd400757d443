package com.belremex.bdood.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.activities.CompleteRegisterActivity;
import com.belremex.bdood.activities.ConfirmActivity;
import com.belremex.bdood.activities.MainActivity;
import com.belremex.bdood.activities.RegisterActivity;

/**
 * Wraps an object of any type and uses it to open the main, register, confirm and
 * complete-register screens, each with the same slide animation. Every method casts the wrapped
 * object to Activity, so it must be an Activity or a ClassCastException is thrown. Screens opened
 * for a result use the three public request codes, so the calling activity can match them in
 * onActivityResult.
 */
public class PageHandler<E> {
    E activity=null;

    /**
     * Request codes 1000 to 1002 identify which screen returned in onActivityResult; they are
     * mutable statics, so every caller shares the same values.
     */
    public static int reuestCodeUserRegisterActivity=1000;
    public static int reuestCodeUserConfirmActivity=1001;
    public static int reuestCodeUserCompleteRegisterActivity=1002;
    public PageHandler(E activity) {
        this.activity = activity;
    }
    /**
     * Always returns true; no check is done.
     */
    public boolean checkAuth(){
        return true;
    }
    /**
     * The current activity is finished before the main screen starts; finish only marks it for
     * closing, so it can still start the intent and set the transition.
     */
    public void MainActivity() {
        ((Activity) activity).finish();
        Intent myintent = new Intent((Activity)activity,MainActivity.class);
        ((Activity)activity).startActivity(myintent);
        ((Activity)activity).overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }
    public void UserRegisterActivity(){
        Intent myintent = new Intent((Activity)activity,RegisterActivity.class);
        Bundle data = new Bundle();
        // Passes an empty Bundle under the "bundle" key.
        myintent.putExtra("bundle", data);
        ((Activity)activity).startActivityForResult(myintent,reuestCodeUserRegisterActivity);
        ((Activity)activity).overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }
    public void UserConfirmActivity(Bundle data,String mobileNo){
        Intent myintent = new Intent((Activity)activity,ConfirmActivity.class);
        // Writes the mobile number into the caller's own Bundle, so data must not be null and is
        // changed for the caller too.
        data.putString("mobile",mobileNo);
        myintent.putExtras(data);
        ((Activity)activity).startActivityForResult(myintent,reuestCodeUserConfirmActivity);
        ((Activity)activity).overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }
    public void completeRegisterActivity(){
        Intent myintent = new Intent((Activity)activity,CompleteRegisterActivity.class);
        ((Activity)activity).startActivityForResult(myintent,reuestCodeUserCompleteRegisterActivity);
        ((Activity)activity).overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }
}
