/*
 * Drives LockProtocol against a BleLock one packet at a time. Each test gives every packet the
 * protocol emits to the lock and feeds the lock's reply back. A recording OnLockResult collects
 * the packets sent, the failure codes, the unlock count and the query result. The tests check the
 * two authentication phases, the packed unlock command and the query result. They also cover
 * damaged and fragmented replies, and the codes for a wrong key or a refused command.
 */
package com.belremex.bdood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belremex.bdood.lock.LockProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.BleLock;

/** LockProtocol against the lock stand-in, packet by packet. */
@RunWith(RobolectricTestRunner.class)
public class LockProtocolTest {

    /** What the protocol reported to the phone. */
    static class Phone extends LockProtocol.OnLockResult {
        /**
         * Copies of every packet the protocol handed out, in order. run walks this list while it
         * is still growing.
         */
        final List<byte[]> sent = new ArrayList<>();
        /**
         * Error codes from onFailed, in arrival order. Empty means no failure was reported.
         */
        final List<Byte> failures = new ArrayList<>();
        /**
         * -1 marks that onQueryResult was never called.
         */
        int unlocked, queryState = -1;
        String queryTime;

        @Override
        public int onFailed(byte errno) {
            failures.add(errno);
            return 0;
        }

        @Override
        public int onSendPackage(byte[] data) {
            // Cloned, so later writes into the passed array cannot change what was recorded.
            sent.add(data.clone());
            return 0;
        }

        @Override
        public int onQueryResult(int state, String rentTime) {
            queryState = state;
            queryTime = rentTime;
            return 0;
        }

        @Override
        public int onUnLockSuccess() {
            unlocked++;
            return 0;
        }
    }

    /**
     * The loop bound is re-read on each pass, so each packet the protocol sends in answer to a
     * reply is answered in turn. The exchange ends when the lock returns null or the protocol
     * stops sending. The listener is set before sendFirstPackage so that the first packet is
     * recorded too.
     */
    static Phone run(LockProtocol protocol, BleLock lock) {
        Phone phone = new Phone();
        protocol.setOnLockResult(phone);
        protocol.sendFirstPackage();
        for (int i = 0; i < phone.sent.size(); i++) {
            byte[] reply = lock.answer(phone.sent.get(i));
            if (reply != null)
                protocol.processRecvData(reply);
        }
        return phone;
    }

    static LockProtocol unlock(String bikeNo) {
        LockProtocol protocol = new LockProtocol(1000, bikeNo);
        protocol.setCommand(LockProtocol.ACTION_SCAN);
        // Twelve digits, year first without the century: 26 12 17 10 30 05. The query later reads
        // it back with 20 in front.
        protocol.setRentTime2000("261217103005");
        return protocol;
    }

    @Test
    public void authenticatesInTwoPhasesThenUnlocksAndQueryReportsStateAndRentTime() {
        BleLock lock = new BleLock("100000003", "C8:FD:19:10:00:03");
        Phone phone = run(unlock("100000003"), lock);
        // Three packets: two authentication phases, then the unlock command.
        assertEquals(3, phone.sent.size());
        assertEquals(1, phone.unlocked);
        assertTrue(phone.failures.isEmpty());
        assertEquals(BleLock.UNLOCKED, lock.state);
        // the unlock command carries the bike number and the rent time, packed
        byte[] command = lock.received.get(2);
        // Bytes 3 to 14 hold the nine-digit bike number as BCD, padded with a leading zero nibble
        // (100000003 gives 01 00 00 00 03). Then come 0xB0 and the twelve rent-time digits as six
        // BCD bytes.
        assertArrayEquals(new byte[]{0x01, 0x00, 0x00, 0x00, 0x03, (byte) 0xB0, 0x26, 0x12, 0x17, 0x10, 0x30, 0x05},
                java.util.Arrays.copyOfRange(command, 3, 15));

        // A fresh protocol with no rent time, run against the same lock object, which still holds
        // the UNLOCKED state and the rent time it was sent.
        LockProtocol query = new LockProtocol(1000, "100000003");
        query.setCommand(LockProtocol.ACTION_QUERY);
        Phone asked = run(query, lock);
        assertEquals(LockProtocol.STATE_UNLOCKED, asked.queryState);
        assertEquals("20261217103005", asked.queryTime);
        // A query does not count as an unlock.
        assertEquals(0, asked.unlocked);
    }

    @Test
    public void aReplyWithABadCrcIsIgnoredAndNoiseOrStrayBytesBeforeOneAreDropped() {
        BleLock lock = new BleLock("100000003", "C8:FD:19:10:00:03");
        LockProtocol protocol = unlock("100000003");
        Phone phone = new Phone();
        protocol.setOnLockResult(phone);
        protocol.sendFirstPackage();
        byte[] reply = lock.answer(phone.sent.get(0));
        // Flipping one bit of the reply must leave the protocol silent: no packet in answer and no
        // failure reported.
        reply[5] ^= 0x40;
        protocol.processRecvData(reply);
        assertEquals(1, phone.sent.size());
        assertTrue(phone.failures.isEmpty());

        // Restores the byte, so the same reply is valid again.
        reply[5] ^= 0x40;
        // Two all-zero frames come first and must not advance the protocol.
        protocol.processRecvData(new byte[20]);
        protocol.processRecvData(new byte[20]);
        // The valid reply, shifted by two stray leading bytes and split into two chunks at offset
        // 10. The protocol has to skip the strays and join the chunks before answering, which
        // makes sent grow to 2.
        byte[] stray = new byte[reply.length + 2];
        System.arraycopy(reply, 0, stray, 2, reply.length);
        protocol.processRecvData(java.util.Arrays.copyOfRange(stray, 0, 10));
        protocol.processRecvData(java.util.Arrays.copyOfRange(stray, 10, stray.length));
        assertEquals(2, phone.sent.size());
        assertTrue(phone.failures.isEmpty());
    }

    @Test
    public void aLockWithAnotherKeyFailsTheFirstAuthPhase() {
        Phone phone = run(unlock("100000003"), new BleLock("100000003", "C8:FD:19:10:00:03", "OTHERKEY"));
        assertEquals(1, phone.sent.size());
        assertEquals(1, phone.failures.size());
        // The first phase fails with code 4 and no second packet is sent.
        assertEquals(4, (int) phone.failures.get(0));
    }

    @Test
    public void aRefusedCommandIsReportedWithTheLocksCode() {
        BleLock jammed = new BleLock("100000003", "C8:FD:19:10:00:03");
        // A jammed lock passes authentication but refuses the unlock command.
        jammed.jammed = true;
        Phone phone = run(unlock("100000003"), jammed);
        assertEquals(0, phone.unlocked);
        // The refusal surfaces as code 1, and the lock stays LOCKED.
        assertEquals(1, (int) phone.failures.get(0));
        assertEquals(BleLock.LOCKED, jammed.state);
        // another bike's number is refused too
        Phone wrongBike = run(unlock("100000004"), new BleLock("100000003", "C8:FD:19:10:00:03"));
        assertEquals(1, (int) wrongBike.failures.get(0));
    }
}
