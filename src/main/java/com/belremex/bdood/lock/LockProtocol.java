/*
 * Runs a three-step exchange with a lock over fixed 18-byte frames. First, sendFirstPackage sends
 * a random value and the user ID. The lock's first reply is then checked against the DES-encrypted
 * form of that data, and once its second reply reports success the command frame for the bike is
 * sent. Incoming bytes go to processRecvData, which buffers them; handlePDU and processPdu then
 * find one frame, check its length and CRC, and dispatch on its type byte. Outgoing frames are
 * built in one shared array by createPackage and handed to OnLockResult.onSendPackage, while
 * results go to the other callbacks. setOnLockResult must be called before sendFirstPackage, and
 * setCommand and setRentTime2000 before the second reply arrives, because the command frame reads
 * them at that point.
 */
package com.belremex.bdood.lock;

import com.feilai.des.Des;
import com.feilai.des.DesKey;
import com.feilai.utilities.DesUtil;
import com.feilai.utilities.SystemUtil;
import com.feilai.utilities.TypeConvert;

import java.nio.ByteBuffer;
import java.util.Random;

public class LockProtocol {

    private int mUserID;
    private String mBikeNo;
    /**
     * First four bytes of the DES-encrypted first-phase block, kept so the lock's first reply can
     * be compared with it.
     */
    private int mPhoneValue;
    /**
     * Digits written into the command frame after the command byte; only read when the command is
     * ACTION_SCAN.
     */
    private String mRentTime2000;

    public static final int BIKENO_MAX_LEN = 9;
    /**
     * Offsets inside the 12-byte command payload: the command byte sits at index BIKE_LEN and the
     * rent time follows it, while TIME_LEN bytes of timestamp are read from query replies.
     */
    private static final int BIKE_LEN = 5;
    private static final int TIME_LEN = 6;

    private final byte TYPE_AUTH1 = 0;
    private final byte TYPE_AUTH2 = 1;
    private final byte TYPE_CMD = 2;

    private final byte PACKAGE_START = (byte) 0xAA;
    private final byte PACKAGE_END = (byte) 0xCC;
    /**
     * Frame layout within MAX_LEN: start at 0, length at 1, type at 2, PACKAGE_LEN payload bytes
     * at 3 to 14, CRC at 15 and 16 (PACKAGE_LEN + 3), and end marker at 17 (PACKAGE_LEN + 5).
     */
    private final int PACKAGE_LEN = 12;
    private final int MAX_LEN = 18;//start + len + type + data + crc + end
    /**
     * Shared output frame: every createPackage call overwrites it and returns this same array, so
     * a receiver of onSendPackage must use or copy the bytes before the next frame is built.
     */
    private byte[] mData = new byte[MAX_LEN];

    public static final byte ACTION_SCAN      = (byte) 0xB0;
    public static final byte ACTION_QUERY     = (byte) 0xBA;

    private static final byte RESULT_SUCCESS   = 0;
    private static final byte RESULT_FAILED    = 1;
    private static final byte RESULT_TIMEOUT   = 2;
    private static final byte RESULT_STATEERR  = 3;
    private static final byte RESULT_AUTHERR   = 4;

    public static final int STATE_UNLOCKED      = 0;
    public static final int STATE_LOCKED        = 1;

    private byte mCommand = ACTION_SCAN;
    private String DES_KEY = "CHANGEME";

    /**
     * Callbacks for sending frames and reporting results; every int they return is discarded by
     * this class.
     */
    public static abstract class OnLockResult {
        public abstract int onFailed(byte errno);
        public abstract int onSendPackage(byte[] data);
        public abstract int onQueryResult(int state, String rentTime);
        public abstract int onUnLockSuccess();
    }

    private OnLockResult mOnLockResult = null;

    /**
     * Chosen once per instance, so repeated sendFirstPackage calls on one object send the same
     * value.
     */
    private int mPhoneRandom = (new Random()).nextInt();

    /**
     * Holds received bytes between processRecvData calls; its 40 bytes must fit the leftover bytes
     * plus each new chunk, or put throws BufferOverflowException.
     */
    private ByteBuffer mByteBuffer;

    public LockProtocol(int userID, String bikeNo) {
        mUserID = userID;
        mBikeNo = bikeNo;

        mByteBuffer = ByteBuffer.allocate(40);
    }

    public void setOnLockResult(OnLockResult onLockResult) {
        mOnLockResult = onLockResult;
    }

    public void setCommand(byte command) {
        mCommand = command;
    }

    public void setRentTime2000(String rentTime2000) {
        mRentTime2000 = rentTime2000;
    }

    /**
     * Only the 8 plain bytes (random value then user ID, both big-endian) are sent. Their DES
     * encryption with DES_KEY is computed locally, and its first 4 bytes are kept as mPhoneValue
     * for processAuth1.
     */
    private byte[] getAuthPhaseOneData() {
        byte[] auth = new byte[8];

        intTobyteArray(mPhoneRandom, auth, 0);
        intTobyteArray(mUserID, auth, 4);

        byte[] enc = new byte[8];
        DesUtil.Encrypt(auth, 0, 8, enc, 0, DES_KEY.getBytes(), 'e');

        mPhoneValue = byteArrayToInt(enc, 0);

        SystemUtil.debug("Save PhoneValue 0x" + Integer.toHexString(mPhoneValue));

        return createPackage(TYPE_AUTH1, auth, 8);
    }

    /**
     * Encrypts the 8 bytes the lock returned in its first reply and frames only the first 4 bytes
     * of the result as the second-phase payload.
     */
    private byte[] getAuthPhaseTwoData(byte[] serval) {
        byte[] enc = new byte[8];
        DesUtil.Encrypt(serval, 0, 8, enc, 0, DES_KEY.getBytes(), 'e');
        return createPackage(TYPE_AUTH2, enc, 4);
    }

    /**
     * Payload layout: bike number converted from text at index 0, command byte at index 5, and for
     * ACTION_SCAN the rent time from index 6; unused bytes stay zero.
     */
    private byte[] getCommandData() {
        byte[] cmd = new byte[PACKAGE_LEN];
        if (mBikeNo != null) {
            TypeConvert.string_to_hex(mBikeNo, cmd, 0);
        }
        cmd[BIKE_LEN] = mCommand;

        if (mCommand == ACTION_SCAN) {
            TypeConvert.string_to_hex(mRentTime2000, cmd, BIKE_LEN + 1);
        }

        return createPackage(TYPE_CMD, cmd, cmd.length);
    }

    /**
     * Every caller passes at most 12 bytes, so pkglen is MAX_LEN - 2 = 16, the count of bytes from
     * the length byte through the CRC.
     */
    private byte[] createPackage(byte type, byte[] data, int len) {
        byte pkglen = (byte) (len > MAX_LEN ? len : MAX_LEN - 2);
        mData[0] = PACKAGE_START;
        mData[1] = pkglen;
        mData[2] = type;
        System.arraycopy(data, 0, mData, 3, len);

        // Zeroing the rest keeps a shorter payload, such as the 4-byte second phase, from carrying
        // bytes of the previous frame.
        int i = len + 3;
        for (; i < MAX_LEN; i++) {
            mData[i] = 0;
        }

        // The CRC covers the 14 bytes at indices 1 to 14 (length, type and payload) and is stored
        // big-endian at 15 and 16; processPdu repeats the same computation on receive.
        int crc16 = CRC_16(mData, 1, pkglen - 2);
        shortTobyteArray((short) crc16, mData, PACKAGE_LEN + 3);
        mData[PACKAGE_LEN + 5] = PACKAGE_END;

        return mData;
    }

    /**
     * Without a callback nothing is built or sent, and 0 is still returned.
     */
    public int sendFirstPackage() {
        if (mOnLockResult != null) {
            byte[] firstPkg = getAuthPhaseOneData();
            mOnLockResult.onSendPackage(firstPkg);
        }

        return 0;
    }

    /**
     * After put, flip limits the buffer to the bytes held. A frame needs at least MAX_LEN (18) of
     * them; with fewer, all bytes are kept for the next call.
     */
    public int processRecvData(byte[] data) {

        SystemUtil.debug("processRecvData " + data.length);
        mByteBuffer.put(data);
        mByteBuffer.mark();
        mByteBuffer.flip();//ready prepare read
        if (mByteBuffer.remaining() > MAX_LEN-1) {
            int pduLen = handlePDU(mByteBuffer.array(), mByteBuffer.remaining());
            // Skipping the consumed bytes lets compact move only the unread tail to the front,
            // ready for the next put.
            mByteBuffer.position(pduLen);//adjust next write buffer position
            mByteBuffer.compact();//ready for next write
        } else {
            mByteBuffer.position(0);//ready for next write, same as compact
            mByteBuffer.compact();//ready for next write
        }

        return 0;
    }

    /**
     * Returns how many bytes can be dropped: the bytes before the first 0xAA, plus the whole frame
     * if 18 bytes are available from there. With len 20 and the start at index 2, bytes 2 to 19
     * are processed and 20 is returned; with the start at index 5, only 5 is returned and the
     * partial frame waits.
     */
    public int handlePDU(byte[] data, int len) {
        SystemUtil.debug("handlePDU");

        boolean hasPdu = false;
        int i = 0, pos = len;// without a start byte every byte is dropped
        for (i = 0; i < len; i++) {
            if (data[i] == PACKAGE_START) {
                pos = i;
                hasPdu = true;
                break;
            }
        }

        if (hasPdu == true && pos + MAX_LEN <= len) {
            processPdu(data, pos, PACKAGE_LEN + 5);
            // The frame counts as consumed even when processPdu rejects its length or CRC.
            pos += PACKAGE_LEN + 6;
        }
        SystemUtil.debug("handlePDU process " + pos + " bytes");
        return pos;
    }

    /**
     * Checks that the length byte equals len - 1 (16 for the 17 bytes from length to end), then
     * recomputes the CRC over the 14 bytes from the length byte and compares it with the value
     * stored after them. A frame of unknown type passes both checks and is ignored.
     */
    private int processPdu(byte[] data, int offset, int len) {
        SystemUtil.debug("processPdu");
        int pos = offset;
        int pdulen = data[++pos];

        if (pdulen != (len - 1)) {
            SystemUtil.debug("the length is not correct");
            return -1;
        }

        int crc16 = CRC_16(data, pos, pdulen - 2);
        // The stored CRC is read as a signed short, so the computed int is cast too; bytes 0xAB
        // 0xCD give -21555 on both sides.
        short crc = byteArrayToShort(data, pos + pdulen - 2);
        if ((short) crc16 != crc) {
            SystemUtil.debug("CRC Check Error 0x" + Integer.toHexString(crc16) + "/0x" + Integer.toHexString(crc));
            return -1;
        }

        switch (data[offset + 2]) {
        case TYPE_AUTH1:
            processAuth1(data, offset + 3);
            break;

        case TYPE_AUTH2:
            processAuth2(data, offset + 3);
            break;

        case TYPE_CMD:
            processCommand(data, offset + 3);
            break;
        }

        return 0;
    }

    /**
     * The lock must echo the value computed in getAuthPhaseOneData in its first 4 bytes; all 8
     * returned bytes then feed the second phase.
     */
    private int processAuth1(byte[] data, int offset) {
        SystemUtil.debug("process Auth One response");
        int phoneValue = byteArrayToInt(data, offset);

        if (phoneValue == mPhoneValue) {
            if (mOnLockResult != null) {
                byte[] tmp = new byte[8];
                System.arraycopy(data, offset, tmp, 0, 8);
                byte[] serval =  getAuthPhaseTwoData(tmp);
                mOnLockResult.onSendPackage(serval);
            }
        } else {
            SystemUtil.debug("process Auth One response failed 0x" + Integer.toHexString(phoneValue) + "/0x" + Integer.toHexString(mPhoneValue));
            if (mOnLockResult != null) {
                mOnLockResult.onFailed(RESULT_AUTHERR);
            }
        }
        return 0;
    }

    /**
     * A first payload byte of RESULT_SUCCESS ends authentication, and the command frame is sent at
     * once using whatever mCommand and mRentTime2000 hold at that moment.
     */
    public int processAuth2(byte[] data, int offset) {
        SystemUtil.debug("process Auth Two response");
        if (data[offset] == RESULT_SUCCESS) {
            SystemUtil.debug("process Auth Two response success");
            if (mOnLockResult != null) {
                byte[] cmdData = getCommandData();
                String action = "B0/B1 Car Rental B3/B4 Temporary Open/Closed";
                SystemUtil.debug("send command data " + Integer.toHexString(mCommand) + "(" + action + ")");
                SystemUtil.debug("data: " + bytesToString(cmdData, 0));
                mOnLockResult.onSendPackage(cmdData);
            }
        } else {
            SystemUtil.debug("process Auth Two response failed " + data[offset]);
            if (mOnLockResult != null) {
                mOnLockResult.onFailed(RESULT_AUTHERR);
            }
        }

        return 0;
    }

    /**
     * Hex dump from offset to the end of the array, not just the frame, with each byte preceded by
     * a space.
     */
    String bytesToString(byte[] data, int offset) {
        String str = "";

        for (int i=offset; i<data.length; i++) {
            str += " " + TypeConvert.hex_to_string(data, i, 1);
        }

        return str;
    }

    /**
     * On failure, returns -1 and passes the lock's own result byte to onFailed; returns -2 when a
     * success arrives with no callback, and 0 otherwise. A query reply carries the lock state at
     * offset + 1 and six timestamp bytes, reported with a leading 20. Success for any other
     * command calls no callback.
     */
    private int processCommand(byte[] data, int offset) {
        int ret = 0;
        int pos = offset;
        byte result = data[pos];
        SystemUtil.debug("process Command response " + result + ", " + mCommand + ", " + bytesToString(data, offset));
        if (result == RESULT_SUCCESS) {
            if (mOnLockResult != null) {
                switch (mCommand) {
                    case ACTION_SCAN: mOnLockResult.onUnLockSuccess(); break;
                    case ACTION_QUERY:{
                        byte lockst = (data[pos + 1]);
                        String timestamp = TypeConvert.hex_to_string(data, pos + 2, TIME_LEN);
                        mOnLockResult.onQueryResult(lockst, "20" + timestamp);
                    }break;
                }
            } else {
                return -2;
            }
        } else {
            ret = -1;
            if (mOnLockResult != null) {
                mOnLockResult.onFailed(result);
            }
        }
        return ret;
    }

    // CRC-16 with reflected polynomial 0xA001, initial value 0xFFFF
    private int CRC_16(byte[] data, int offset, int len) {
        // A length of zero or less yields 0. Otherwise len is lowered by one, so the loop breaks
        // after the byte at offset + len - 1, having processed exactly len bytes.
        int crc = 0xFFFF;
        int i, j;
        if (len <= 0) {
            crc = 0;
        } else {
            len--;
            for (i = 0; ; i++) {
                crc = crc ^ (data[offset +i] & 0xFF);
                for (j = 0; j <= 7; j++) {
                    if ((crc & 0x0001) != 0) {
                        crc = (crc>>1) ^ 0xA001;
                    } else {
                        crc = crc>>1;
                    }
                }

                if (i == len) {
                    break;
                }
            }
        }

        return crc;
    }

    private int Encrypt(byte[] src, int offset, int len, byte[] key, char mode) {
        int bLen = 0;
        int encLen = 0;

        DesKey deckey = new DesKey(key, false);
        Des des = new Des(deckey);

        byte[] keyblock = new byte[len];
        System.arraycopy(src, 0, keyblock, 0, len);

        switch (mode) {
        case 'e':
            bLen = (len + 7) / 8;
            encLen = bLen * 8;
            break;

        case 'd':
            if ((len % 8) != 0) {
                return -1;
            }
            bLen = len / 8;
            break;

        default:
            return -1;
        }

        switch (mode) {
        case 'e':
            for (int i = 0; i<bLen; i++) {
                des.ecb_encrypt(keyblock, (i << 3), src, offset + (i << 3), true);
            }
            break;

        case 'd':
            for (int i = 0; i<bLen; i++) {
                des.ecb_encrypt(keyblock, (i << 3), src, offset + (i << 3), false);
            }
            for (int i=0; i<8; i++) {
                if (src[(bLen << 3) - 1 - i] != 0x00) {
                    encLen = ((bLen - 1) << 3) + 8 - i;
                    break;
                } else {
                    encLen = (bLen - 1) << 3;
                }
            }
            break;
        }

        return encLen;
    }

    /**
     * Big-endian helpers: intTobyteArray writes 0x12345678 as 12 34 56 78, and byteArrayToInt
     * reads those bytes back as the same value; the short pair works the same way on two bytes.
     */
    public static void shortTobyteArray(short s, byte[] buf, int offset) {
        for (int i = 0; i < 2; i++) {
            int offset2 = (2 - 1 - i) * 8;
            buf[offset + i] = (byte) ((s >> offset2) & 0xff);
        }
    }

    public static short byteArrayToShort(byte b[], int offset) {
        short s = 0;
        for (int i = 0; i < 2; i++) {
            s |= (b[offset + i] & 0xff) << ((2 - 1 - i) * 8);
        }
        return s;
    }

    public static void intTobyteArray(int s, byte[] buf, int offset) {
        for (int i = 0; i < 4; i++) {
            int offset2 = (4 - 1 - i) * 8;
            buf[offset + i] = (byte) ((s >> offset2) & 0xff);
        }
    }

    public static int byteArrayToInt(byte b[], int offset) {
        int s = 0;

        for (int i = 0; i < 4; i++) {
            s |= (b[offset + i] & 0xff) << ((4 - 1 - i) * 8);
        }
        return s;
    }
}
