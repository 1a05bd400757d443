/*
 * Plain holder for a key and two trip lists, plus the Gson-based converter the DAO applies to each
 * list column on every write and read.
 */
package com.belremex.bdood.database;

import com.belremex.bdood.entity._ModelTrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

/**
 * The user's unpaid and unfinished trips, mapped to "DB_USER_CONFIG" by dbUserConfigDao. Each
 * list is stored as one JSON text column through TripListConverter.
 */
public class dbUserConfig {

    private Long id;
    private List<_ModelTrip> unpaidTrips;
    private List<_ModelTrip> unfinishedTrips;

    public dbUserConfig() {
    }

    public dbUserConfig(Long id, List<_ModelTrip> unpaidTrips, List<_ModelTrip> unfinishedTrips) {
        this.id = id;
        this.unpaidTrips = unpaidTrips;
        this.unfinishedTrips = unfinishedTrips;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<_ModelTrip> getUnpaidTrips() {
        return unpaidTrips;
    }

    public void setUnpaidTrips(List<_ModelTrip> unpaidTrips) {
        this.unpaidTrips = unpaidTrips;
    }

    public List<_ModelTrip> getUnfinishedTrips() {
        return unfinishedTrips;
    }

    public void setUnfinishedTrips(List<_ModelTrip> unfinishedTrips) {
        this.unfinishedTrips = unfinishedTrips;
    }

    public static class TripListConverter implements PropertyConverter<List<_ModelTrip>, String> {

        @Override
        public List<_ModelTrip> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null)
                return null;
            // The TypeToken subclass keeps the element type, so Gson builds _ModelTrip objects
            // rather than generic maps. Malformed text makes fromJson throw JsonSyntaxException.
            return new Gson().fromJson(databaseValue, new TypeToken<List<_ModelTrip>>() {}.getType());
        }

        @Override
        public String convertToDatabaseValue(List<_ModelTrip> entityProperty) {
            // An empty list becomes [] and reads back as an empty list, so it stays distinct from
            // null, which maps to SQL NULL.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

}
