/*
 * Carries a single bike number, read from or written to JSON under bike_no.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelGetBleMac {

    /**
     * The annotation, not the field name, sets the JSON key.
     */
    @SerializedName("bike_no")
    @Expose
    private String bikeNo;

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

}
