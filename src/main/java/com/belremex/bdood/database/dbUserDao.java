/*
 * Maps dbUser objects to and from rows of the DB_USER SQLite table for greenDAO's AbstractDao. The
 * Properties table gives each of the 28 columns an ordinal. createTable declares the columns in
 * that same order. Both bindValues overloads write field n to statement position n+1. Both
 * readEntity overloads read field n from cursor column offset+n. The key is the Long _id column,
 * and after an insert the new row id is copied back into the entity. Because that column order is
 * shared by Properties, createTable, bindValues and readEntity, adding, removing or reordering a
 * column means changing all four in step.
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
 * DAO keyed by Long that works through AbstractDao's insert, update, load and query paths, which
 * call back into the binding and reading methods below.
 */
public class dbUserDao extends AbstractDao<dbUser, Long> {

    /**
     * Same table name that createTable and dropTable write out literally, so renaming the table
     * means changing those two strings as well.
     */
    public static final String TABLENAME = "DB_USER";

    /**
     * Properties of entity dbUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the index readEntity adds to its offset, and only this property is marked
         * as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Password = new Property(1, String.class, "password", false, "PASSWORD");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
        public final static Property UserToken = new Property(3, String.class, "userToken", false, "USER_TOKEN");
        public final static Property BikeNumber = new Property(4, String.class, "bikeNumber", false, "BIKE_NUMBER");
        /**
         * The field name is kept as LastMac with a capital L, matching the entity's getLastMac and
         * setLastMac accessors; the column itself is LAST_MAC.
         */
        public final static Property LastMac = new Property(5, String.class, "LastMac", false, "LAST_MAC");
        /**
         * Integer properties are declared as INTEGER columns, bound with bindLong and read back
         * with getInt.
         */
        public final static Property UserId = new Property(6, Integer.class, "userId", false, "USER_ID");
        public final static Property MobileNumber = new Property(7, String.class, "mobileNumber", false, "MOBILE_NUMBER");
        public final static Property NationalCardState = new Property(8, String.class, "nationalCardState", false, "NATIONAL_CARD_STATE");
        public final static Property FirstName = new Property(9, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(10, String.class, "lastName", false, "LAST_NAME");
        public final static Property NationalCode = new Property(11, String.class, "nationalCode", false, "NATIONAL_CODE");
        public final static Property Email = new Property(12, String.class, "email", false, "EMAIL");
        public final static Property Gender = new Property(13, String.class, "gender", false, "GENDER");
        public final static Property BirthDate = new Property(14, String.class, "birthDate", false, "BIRTH_DATE");
        public final static Property DateRegister = new Property(15, String.class, "dateRegister", false, "DATE_REGISTER");
        public final static Property MembershipFee = new Property(16, Integer.class, "membershipFee", false, "MEMBERSHIP_FEE");
        public final static Property TotalCredit = new Property(17, Integer.class, "totalCredit", false, "TOTAL_CREDIT");
        public final static Property TotalScore = new Property(18, Integer.class, "totalScore", false, "TOTAL_SCORE");
        public final static Property TotalDuration = new Property(19, Integer.class, "totalDuration", false, "TOTAL_DURATION");
        public final static Property TotalDistance = new Property(20, Integer.class, "totalDistance", false, "TOTAL_DISTANCE");
        public final static Property TotalCalorie = new Property(21, Integer.class, "totalCalorie", false, "TOTAL_CALORIE");
        public final static Property TotalCarbon = new Property(22, Integer.class, "totalCarbon", false, "TOTAL_CARBON");
        /**
         * The Boolean properties from here to ordinal 27 have no boolean column type in SQLite;
         * they are stored as INTEGER 0 or 1 and turned back into Boolean when read.
         */
        public final static Property HasProfilePic = new Property(23, Boolean.class, "hasProfilePic", false, "HAS_PROFILE_PIC");
        public final static Property MobileNumberVerified = new Property(24, Boolean.class, "mobileNumberVerified", false, "MOBILE_NUMBER_VERIFIED");
        public final static Property IdentityInformationEntered = new Property(25, Boolean.class, "identityInformationEntered", false, "IDENTITY_INFORMATION_ENTERED");
        public final static Property MembershipPaid = new Property(26, Boolean.class, "membershipPaid", false, "MEMBERSHIP_PAID");
        public final static Property EmailVerified = new Property(27, Boolean.class, "emailVerified", false, "EMAIL_VERIFIED");
    }


    /**
     * Builds the DAO from a DaoConfig alone, without the session argument that the other
     * constructor passes to AbstractDao.
     */
    public dbUserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the one-argument constructor, but also hands the DaoSession to AbstractDao.
     */
    public dbUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert that
        // leaves it NULL receives a new row id. No other column has a NOT NULL constraint, which
        // is why every nullable wrapper field can be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PASSWORD\" TEXT," + // 1: password
                "\"STATE\" TEXT," + // 2: state
                "\"USER_TOKEN\" TEXT," + // 3: userToken
                "\"BIKE_NUMBER\" TEXT," + // 4: bikeNumber
                "\"LAST_MAC\" TEXT," + // 5: LastMac
                "\"USER_ID\" INTEGER," + // 6: userId
                "\"MOBILE_NUMBER\" TEXT," + // 7: mobileNumber
                "\"NATIONAL_CARD_STATE\" TEXT," + // 8: nationalCardState
                "\"FIRST_NAME\" TEXT," + // 9: firstName
                "\"LAST_NAME\" TEXT," + // 10: lastName
                "\"NATIONAL_CODE\" TEXT," + // 11: nationalCode
                "\"EMAIL\" TEXT," + // 12: email
                "\"GENDER\" TEXT," + // 13: gender
                "\"BIRTH_DATE\" TEXT," + // 14: birthDate
                "\"DATE_REGISTER\" TEXT," + // 15: dateRegister
                "\"MEMBERSHIP_FEE\" INTEGER," + // 16: membershipFee
                "\"TOTAL_CREDIT\" INTEGER," + // 17: totalCredit
                "\"TOTAL_SCORE\" INTEGER," + // 18: totalScore
                "\"TOTAL_DURATION\" INTEGER," + // 19: totalDuration
                "\"TOTAL_DISTANCE\" INTEGER," + // 20: totalDistance
                "\"TOTAL_CALORIE\" INTEGER," + // 21: totalCalorie
                "\"TOTAL_CARBON\" INTEGER," + // 22: totalCarbon
                "\"HAS_PROFILE_PIC\" INTEGER," + // 23: hasProfilePic
                "\"MOBILE_NUMBER_VERIFIED\" INTEGER," + // 24: mobileNumberVerified
                "\"IDENTITY_INFORMATION_ENTERED\" INTEGER," + // 25: identityInformationEntered
                "\"MEMBERSHIP_PAID\" INTEGER," + // 26: membershipPaid
                "\"EMAIL_VERIFIED\" INTEGER);"); // 27: emailVerified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true,
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_USER\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity into a prepared INSERT or UPDATE through greenDAO's Database abstraction,
     * using 1-based positions equal to ordinal plus one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, dbUser entity) {
        // The statement is reused across entities and null fields are skipped rather than bound.
        // Clearing first makes every skipped position NULL; without it, a null field would keep
        // the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves position 1 as NULL, so on insert SQLite assigns the next row id, which
        // updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(2, password);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }
 
        String userToken = entity.getUserToken();
        if (userToken != null) {
            stmt.bindString(4, userToken);
        }
 
        String bikeNumber = entity.getBikeNumber();
        if (bikeNumber != null) {
            stmt.bindString(5, bikeNumber);
        }
 
        String LastMac = entity.getLastMac();
        if (LastMac != null) {
            stmt.bindString(6, LastMac);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            // The Integer is unboxed and widened to long, because the statement offers only a long
            // binder for integer columns.
            stmt.bindLong(7, userId);
        }
 
        String mobileNumber = entity.getMobileNumber();
        if (mobileNumber != null) {
            stmt.bindString(8, mobileNumber);
        }
 
        String nationalCardState = entity.getNationalCardState();
        if (nationalCardState != null) {
            stmt.bindString(9, nationalCardState);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(10, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(11, lastName);
        }
 
        String nationalCode = entity.getNationalCode();
        if (nationalCode != null) {
            stmt.bindString(12, nationalCode);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(13, email);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(14, gender);
        }
 
        String birthDate = entity.getBirthDate();
        if (birthDate != null) {
            stmt.bindString(15, birthDate);
        }
 
        String dateRegister = entity.getDateRegister();
        if (dateRegister != null) {
            stmt.bindString(16, dateRegister);
        }
 
        Integer membershipFee = entity.getMembershipFee();
        if (membershipFee != null) {
            // Position 17 is MEMBERSHIP_FEE, ordinal 16; a null fee stays unbound and is stored as
            // NULL, not 0.
            stmt.bindLong(17, membershipFee);
        }
 
        Integer totalCredit = entity.getTotalCredit();
        if (totalCredit != null) {
            stmt.bindLong(18, totalCredit);
        }
 
        Integer totalScore = entity.getTotalScore();
        if (totalScore != null) {
            stmt.bindLong(19, totalScore);
        }
 
        Integer totalDuration = entity.getTotalDuration();
        if (totalDuration != null) {
            stmt.bindLong(20, totalDuration);
        }
 
        Integer totalDistance = entity.getTotalDistance();
        if (totalDistance != null) {
            stmt.bindLong(21, totalDistance);
        }
 
        Integer totalCalorie = entity.getTotalCalorie();
        if (totalCalorie != null) {
            stmt.bindLong(22, totalCalorie);
        }
 
        Integer totalCarbon = entity.getTotalCarbon();
        if (totalCarbon != null) {
            stmt.bindLong(23, totalCarbon);
        }
 
        Boolean hasProfilePic = entity.getHasProfilePic();
        if (hasProfilePic != null) {
            // Booleans become 1L for true and 0L for false; null stays unbound, so three states
            // survive a round trip: true, false and NULL.
            stmt.bindLong(24, hasProfilePic ? 1L: 0L);
        }
 
        Boolean mobileNumberVerified = entity.getMobileNumberVerified();
        if (mobileNumberVerified != null) {
            stmt.bindLong(25, mobileNumberVerified ? 1L: 0L);
        }
 
        Boolean identityInformationEntered = entity.getIdentityInformationEntered();
        if (identityInformationEntered != null) {
            stmt.bindLong(26, identityInformationEntered ? 1L: 0L);
        }
 
        Boolean membershipPaid = entity.getMembershipPaid();
        if (membershipPaid != null) {
            stmt.bindLong(27, membershipPaid ? 1L: 0L);
        }
 
        Boolean emailVerified = entity.getEmailVerified();
        if (emailVerified != null) {
            // Position 28 is the last placeholder, ordinal 27 plus one. Adding a column means
            // appending position 29 here and in the SQLiteStatement overload.
            stmt.bindLong(28, emailVerified ? 1L: 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. The two
     * bodies must stay identical in order and positions, or rows would be written differently
     * depending on which path AbstractDao takes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, dbUser entity) {
        // Clearing matters for the same reason as in the other overload: fields that are skipped
        // would otherwise inherit the last entity's bound values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound when it is null lets the INTEGER PRIMARY KEY column take a new
            // row id on insert.
            stmt.bindLong(1, id);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(2, password);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }
 
        String userToken = entity.getUserToken();
        if (userToken != null) {
            stmt.bindString(4, userToken);
        }
 
        String bikeNumber = entity.getBikeNumber();
        if (bikeNumber != null) {
            stmt.bindString(5, bikeNumber);
        }
 
        String LastMac = entity.getLastMac();
        if (LastMac != null) {
            stmt.bindString(6, LastMac);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(7, userId);
        }
 
        String mobileNumber = entity.getMobileNumber();
        if (mobileNumber != null) {
            stmt.bindString(8, mobileNumber);
        }
 
        String nationalCardState = entity.getNationalCardState();
        if (nationalCardState != null) {
            stmt.bindString(9, nationalCardState);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(10, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(11, lastName);
        }
 
        String nationalCode = entity.getNationalCode();
        if (nationalCode != null) {
            stmt.bindString(12, nationalCode);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(13, email);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(14, gender);
        }
 
        String birthDate = entity.getBirthDate();
        if (birthDate != null) {
            stmt.bindString(15, birthDate);
        }
 
        String dateRegister = entity.getDateRegister();
        if (dateRegister != null) {
            stmt.bindString(16, dateRegister);
        }
 
        Integer membershipFee = entity.getMembershipFee();
        if (membershipFee != null) {
            stmt.bindLong(17, membershipFee);
        }
 
        Integer totalCredit = entity.getTotalCredit();
        if (totalCredit != null) {
            stmt.bindLong(18, totalCredit);
        }
 
        Integer totalScore = entity.getTotalScore();
        if (totalScore != null) {
            stmt.bindLong(19, totalScore);
        }
 
        Integer totalDuration = entity.getTotalDuration();
        if (totalDuration != null) {
            stmt.bindLong(20, totalDuration);
        }
 
        Integer totalDistance = entity.getTotalDistance();
        if (totalDistance != null) {
            stmt.bindLong(21, totalDistance);
        }
 
        Integer totalCalorie = entity.getTotalCalorie();
        if (totalCalorie != null) {
            stmt.bindLong(22, totalCalorie);
        }
 
        Integer totalCarbon = entity.getTotalCarbon();
        if (totalCarbon != null) {
            stmt.bindLong(23, totalCarbon);
        }
 
        Boolean hasProfilePic = entity.getHasProfilePic();
        if (hasProfilePic != null) {
            stmt.bindLong(24, hasProfilePic ? 1L: 0L);
        }
 
        Boolean mobileNumberVerified = entity.getMobileNumberVerified();
        if (mobileNumberVerified != null) {
            stmt.bindLong(25, mobileNumberVerified ? 1L: 0L);
        }
 
        Boolean identityInformationEntered = entity.getIdentityInformationEntered();
        if (identityInformationEntered != null) {
            stmt.bindLong(26, identityInformationEntered ? 1L: 0L);
        }
 
        Boolean membershipPaid = entity.getMembershipPaid();
        if (membershipPaid != null) {
            stmt.bindLong(27, membershipPaid ? 1L: 0L);
        }
 
        Boolean emailVerified = entity.getEmailVerified();
        if (emailVerified != null) {
            // Final placeholder, 28; it must match the count of columns in createTable.
            stmt.bindLong(28, emailVerified ? 1L: 0L);
        }
    }

    /**
     * Called after an insert with the row id SQLite assigned or used. For example, inserting an
     * entity whose id is null into a table whose highest rowid is 4 gives rowId 5; the entity's id
     * becomes 5 and 5 is returned as its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(dbUser entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(dbUser entity) {
        // Returns null for a null entity instead of throwing; otherwise the result is the entity's
        // id, which may itself be null before insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(dbUser entity) {
        // Unlike getKey, this dereferences the entity directly, so callers must pass a non-null
        // entity; the result is false until an id has been set or assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing instances may be filled in place, which
        // the three-argument readEntity supports through the entity's setters.
        return true;
    }
    
    @Override
    public dbUser readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one cursor row, reading field n from column offset+n. With
        // offset 0, email comes from column 12; if the row's columns start at 3, email comes from
        // column 15. Each column is tested with isNull first, so SQL NULL becomes a null wrapper,
        // not 0 or false. Boolean columns are read with getShort and treated as true for any
        // nonzero value, so a stored 2 also reads as true. The arguments follow the constructor's
        // parameter order, which must match the ordinals.
        dbUser entity = new dbUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // password
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // state
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userToken
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bikeNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // LastMac
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // userId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mobileNumber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nationalCardState
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // firstName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lastName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // nationalCode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // email
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // gender
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // birthDate
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // dateRegister
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // membershipFee
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // totalCredit
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // totalScore
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // totalDuration
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // totalDistance
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // totalCalorie
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // totalCarbon
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // hasProfilePic
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // mobileNumberVerified
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // identityInformationEntered
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // membershipPaid
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0 // emailVerified
        );
        // The caller receives a new instance on every call; nothing here reuses or caches
        // entities.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, dbUser entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, including setting fields
        // to null where the column is NULL, so no value from the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPassword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBikeNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastMac(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // userId, like the other Integer fields, is read with getInt, which keeps it within int
        // range on the way out.
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMobileNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNationalCardState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFirstName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNationalCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEmail(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGender(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBirthDate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDateRegister(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMembershipFee(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setTotalCredit(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setTotalScore(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setTotalDuration(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setTotalDistance(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setTotalCalorie(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setTotalCarbon(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        // Same nonzero test as the constructor path: 0 gives false, any other stored number gives
        // true, NULL gives null.
        entity.setHasProfilePic(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setMobileNumberVerified(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setIdentityInformationEntered(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setMembershipPaid(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        // Last column, offset+27; it must match position 28 in bindValues and the last column in
        // createTable.
        entity.setEmailVerified(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset+0, so a key can be obtained without building the
        // whole entity; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
}
