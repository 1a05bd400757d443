/*
 * Holds one trip's id, start and end time, distance, duration, rent amount and a URL, each named
 * by @SerializedName for Gson. The same names are the keys of the JSON that
 * dbUserConfig.TripListConverter writes into DB_USER_CONFIG. Renaming one leaves that field null
 * when previously stored rows are read back.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Read by Gson and by Jackson, which fails on unknown keys, so the backend sends exactly these.
 */
public class _ModelTrip {

    @SerializedName("tripId")
    @Expose
    private Integer tripId;

    @SerializedName("startTime")
    @Expose
    private String startTime;

    @SerializedName("endTime")
    @Expose
    private String endTime;

    /**
     * Distance and duration are strings while rentAmount is an Integer. Gson reads a JSON number
     * into a string field as its text, but non-numeric text where rentAmount expects a number
     * makes parsing fail.
     */
    @SerializedName("distance")
    @Expose
    private String distance;

    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("rentAmount")
    @Expose
    private Integer rentAmount;

    @SerializedName("url")
    @Expose
    private String url;

    public Integer getTripId() {
        return tripId;
    }

    public void setTripId(Integer tripId) {
        this.tripId = tripId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getRentAmount() {
        return rentAmount;
    }

    public void setRentAmount(Integer rentAmount) {
        this.rentAmount = rentAmount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
