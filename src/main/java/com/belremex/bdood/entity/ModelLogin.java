/*
 * Gson body pairing a numeric user id with a password, under the keys userId and password.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelLogin {

    /**
     * Integer, so a missing userId key leaves it null rather than 0.
     */
    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("password")
    @Expose
    private String password;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
