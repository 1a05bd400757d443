/*
 * Maps a JSON reply saying whether an update is required and which version is latest. Through
 * SugarRecord it can also be stored as a local record.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class _ModelForceUpdate extends SugarRecord<_ModelForceUpdate> {

    @SerializedName("needForceUpdate")
    @Expose
    private Boolean needForceUpdate;

    @SerializedName("theLastVersion")
    @Expose
    private String theLastVersion;

    public String getTheLastVersion() {
        return theLastVersion;
    }

    public void setTheLastVersion(String theLastVersion) {
        this.theLastVersion = theLastVersion;
    }

    /**
     * Returns the boxed value, which is null when the key was absent. Unboxing it straight into a
     * boolean then throws NullPointerException.
     */
    public Boolean getNeedForceUpdate() {
        return needForceUpdate;
    }

    public void setNeedForceUpdate(Boolean needForceUpdate) {
        this.needForceUpdate = needForceUpdate;
    }
}
