/*
 * Generic Gson envelope whose three fields are filled by reflection and only read, as there are no
 * setters.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The backend's envelope: respcode ("0000" is success), respdesc, and the call's data.
 */
public class OperationResult<T> {

    @SerializedName("respcode")
    @Expose
    private String respcode;

    @SerializedName("respdesc")
    @Expose
    private String respdesc;

    /**
     * Filled from the JSON key data. T becomes a real type only when deserializing with the full
     * generic type; otherwise Gson builds generic maps.
     */
    @SerializedName("data")
    @Expose
    private T result;

    public String getRespcode() {
        return respcode;
    }

    public String getRespdesc() {
        return respdesc;
    }

    public T getResult() {
        return result;
    }
}
