/*
 * Holds one trip as public strings: identifiers, start and end coordinates and times, measured
 * totals, addresses, amounts and status.
 */
package com.belremex.bdood.entity;

public class Trip {

    public String tripId;
    public String bikeId;
    public String userId;
    public String lockId;
    public String lockSerial;
    /**
     * Coordinates, times and amounts stay text here, so callers must parse them before any
     * arithmetic.
     */
    public String startLatitude;
    public String startLongitude;
    public String endLatitude;
    public String endLongitude;
    public String startTime;
    public String endTime;
    public String duration;
    public String distance;
    public String consumedCalories;
    public String co2NotProduced;
    public String startAddress;
    public String endAddress;
    public String score;
    public String priceDefinitionAmount;
    public String rentAmount;
    public String status;
}
