package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Calendar tab of the host shell: the reservations and requests made on the host's listings
 * (api/gettrips with type "host"), on the Trips screen. A row opens ProceedToPay with "from" = TAG,
 * where the host accepts or declines a request.
 */
public class HostCalendar extends TripFragment {

    public static String TAG = "HostCalendar";

    {
        // The instance initializer runs at construction, before any TripFragment lifecycle
        // callback reads these fields. Type "host" selects the host's side of api/gettrips.
        trips = new ArrayList<>();
        type = "host";
        from = TAG;
        pageLimit = 100;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText(getString(R.string.bookcalendar));
        nullText.setText("No reservations on your listings yet.");
        // A host has nothing to explore from an empty calendar.
        startExplore.setVisibility(View.GONE);
    }
}
