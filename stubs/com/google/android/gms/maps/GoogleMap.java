// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap): no map tiles (Google Play services is absent);
// keeps the camera and the markers the app sets, shows each marker as its icon on the plain map view (placed by a
// Web-Mercator projection around the camera) and passes marker clicks to the OnMarkerClickListener.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    private static final float DEFAULT_ZOOM = 2f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<float[]> anchors = new ArrayList<>();
    private final List<ImageView> markerViews = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private FrameLayout mapView;
    private int nextMarkerId;

    GoogleMap() {
    }

    /** Called by SupportMapFragment with its view when created, null when destroyed. */
    void attachView(FrameLayout view) {
        mapView = view;
        markerViews.clear();
        if (view == null) {
            return;
        }
        for (Marker marker : markers) {
            markerViews.add(null);
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeMarkerViews();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = null;
        if (mapView != null) {
            view = newMarkerView();
        }
        Marker marker = new Marker("m" + nextMarkerId++, options, view);
        markers.add(marker);
        anchors.add(new float[]{options.getAnchorU(), options.getAnchorV()});
        if (mapView != null) {
            markerViews.add(view);
            bindMarkerView(view, marker);
            placeMarkerViews();
        }
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.zoom != null ? update.zoom : cameraPosition.zoom;
        LatLng target = update.target != null ? update.target : cameraPosition.target;
        cameraPosition = new CameraPosition(target, zoom);
        placeMarkerViews();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    private ImageView newMarkerView() {
        ImageView view = new ImageView(mapView.getContext());
        mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        return view;
    }

    private void bindMarkerView(ImageView view, final Marker marker) {
        view.setTag(marker);
        view.setContentDescription(marker.getId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClicked(marker);
            }
        });
    }

    private void onMarkerClicked(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        // Default behaviour: centre the camera on the marker.
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    private void placeMarkerViews() {
        if (mapView == null) {
            return;
        }
        float density = mapView.getResources().getDisplayMetrics().density;
        double worldSize = 256.0 * density * Math.pow(2.0, cameraPosition.zoom);
        double centerX = worldX(cameraPosition.target, worldSize);
        double centerY = worldY(cameraPosition.target, worldSize);
        for (int i = 0; i < markers.size(); i++) {
            ImageView view = markerViews.get(i);
            if (view == null || markers.get(i).getPosition() == null) {
                continue;
            }
            LatLng position = markers.get(i).getPosition();
            int width = view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicWidth();
            int height = view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicHeight();
            double x = mapView.getWidth() / 2.0 + worldX(position, worldSize) - centerX;
            double y = mapView.getHeight() / 2.0 + worldY(position, worldSize) - centerY;
            view.setTranslationX((float) (x - anchors.get(i)[0] * width));
            view.setTranslationY((float) (y - anchors.get(i)[1] * height));
        }
    }

    private static double worldX(LatLng latLng, double worldSize) {
        return (latLng.longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(LatLng latLng, double worldSize) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latLng.latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize;
    }
}
