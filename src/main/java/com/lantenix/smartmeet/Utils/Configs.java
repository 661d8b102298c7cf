package com.lantenix.smartmeet.Utils;

/**
 * Build and run configuration shared by the whole app.
 */
public class Configs {

    /** The device's Settings.Secure.ANDROID_ID, filled in when the application starts. */
    public static String ANDROID_ID = "";

    /**
     * The one base address of the backend; ends with a slash as Retrofit requires.
     * The system property "meetdoc.base.url" points it at another server (the test and start commands
     * set it to the local backend stand-in).
     */
    public static String CURRENT_BASE_URL = System.getProperty("meetdoc.base.url", "https://backend.example/");

    /**
     * Base address of Google's map web services (geocoding, place autocomplete, static maps); the
     * system property "meetdoc.maps.url" points it elsewhere (the test and start commands: the stand-in).
     */
    public static String GOOGLE_MAPS_URL = System.getProperty("meetdoc.maps.url", "https://maps.googleapis.com/");
}
