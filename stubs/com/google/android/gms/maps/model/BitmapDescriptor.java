// Stand-in for Google Maps (Google Play services): a marker icon, kept and not drawn (a hue of the
// default pin, or a bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final float hue;
    final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }
}
