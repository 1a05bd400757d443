/*
 * Stand-in for the lock vendor's com.feilai.utilities.MyJSONObject (not served by any registry):
 * the JSON body WebService fills and sends.
 */
package com.feilai.utilities;

import org.json.JSONObject;

public class MyJSONObject extends JSONObject {
}
