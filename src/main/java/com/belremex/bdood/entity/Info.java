package com.belremex.bdood.entity;

/**
 * The user's summary as the demo data in R.string.info holds it.
 */
public class Info {

    public String firstName;
    public String lastName;
    public String mobileNumber;
    public String credit;
    public String score;
}
