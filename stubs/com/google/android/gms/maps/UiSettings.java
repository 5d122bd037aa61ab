// Stand-in for Google Maps (Google Play services): the map's UI settings; nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
