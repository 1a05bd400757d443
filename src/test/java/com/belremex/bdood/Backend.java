package com.belremex.bdood;

import static org.junit.Assert.assertTrue;

import com.belremex.bdood.activities.MainActivity;
import com.belremex.bdood.activities.fragments.BluetoothFragment;
import com.belremex.bdood.network.NetworkConfig;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.RentalBackend;

/**
 * Starts the rental backend stand-in on a loopback port and points the app's server settings
 * (NetworkConfig) at it. The port stays the same for the whole run, since WebService reads its
 * URLs once; each start brings a backend with fresh state. Test classes that extend it get a
 * fresh backend and a fresh app process for each test.
 */
public class Backend {

    private static int port;

    protected RentalBackend backend;

    /** Uncaught exceptions on the app's own threads: on a phone each one ends the app. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void freshBackendAndProcess() throws Exception {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        backend = start();
        // what a new process would hold: no rented bike, a new WebService without a token
        Field bikeNumber = MainActivity.class.getDeclaredField("bikeNumber");
        bikeNumber.setAccessible(true);
        bikeNumber.set(null, null);
        BluetoothFragment.bikeNo = null;
        Field instance = com.belremex.bdood.network.WebService.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue("crashed: " + crashes, crashes.isEmpty());
    }

    public static RentalBackend start() {
        try {
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
            }
            RentalBackend backend = new RentalBackend();
            backend.start(port);
            NetworkConfig.BASE_URL = backend.baseUrl() + "/app-service/";
            NetworkConfig.RENTAL_URL = backend.baseUrl() + "/rental-service";
            NetworkConfig.RENT_CODE_URL = backend.baseUrl() + "/ibikesrv/App";
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
