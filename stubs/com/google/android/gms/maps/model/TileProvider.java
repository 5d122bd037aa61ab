// Stand-in for Google Maps (Google Play services): what a tile overlay is made from. The stand-in
// draws no tiles; the map lists the provider by its toString().
package com.google.android.gms.maps.model;

/**
 * Has no getTile, unlike the Maps interface.
 */
public interface TileProvider {
}
