// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker on the stand-in map, shown as an
// ImageView of its icon that GoogleMap places and whose click goes to the map's OnMarkerClickListener.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final ImageView view;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; view is the marker's ImageView on the map, or null. */
    public Marker(String id, MarkerOptions options, ImageView view) {
        this.id = id;
        this.position = options.getPosition();
        this.view = view;
        setIcon(options.getIcon());
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (view == null) {
            return;
        }
        if (icon != null && icon.getBitmap() != null) {
            view.setImageBitmap(icon.getBitmap());
        } else {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            int size = Math.round(16 * view.getResources().getDisplayMetrics().density);
            dot.setSize(size, size);
            view.setImageDrawable(dot);
        }
        view.requestLayout();
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + "}";
    }
}
