// Stand-in for Google Maps' heatmaps (com.google.maps.android): a heatmap's colours, checked and not
// drawn.
package com.google.maps.android.heatmaps;

public class Gradient {

    /**
     * Validates only; stores nothing.
     */
    public Gradient(int[] colors, float[] startPoints) {
        if (colors.length == 0 || colors.length != startPoints.length)
            throw new IllegalArgumentException("colors and startPoints need the same, non-zero length.");
        for (int i = 1; i < startPoints.length; i++)
            if (startPoints[i] <= startPoints[i - 1])
                throw new IllegalArgumentException("startPoints must ascend.");
    }
}
