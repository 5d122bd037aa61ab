/*
 * Map item parsed from the server that the Maps clustering utility can place and group.
 * getPosition turns the stored latitude and longitude into a LatLng, and the description serves as
 * both the marker's title and its snippet.
 */
package com.minenor.app.classes;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A free parking space (server's <boxes>) with its position on the map.
 */
public class Box implements ClusterItem {

    private String descricao;
    private double latitude;
    private double longitude;

    public String getDescricao() {
        return descricao;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on every call, because the object holds only the raw coordinates.
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        return descricao;
    }

    @Override
    public String getSnippet() {
        return descricao;
    }
}
