/*
 * Draws a centred row of dots, one per page, and highlights the current page. setPageCount sizes
 * the row, and setCurrentPage records the old and the new page. onDraw blends the colours of those
 * two dots by fraction, which a 250 ms ValueAnimator drives from 0 to 1, or which is set straight
 * to 1 when there is no animation. onMeasure and onDraw use the same density-scaled spacing, so
 * each dot sits in its own spacing-wide slot.
 */
package de.zalrilor.android.library.pageindicatorview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots, one per page; the current page's dot is filled with the selected colour, and a
 * change of page fades the two dots' colours with ArgbEvaluator when animated.
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 4f * resources.displayMetrics.density
    private val spacing = 12f * resources.displayMetrics.density
    private val selectedColor = Color.WHITE
    private val unselectedColor = Color.parseColor("#80FFFFFF")

    private var pageCount = 0
    private var currentPage = 0
    /**
     * -1 matches no dot index, so before the first page change only the current dot is blended.
     */
    private var previousPage = -1
    private var fraction = 1f

    fun setPageCount(count: Int) {
        pageCount = count
        if (currentPage >= count) currentPage = 0
        requestLayout()
        invalidate()
    }

    fun setCurrentPage(position: Int, animate: Boolean) {
        previousPage = currentPage
        currentPage = position
        if (animate && previousPage != currentPage) {
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 250
            animator.addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            animator.start()
        } else {
            fraction = 1f
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With 3 pages at density 2 (spacing 24 px, radius 8 px), the wanted size is 72 × 28 px
        // plus padding, and resolveSize then applies the parent's limits.
        val width = (pageCount * spacing + paddingLeft + paddingRight).toInt()
        val height = (2 * radius + spacing / 2 + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val evaluator = ArgbEvaluator.newInstance
        // This centres the row. For example, a width of 100 px with 3 pages at spacing 24 gives a
        // start of 26, so the dots sit at 26, 50 and 74.
        val start = (width - pageCount * spacing) / 2f + spacing / 2f
        for (i in 0 until pageCount) {
            // When currentPage equals previousPage the first branch wins, so that dot is drawn as
            // the current one.
            paint.color = when (i) {
                currentPage -> evaluator.evaluate(fraction, unselectedColor, selectedColor) as Int
                previousPage -> evaluator.evaluate(fraction, selectedColor, unselectedColor) as Int
                else -> unselectedColor
            }
            canvas.drawCircle(start + i * spacing, height / 2f, radius, paint)
        }
    }
}
