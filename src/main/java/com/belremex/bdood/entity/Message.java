/*
 * Holds one message's date, subject, text and extra details as public strings.
 */
package com.belremex.bdood.entity;

public class Message {

    public String createdDate;
    public String subject;
    public String text;
    public String moreInfo;
}
