package com.belremex.bdood.network;

public class NetworkConfig {
    public static String BASE_URL = "http://backend.example/app-service/";
    // WebService's own servers: the rental service, and the one getRentCode asks.
    public static String RENTAL_URL = "http://bikeshare.example/rental-service";
    public static String RENT_CODE_URL = "http://203.0.113.12:8080/ibikesrv/App";

}
