// Stand-in for Google Maps' cluster renderer (com.google.maps.android, on Google Play services).
// Each item becomes one marker on the map (its position, title and snippet, then the subclass's
// onBeforeClusterItemRendered); no clusters are formed, so getColor is never asked.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final List<Marker> marcadores = new ArrayList<>();

    /**
     * Context and manager are unused here.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Fixed blue; the real renderer shades by cluster size.
     */
    protected int getColor(int clusterSize) {
        return Color.BLUE;
    }

    // Called by the stand-in ClusterManager: replaces the markers of the previous call.
    public void mostra(Collection<T> itens) {
        for (Marker marcador : marcadores)
            marcador.remove();
        marcadores.clear();
        for (T item : itens) {
            MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet());
            onBeforeClusterItemRendered(item, options);
            marcadores.add(map.addMarker(options));
        }
    }
}
