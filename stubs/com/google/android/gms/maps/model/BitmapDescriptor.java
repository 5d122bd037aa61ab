// Stand-in for Google Maps (Google Play services): a marker icon, a bitmap, or none for a default
// pin of any hue (pins are not drawn).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
