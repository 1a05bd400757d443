/*
 * Maps a JSON reply holding two lists of _ModelTrip, unfinished and unpaid, and can also be stored
 * as a Sugar ORM record.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

public class _ModelUnpaid extends SugarRecord<_ModelUnpaid> {

    /**
     * Stays null when the key is absent, whereas an empty JSON array gives an empty list. Callers
     * must null-check before iterating.
     */
    @SerializedName("unfinishedTrips")
    @Expose
    private List<_ModelTrip> unfinishedTrips = null;

    /**
     * The field name differs from the JSON key unpaidTrips, and the annotation decides the
     * mapping.
     */
    @SerializedName("unpaidTrips")
    @Expose
    private List<_ModelTrip> modelUnpaidTrips = null;

    public List<_ModelTrip> getUnfinishedTrips() {
        return unfinishedTrips;
    }

    public void setUnfinishedTrips(List<_ModelTrip> unfinishedTrips) {
        this.unfinishedTrips = unfinishedTrips;
    }

    public List<_ModelTrip> getModelUnpaidTrips() {
        return modelUnpaidTrips;
    }

    public void setModelUnpaidTrips(List<_ModelTrip> modelUnpaidTrips) {
        this.modelUnpaidTrips = modelUnpaidTrips;
    }
}
