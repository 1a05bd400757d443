package com.belremex.bdood.network;

public class NetworkConfig {
    public static String BASE_URL = "http://backend.example/app-service/";

}
