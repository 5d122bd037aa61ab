// Stand-in for Google Maps' heatmaps (com.google.maps.android): a heatmap that keeps its points and
// draws no tiles. The builder checks its input: no points is an error.
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatmapTileProvider implements TileProvider {
    private final List<LatLng> pontos;

    private HeatmapTileProvider(Builder builder) {
        pontos = builder.pontos;
    }

    @Override
    public String toString() {
        return "Mapa de calor: " + pontos.size() + (pontos.size() == 1 ? " ponto" : " pontos");
    }

    public static class Builder {
        private List<LatLng> pontos;

        public Builder data(Collection<LatLng> data) {
            if (data.isEmpty())
                throw new IllegalArgumentException("No input points.");
            pontos = new ArrayList<>(data);
            return this;
        }

        /**
         * Ignored here, unlike Maps, which draws with it.
         */
        public Builder gradient(Gradient gradient) {
            return this;
        }

        public HeatmapTileProvider build() {
            if (pontos == null)
                throw new IllegalStateException("No input points: call data before build.");
            return new HeatmapTileProvider(this);
        }
    }
}
