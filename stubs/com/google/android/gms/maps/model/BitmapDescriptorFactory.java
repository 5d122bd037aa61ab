// Stand-in for Google Maps (Google Play services): makes marker icons.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Hue is ignored here.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
