package dialogs.Utils

import android.content.Context

object Utils {

    /**
     * perc percent of the screen's width ('x') or height ('y'), in pixels.
     */
    @JvmStatic
    fun getPerc2PxAXIS(context: Context, perc: Float, axis: Char): Float {
        val metrics = context.resources.displayMetrics
        val size = if (axis == 'y') metrics.heightPixels else metrics.widthPixels
        // perc runs from 0 to 100, not 0 to 1. 50 on a 1080 px width gives 540.
        return size * perc / 100f
    }
}
