/*
 * Exposes one shared MAPIServiceHelper for the whole process, created on first use from the
 * application context. The getters all route through it, so every caller receives the same two
 * service instances.
 */
package com.lantenix.smartmeet.webservices;

import android.content.Context;

import com.lantenix.smartmeet.meetdoc.MeetDocApplication;

public class RetrofitApi {
    private static MAPIServiceHelper mapiServiceHelper;

    /**
     * Neither the context nor the token is used; both overloads return the same shared default
     * service.
     */
    public static MAPIHttpService getHttpService(Context ctx, String accessToken) {
        return getMAPIHttpService();
    }

    public static MAPIHttpService getHttpService(Context ctx) {
        return getMAPIHttpService();
    }

    public static MAPIHttpService getMAPIHttpService() {
        return getMAPIServiceHelper().getMAPIHttpService();
    }
    public static MAPIHttpService getMAPIHttpServiceToken() {
        return getMAPIServiceHelper().getMAPIHttpServiceToken();
    }

    public static MAPIServiceHelper getMAPIServiceHelper() {
        // Locking on the application class means concurrent first calls create only one helper.
        synchronized (MeetDocApplication.class) {
            if (mapiServiceHelper == null) {
                mapiServiceHelper = new MAPIServiceHelper(MeetDocApplication.getAppContext());
            }
        }
        return mapiServiceHelper;
    }
}
