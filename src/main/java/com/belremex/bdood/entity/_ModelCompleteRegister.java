/*
 * Empty type; Gson maps any JSON object to it and drops every key.
 */
package com.belremex.bdood.entity;

public class _ModelCompleteRegister {
}
