/*
 * Stand-in for a bike's BLE lock, a device that can't be had here. It lives in Robolectric's
 * Bluetooth shadows: while switched on it advertises to every LE scan, accepts GATT connections
 * (service 0000fff0-..., characteristic 0000fff6-... with notifications), and answers the lock
 * protocol the app speaks (LockProtocol): the two DES authentication phases, unlock and query,
 * each packet framed AA len type data CRC-16 CC. Its answers come as notifications, from its own
 * thread, as a real lock's do. It knows its bike number and MAC as the backend stand-in does.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BleLock {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final byte AUTH1 = 0, AUTH2 = 1, CMD = 2;
    static final byte UNLOCK = (byte) 0xB0, QUERY = (byte) 0xBA;
    static final byte OK = 0, FAILED = 1, AUTH_ERROR = 4;
    public static final int UNLOCKED = 0, LOCKED = 1;

    public final String bikeNo, mac;
    private final byte[] key;
    /** A jammed lock answers every command with FAILED. */
    public volatile boolean jammed;
    public volatile int state = LOCKED;
    /** Packets the lock received, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private byte[] phoneValue, lockRandom, rentTime;
    private boolean authenticated;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final SecureRandom random = new SecureRandom();
    private ScheduledExecutorService radio;

    public BleLock(String bikeNo, String mac) {
        this(bikeNo, mac, "CHANGEME");
    }

    /** A lock keyed with another fleet's DES key refuses this app's authentication. */
    public BleLock(String bikeNo, String mac, String key) {
        this.bikeNo = bikeNo;
        this.mac = mac;
        this.key = key.getBytes();
    }

    /** Powers the lock: the phone gets BLE, and the lock advertises and accepts connections. */
    public void switchOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        final BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        radio = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "lock " + bikeNo);
            t.setDaemon(true);
            return t;
        });
        radio.scheduleWithFixedDelay(() -> {
            try {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                    scan.onLeScan(device, -60, new byte[0]);
            } catch (RuntimeException e) {
                // the scan set changed while it was read: next time
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    public void switchOff() {
        radio.shutdownNow();
    }

    /** The rider pushes the latch shut. */
    public void close() {
        state = LOCKED;
    }

    private void later(Runnable r) {
        radio.schedule(r, 20, TimeUnit.MILLISECONDS);
    }

    /** A phone connects: the lock offers its service and stands between the phone's GATT and the app. */
    private void connected(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = shadow.getGattCallback();
        synchronized (this) {
            authenticated = false;
            phoneValue = null;
            incoming.reset();
        }
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // as on a phone, the event comes later, and not at all once the GATT is closed
                    later(() -> {
                        if (!shadow.isClosed())
                            app.onConnectionStateChange(g, status, newState);
                    });
                } else {
                    app.onConnectionStateChange(g, status, newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                final byte[] reply = receive(written);
                if (reply != null) {
                    later(() -> {
                        c.setValue(reply);
                        app.onCharacteristicChanged(g, c);
                    });
                }
            }
        });
        later(() -> shadow.notifyConnection(mac));
    }

    /** Collects written bytes until a whole packet is in, and answers it. */
    private synchronized byte[] receive(byte[] bytes) {
        incoming.write(bytes, 0, bytes.length);
        if (incoming.size() < 18)
            return null;
        byte[] packet = Arrays.copyOf(incoming.toByteArray(), 18);
        incoming.reset();
        return answer(packet);
    }

    /** The lock's answer to one 18-byte packet, or null for a packet it ignores. */
    public synchronized byte[] answer(byte[] p) {
        if (p.length != 18 || p[0] != (byte) 0xAA || p[1] != 16 || p[17] != (byte) 0xCC)
            return null;
        if (crc16(p, 1, 14) != (((p[15] & 0xFF) << 8) | (p[16] & 0xFF)))
            return null;
        received.add(p.clone());
        switch (p[2]) {
            case AUTH1: {
                byte[] enc = des(Arrays.copyOfRange(p, 3, 11));
                phoneValue = Arrays.copyOf(enc, 4);
                lockRandom = new byte[4];
                random.nextBytes(lockRandom);
                authenticated = false;
                return packet(AUTH1, concat(phoneValue, lockRandom));
            }
            case AUTH2: {
                authenticated = phoneValue != null
                        && Arrays.equals(Arrays.copyOf(des(concat(phoneValue, lockRandom)), 4), Arrays.copyOfRange(p, 3, 7));
                return packet(AUTH2, new byte[]{authenticated ? OK : AUTH_ERROR});
            }
            case CMD: {
                if (!authenticated)
                    return packet(CMD, new byte[]{AUTH_ERROR});
                if (jammed || !Arrays.equals(bcd(bikeNo, 5), Arrays.copyOfRange(p, 3, 8)))
                    return packet(CMD, new byte[]{FAILED});
                if (p[8] == UNLOCK) {
                    state = UNLOCKED;
                    rentTime = Arrays.copyOfRange(p, 9, 15);
                    return packet(CMD, new byte[]{OK});
                }
                if (p[8] == QUERY) {
                    byte[] time = rentTime != null ? rentTime : bcd(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()), 6);
                    return packet(CMD, concat(new byte[]{OK, (byte) state}, time));
                }
                return packet(CMD, new byte[]{FAILED});
            }
        }
        return null;
    }

    static byte[] packet(byte type, byte[] data) {
        byte[] p = new byte[18];
        p[0] = (byte) 0xAA;
        p[1] = 16;
        p[2] = type;
        System.arraycopy(data, 0, p, 3, data.length);
        int crc = crc16(p, 1, 14);
        p[15] = (byte) (crc >> 8);
        p[16] = (byte) crc;
        p[17] = (byte) 0xCC;
        return p;
    }

    /** CRC-16, reflected polynomial 0xA001, initial value 0xFFFF. */
    static int crc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    private byte[] des(byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decimal digits packed two to a byte, right-aligned in len bytes. */
    static byte[] bcd(String digits, int len) {
        byte[] out = new byte[len];
        for (int i = digits.length() - 1, pos = len - 1; i >= 0 && pos >= 0; i -= 2, pos--) {
            int low = Character.digit(digits.charAt(i), 16), high = i > 0 ? Character.digit(digits.charAt(i - 1), 16) : 0;
            out[pos] = (byte) ((high << 4) | low);
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
