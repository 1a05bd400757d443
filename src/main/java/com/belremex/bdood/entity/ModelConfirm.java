/*
 * Gson body pairing a mobile number with a verification code. Both are strings, so their text is
 * kept exactly as given.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelConfirm {

    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;

    /**
     * Stays null when the JSON has no verificationCode key.
     */
    @SerializedName("verificationCode")
    @Expose
    private String verificationCode;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
