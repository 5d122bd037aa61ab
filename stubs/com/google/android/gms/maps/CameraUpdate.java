// Stand-in for Google Maps (Google Play services): where the camera is asked to look. Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public final class CameraUpdate {
    final LatLng alvo;
    final float zoom;

    CameraUpdate(LatLng alvo, float zoom) {
        this.alvo = alvo;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "Câmera: %.6f, %.6f (zoom %.0f)", alvo.latitude, alvo.longitude, zoom);
    }
}
