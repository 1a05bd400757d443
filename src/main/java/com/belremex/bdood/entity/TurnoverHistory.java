/*
 * Holds one history entry's amount, type, state and time as public strings.
 */
package com.belremex.bdood.entity;

public class TurnoverHistory {
    public String amount;
    public String type;
    public String state;
    public String datetime;
}
