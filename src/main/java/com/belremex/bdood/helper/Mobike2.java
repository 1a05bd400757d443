/*
 * Application class that initialises MBHelper with the application context after Sugar ORM setup,
 * so it is ready before any activity runs.
 */
package com.belremex.bdood.helper;

import com.orm.SugarApp;

public class Mobike2 extends SugarApp {
    public void onCreate()
    {
        super.onCreate();
        MBHelper.init(getApplicationContext());
    }

    public void finishActivity(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
