// Stand-in for Google Maps' marker clustering (com.google.maps.android, on Google Play services).
// It keeps the items added and has its renderer put them on the map; it groups none of them.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> {
    private final List<T> itens = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItems(Collection<T> items) {
        itens.addAll(items);
    }

    /**
     * Renders synchronously; the real manager clusters in a background task.
     */
    public void cluster() {
        renderer.mostra(itens);
    }
}
