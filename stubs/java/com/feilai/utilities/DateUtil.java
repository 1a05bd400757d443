/*
 * Stand-in for the lock vendor's com.feilai.utilities.DateUtil (not served by any registry):
 * the rent time the lock is sent, as yyMMddHHmmss.
 */
package com.feilai.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getSdfShortTimes() {
        return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
    }
}
