/*
 * Converts dbForceUpdate objects to and from rows of a three-column table for greenDAO.
 * Properties, the CREATE TABLE text, both bindValues overloads and the readEntity methods all rely
 * on the same column order: id, flag, version. Changing one without the others shifts values into
 * the wrong columns. On insert, SQLite supplies a key when id is null and updateKeyAfterInsert
 * copies it back.
 */
package com.belremex.bdood.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps dbForceUpdate objects to rows of the "DB_FORCE_UPDATE" table, keyed by the Long "_id" column.
 */
public class dbForceUpdateDao extends AbstractDao<dbForceUpdate, Long> {

    public static final String TABLENAME = "DB_FORCE_UPDATE";

    /**
     * Properties of entity dbForceUpdate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the cursor offsets, and ordinal plus one gives the bind parameter
         * index. The true flag marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NeedForceUpdate = new Property(1, Boolean.class, "needForceUpdate", false, "NEED_FORCE_UPDATE");
        public final static Property TheLastVersion = new Property(2, String.class, "theLastVersion", false, "THE_LAST_VERSION");
    }


    public dbForceUpdateDao(DaoConfig config) {
        super(config);
    }
    
    public dbForceUpdateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_FORCE_UPDATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NEED_FORCE_UPDATE\" INTEGER," + // 1: needForceUpdate
                "\"THE_LAST_VERSION\" TEXT);"); // 2: theLastVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_FORCE_UPDATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, dbForceUpdate entity) {
        // The statement is reused across entities. Clearing first makes a null field bind as NULL
        // instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite's INTEGER PRIMARY KEY then assigns the
        // next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Boolean needForceUpdate = entity.getNeedForceUpdate();
        if (needForceUpdate != null) {
            // Stored as INTEGER: true becomes 1 and false becomes 0.
            stmt.bindLong(2, needForceUpdate ? 1L: 0L);
        }
        String theLastVersion = entity.getTheLastVersion();
        if (theLastVersion != null) {
            stmt.bindString(3, theLastVersion);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, dbForceUpdate entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Boolean needForceUpdate = entity.getNeedForceUpdate();
        if (needForceUpdate != null) {
            stmt.bindLong(2, needForceUpdate ? 1L: 0L);
        }
        String theLastVersion = entity.getTheLastVersion();
        if (theLastVersion != null) {
            stmt.bindString(3, theLastVersion);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(dbForceUpdate entity, long rowId) {
        // Example: inserting an entity with a null id into an empty table gives rowId 1, which
        // becomes its id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(dbForceUpdate entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(dbForceUpdate entity) {
        // Requires a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public dbForceUpdate readEntity(Cursor cursor, int offset) {
        // The offset lets the three columns sit anywhere in a wider cursor. With offset 3, the id
        // is read from column 3, the flag from 4 and the version from 5.
        dbForceUpdate entity = new dbForceUpdate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // needForceUpdate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // theLastVersion
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, dbForceUpdate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Any nonzero stored value reads back as true; NULL stays null.
        entity.setNeedForceUpdate(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setTheLastVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
}
