/*
 * Customises how clustered Box items look on a Google map. Single items get the default pin tinted
 * green, and cluster bubbles get one fixed colour.
 */
package com.minenor.app.layout;

import android.content.Context;
import android.graphics.Color;

import com.minenor.app.classes.Box;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class CustomClusterRenderer extends DefaultClusterRenderer<Box> {

    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<Box> clusterManager) {
        super(context, map, clusterManager);

    }

    @Override
    protected void onBeforeClusterItemRendered(Box item, MarkerOptions markerOptions) {
        // Hue 120 on the default marker's colour wheel, the same for every item.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120));
    }

    @Override
    protected int getColor(int clusterSize) {
        // Ignores clusterSize, so every cluster is drawn in this colour.
        return Color.rgb(50, 205, 50);
    }
}
