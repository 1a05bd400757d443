/*
 * Plain holder for one bicycle's id, position and status. It has only the default constructor.
 */
package com.belremex.bdood.entity;

public class Bicycle {

    private Integer byID;
    /**
     * Boxed coordinates stay null when no position was set, so callers must check before using
     * them as numbers.
     */
    private Double latitude;
    private Double longitude;
    private String status;

    public Integer getByID() {
        return byID;
    }

    public void setByID(Integer byID) {
        this.byID = byID;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
