/*
 * Persists a user's id, phone, password and state through Sugar ORM.
 */
package com.belremex.bdood.entity;

import com.orm.SugarRecord;

public class User extends SugarRecord<User> {

    public Long uid;
    public String phoneNum;
    public String password;
    public String state;
}
