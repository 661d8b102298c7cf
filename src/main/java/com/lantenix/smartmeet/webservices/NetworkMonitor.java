/*
 * Reports whether any network connection is up by scanning every network the connectivity service
 * reports and returning on the first match. Failures of any kind are treated as no network.
 */
package com.lantenix.smartmeet.webservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {

        public static boolean isNetworkAvailable(Context ctx) {
            return checkNetworkConnectivity(ctx);
        }

        public static boolean checkNetworkConnectivity(Context cntx) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo netInfo : networkInfo) {
                    // Any one connected network of another type is enough to return true.
                    if (netInfo.isConnected() && netInfo.getType() != 2 /* ConnectivityManager.TYPE_MMS */) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
}
