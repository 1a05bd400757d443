/*
 * Plain holder for one DB_FORCE_UPDATE row: a nullable key, a nullable flag and a version string,
 * each with a getter and setter and no checks.
 */
package com.belremex.bdood.database;

/**
 * One answer of the version check, mapped to "DB_FORCE_UPDATE" by dbForceUpdateDao.
 */
public class dbForceUpdate {

    /**
     * Null until inserted. The DAO writes the new row id back after insert.
     */
    private Long id;
    /**
     * Boxed, so null is kept apart from false and stored as SQL NULL.
     */
    private Boolean needForceUpdate;
    private String theLastVersion;

    public dbForceUpdate() {
    }

    public dbForceUpdate(Long id, Boolean needForceUpdate, String theLastVersion) {
        this.id = id;
        this.needForceUpdate = needForceUpdate;
        this.theLastVersion = theLastVersion;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getNeedForceUpdate() {
        return needForceUpdate;
    }

    public void setNeedForceUpdate(Boolean needForceUpdate) {
        this.needForceUpdate = needForceUpdate;
    }

    public String getTheLastVersion() {
        return theLastVersion;
    }

    public void setTheLastVersion(String theLastVersion) {
        this.theLastVersion = theLastVersion;
    }

}
