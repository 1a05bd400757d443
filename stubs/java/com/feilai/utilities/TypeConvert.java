/*
 * Stand-in for the lock vendor's com.feilai.utilities.TypeConvert (not served by any registry):
 * hex text to packed bytes and back.
 */
package com.feilai.utilities;

public class TypeConvert {

    /** Packs hex digits two to a byte from buf[offset]; an odd count gets a leading 0. */
    public static void string_to_hex(String hex, byte[] buf, int offset) {
        if (hex == null)
            return;
        if (hex.length() % 2 != 0)
            hex = "0" + hex;
        for (int i = 0; i < hex.length() / 2; i++) {
            buf[offset + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
    }

    /** len bytes from data[offset] as upper-case hex digits. */
    public static String hex_to_string(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
