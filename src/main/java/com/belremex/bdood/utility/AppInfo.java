package com.belremex.bdood.utility;

/**
 * The version and bundle name the update check sends; they match the manifest's versionName and
 * package.
 */
public class AppInfo {

    public String getAppVersion() {
        return "1.0";
    }

    public String getBundleName() {
        return "com.com.pakcharkh.bdood";
    }
}
