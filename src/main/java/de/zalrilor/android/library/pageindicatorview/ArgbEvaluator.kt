/*
 * Blends two colours packed as ARGB integers, moving each 8-bit channel by the same fraction from
 * start toward end. When a delegate is set, evaluate hands the work to the platform ArgbEvaluator
 * and skips its own arithmetic. The newInstance property is the only public way to build one, and
 * it always attaches a platform delegate.
 */
package de.zalrilor.android.library.pageindicatorview

import android.animation.TypeEvaluator

class ArgbEvaluator : TypeEvaluator<Any> {

    private var mDelegate: android.animation.ArgbEvaluator? = null

    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        if (mDelegate != null) {
            return mDelegate!!.evaluate(fraction, startValue, endValue)
        }
        // Each channel is shifted down and masked to 0..255. For example, 0x80FF0000 gives A=128,
        // R=255, G=0, B=0.
        val startInt = startValue as Int
        val startA = startInt shr 24 and 0xff
        val startR = startInt shr 16 and 0xff
        val startG = startInt shr 8 and 0xff
        val startB = startInt and 0xff

        val endInt = endValue as Int
        val endA = endInt shr 24 and 0xff
        val endR = endInt shr 16 and 0xff
        val endG = endInt shr 8 and 0xff
        val endB = endInt and 0xff

        // Addition binds tighter than the infix shl/or, so each channel is interpolated and then
        // shifted back into place. toInt truncates toward zero, so at fraction 0.5 a red channel
        // going from 255 to 0 gives 255 + (-127) = 128.
        return (startA + (fraction * (endA - startA)).toInt() shl 24
                or (startR + (fraction * (endR - startR)).toInt() shl 16)
                or (startG + (fraction * (endG - startG)).toInt() shl 8)
                or startB + (fraction * (endB - startB)).toInt())
    }

    private fun withDelegate(delegate: android.animation.ArgbEvaluator): ArgbEvaluator {
        mDelegate = delegate
        return this
    }

    companion object {

        /**
         * A fresh evaluator and delegate are built on every read; no instance is cached.
         */
        val newInstance: ArgbEvaluator
            get() = ArgbEvaluator().withDelegate(android.animation.ArgbEvaluator())
    }
}
