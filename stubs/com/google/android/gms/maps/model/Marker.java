// Stand-in for Google Maps (Google Play services): a marker that the map keeps and lists as a
// tappable row showing its title, snippet and bitmap icon. Nothing else is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object tag;
    private final List<Object> camadas;
    private final Runnable aoMudar;

    // Called by the stand-in GoogleMap: the marker is in camadas, and aoMudar redraws the list.
    public Marker(MarkerOptions options, List<Object> camadas, Runnable aoMudar) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        this.camadas = camadas;
        this.aoMudar = aoMudar;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        aoMudar.run();
    }

    // Called by the stand-in GoogleMap: the icon's bitmap, null for a default pin.
    public Bitmap getIconBitmap() {
        return icon != null ? icon.bitmap : null;
    }

    public void remove() {
        camadas.remove(this);
        aoMudar.run();
    }

    @Override
    public String toString() {
        return snippet != null ? title + " - " + snippet : String.valueOf(title);
    }
}
