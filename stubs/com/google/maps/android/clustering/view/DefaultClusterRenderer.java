// Stand-in for Google Maps' cluster renderer (com.google.maps.android, on Google Play services).
// Only what CustomClusterRenderer extends: its constructor and the two hooks it overrides. Nothing
// in the app creates a renderer, so nothing is rendered.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected int getColor(int clusterSize) {
        return Color.BLUE;
    }
}
