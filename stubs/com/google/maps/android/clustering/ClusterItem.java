// Stand-in for Google Maps (com.google.maps.android clustering): an item that a cluster renderer can place.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
    String getTitle();
    String getSnippet();
}
