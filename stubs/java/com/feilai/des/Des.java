/*
 * Stand-in for the lock vendor's com.feilai.des.Des (not served by any registry):
 * single-block DES in ECB mode, handed on to javax.crypto. Only the members the app calls.
 */
package com.feilai.des;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des {

    private final DesKey key;

    public Des(DesKey key) {
        this.key = key;
    }

    /** Encrypts (or decrypts) the 8-byte block at in[inOff] into out[outOff]. */
    public void ecb_encrypt(byte[] in, int inOff, byte[] out, int outOff, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.key, 0, 8, "DES"));
            cipher.doFinal(in, inOff, 8, out, outOff);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
