/*
 * Holds one turnover entry: a value, its caption and a timestamp, all kept as strings. It is
 * filled either through the three-argument constructor or through the setters.
 */
package com.belremex.bdood.entity;

public class Turnover {

    private String value;
    private String caption;
    private String datetime;

    public Turnover() {
    }

    /**
     * Arguments go in the order value, caption, datetime. Because all three are strings, swapping
     * them still compiles.
     */
    public Turnover(String value, String caption, String datetime) {
        this.value = value;
        this.caption = caption;
        this.datetime = datetime;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getValue() {
        return value;
    }

    public String getCaption() {
        return caption;
    }

    public String getDatetime() {
        return datetime;
    }
}
