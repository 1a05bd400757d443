/*
 * Keeps one process-wide wrapper around a private SharedPreferences file, used to store and read a
 * Bluetooth address and a bike number. init must run before any getInstance call; the application
 * class does this at startup. Every setter commits right away, synchronously.
 */
package com.belremex.bdood.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class MBHelper {

    private static MBHelper helper = null;
    private Context ctx;
    private SharedPreferences.Editor editor;
    private SharedPreferences settings;


    /**
     * Private, so init is the only way to create the instance; mode 0 is Context.MODE_PRIVATE.
     */
    private MBHelper(Context co) {

        settings = null;
        ctx = co;
        settings = ctx.getSharedPreferences("Umbrella", 0);
        editor = settings.edit();

    }

    /**
     * Calling init again replaces the instance, and later getInstance calls use the new one.
     */
    public static void init(Context co) {

        helper = new MBHelper(co);
    }

    public static MBHelper getInstance() {
        // Throws with an explicit message when init has not run, instead of failing later on a
        // null field.
        if (helper == null) throw new NullPointerException("NOT INIT sphelper,please call init in app first");
        return helper;
    }


    public void setBLEAddress(String address) {
        MBHelper.getInstance().editor.putString("bluetooth", address);
        // commit writes to disk synchronously and returns a success flag, which is ignored here.
        MBHelper.getInstance().editor.commit();
    }
    public String getBLEAddress() {
        // This default is returned when no address has been stored yet.
        return MBHelper.getInstance().settings.getString("bluetooth", "02:FF:FF:FF:FF:FF");
    }

    public void setBikeNo(String bikeno) {
        MBHelper.getInstance().editor.putString("bikeno", bikeno);
        MBHelper.getInstance().editor.commit();
    }
    public String getBikeNo() {
        // Returns an empty string until a bike number has been saved.
        return MBHelper.getInstance().settings.getString("bikeno", "");
    }
}
