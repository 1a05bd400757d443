/*
 * Converts dbUserConfig objects to and from rows of a table with a key and two text columns. Each
 * list is turned into JSON by its own TripListConverter when bound and parsed back when read, so
 * the table holds text while the entity holds lists. The column order (id, unpaid, unfinished)
 * must match across Properties, the CREATE TABLE text, the bind indexes and the read offsets.
 */
package com.belremex.bdood.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.belremex.bdood.entity._ModelTrip;

import java.util.List;

/**
 * Maps dbUserConfig objects to rows of the "DB_USER_CONFIG" table, keyed by the Long "_id" column.
 */
public class dbUserConfigDao extends AbstractDao<dbUserConfig, Long> {

    public static final String TABLENAME = "DB_USER_CONFIG";

    /**
     * Properties of entity dbUserConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as String because the column holds the converted JSON text, not the list.
         */
        public final static Property UnpaidTrips = new Property(1, String.class, "unpaidTrips", false, "UNPAID_TRIPS");
        public final static Property UnfinishedTrips = new Property(2, String.class, "unfinishedTrips", false, "UNFINISHED_TRIPS");
    }

    /**
     * One converter per list column. Neither holds state, so reusing them across rows carries
     * nothing from one row to the next.
     */
    private final dbUserConfig.TripListConverter unpaidTripsConverter = new dbUserConfig.TripListConverter();
    private final dbUserConfig.TripListConverter unfinishedTripsConverter = new dbUserConfig.TripListConverter();

    public dbUserConfigDao(DaoConfig config) {
        super(config);
    }
    
    public dbUserConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, giving a plain CREATE TABLE that fails if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_USER_CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UNPAID_TRIPS\" TEXT," + // 1: unpaidTrips
                "\"UNFINISHED_TRIPS\" TEXT);"); // 2: unfinishedTrips
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_USER_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, dbUserConfig entity) {
        // Clearing matters on a reused statement: a null list then leaves its parameter NULL
        // instead of the previous row's JSON.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        List<_ModelTrip> unpaidTrips = entity.getUnpaidTrips();
        if (unpaidTrips != null) {
            // A null list is never passed to the converter. A list holding one trip with only
            // tripId 5 set is bound as [{"tripId":5}], since Gson skips null fields by default.
            stmt.bindString(2, unpaidTripsConverter.convertToDatabaseValue(unpaidTrips));
        }
        List<_ModelTrip> unfinishedTrips = entity.getUnfinishedTrips();
        if (unfinishedTrips != null) {
            stmt.bindString(3, unfinishedTripsConverter.convertToDatabaseValue(unfinishedTrips));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, dbUserConfig entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        List<_ModelTrip> unpaidTrips = entity.getUnpaidTrips();
        if (unpaidTrips != null) {
            stmt.bindString(2, unpaidTripsConverter.convertToDatabaseValue(unpaidTrips));
        }
        List<_ModelTrip> unfinishedTrips = entity.getUnfinishedTrips();
        if (unfinishedTrips != null) {
            stmt.bindString(3, unfinishedTripsConverter.convertToDatabaseValue(unfinishedTrips));
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(dbUserConfig entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity, so later updates and deletes by key
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(dbUserConfig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(dbUserConfig entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public dbUserConfig readEntity(Cursor cursor, int offset) {
        // The offset lets these columns be read from a wider cursor. A NULL column gives null
        // without calling the converter, and unparsable JSON makes the read throw.
        dbUserConfig entity = new dbUserConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : unpaidTripsConverter.convertToEntityProperty(cursor.getString(offset + 1)), // unpaidTrips
            cursor.isNull(offset + 2) ? null : unfinishedTripsConverter.convertToEntityProperty(cursor.getString(offset + 2)) // unfinishedTrips
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, dbUserConfig entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Refills an existing object in place. Both lists are replaced by newly parsed ones, not
        // merged.
        entity.setUnpaidTrips(cursor.isNull(offset + 1) ? null : unpaidTripsConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setUnfinishedTrips(cursor.isNull(offset + 2) ? null : unfinishedTripsConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, without parsing either JSON column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
}
