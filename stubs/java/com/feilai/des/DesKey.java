/*
 * Stand-in for the lock vendor's com.feilai.des.DesKey (not served by any registry):
 * holds an 8-byte DES key for Des. Only the members the app calls.
 */
package com.feilai.des;

public class DesKey {

    final byte[] key;

    public DesKey(byte[] key, boolean parity) {
        this.key = key;
    }
}
