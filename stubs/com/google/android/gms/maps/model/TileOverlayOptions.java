// Stand-in for Google Maps (Google Play services): what a new tile overlay is made of.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
