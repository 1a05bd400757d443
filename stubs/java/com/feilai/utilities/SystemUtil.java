/*
 * Stand-in for the lock vendor's com.feilai.utilities.SystemUtil (not served by any registry):
 * debug logging and the device's version, brand and model.
 */
package com.feilai.utilities;

import android.os.Build;
import android.util.Log;

public class SystemUtil {

    public static void debug(String msg) {
        Log.d("SystemUtil", msg);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
