/*
 * Stand-in for the lock vendor's com.feilai.utilities.DesUtil (not served by any registry):
 * DES-ECB over whole 8-byte blocks through com.feilai.des.Des.
 */
package com.feilai.utilities;

import com.feilai.des.Des;
import com.feilai.des.DesKey;

public class DesUtil {

    /** mode 'e' encrypts, 'd' decrypts; len is rounded up to whole blocks. Returns the bytes written. */
    public static int Encrypt(byte[] src, int srcOff, int len, byte[] dst, int dstOff, byte[] key, char mode) {
        Des des = new Des(new DesKey(key, false));
        int blocks = (len + 7) / 8;
        byte[] block = new byte[8];
        for (int i = 0; i < blocks; i++) {
            java.util.Arrays.fill(block, (byte) 0);
            System.arraycopy(src, srcOff + i * 8, block, 0, Math.min(8, len - i * 8));
            des.ecb_encrypt(block, 0, dst, dstOff + i * 8, mode == 'e');
        }
        return blocks * 8;
    }
}
