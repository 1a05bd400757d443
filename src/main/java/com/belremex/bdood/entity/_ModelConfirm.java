/*
 * Gson body with a user id, password and status under the keys shown. Each field stays null when
 * its key is absent.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelConfirm {

    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * Free text; nothing here limits which status values are accepted.
     */
    @SerializedName("status")
    @Expose
    private String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
