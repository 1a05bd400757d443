package com.belremex.bdood;

import com.belremex.bdood.network.NetworkConfig;

import java.io.IOException;
import java.net.ServerSocket;

import backend.RentalBackend;

/**
 * Starts the rental backend stand-in on a loopback port and points the app's server settings
 * (NetworkConfig) at it. The port stays the same for the whole run, since WebService reads its
 * URLs once; each start brings a backend with fresh state.
 */
public class Backend {

    private static int port;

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
