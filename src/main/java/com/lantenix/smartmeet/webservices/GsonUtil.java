/*
 * Builds one lenient Gson lazily on first request; synchronization keeps concurrent first calls
 * from creating two.
 */
package com.lantenix.smartmeet.webservices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One shared Gson for the Retrofit converters.
 */
public class GsonUtil {

    private static Gson gson;

    public static synchronized Gson getGsonInstance() {
        if (gson == null) {
            gson = new GsonBuilder().setLenient().create();
        }
        return gson;
    }
}
