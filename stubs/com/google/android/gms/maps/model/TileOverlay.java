// Stand-in for Google Maps (Google Play services): a tile overlay that the map keeps and lists as a
// row naming its provider. No tiles are drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final List<Object> camadas;
    private final Runnable aoMudar;

    // Called by the stand-in GoogleMap: the overlay is in camadas, and aoMudar redraws the list.
    public TileOverlay(TileOverlayOptions options, List<Object> camadas, Runnable aoMudar) {
        tileProvider = options.tileProvider;
        this.camadas = camadas;
        this.aoMudar = aoMudar;
    }

    public void remove() {
        camadas.remove(this);
        aoMudar.run();
    }

    @Override
    public String toString() {
        return String.valueOf(tileProvider);
    }
}
