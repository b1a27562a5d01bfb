// Stand-in for BannerViewPager (com.zhpan.bannerview), which no registry serves: a FrameLayout
// holding a real ViewPager2, with a row of indicator dots drawn at the bottom centre.
package com.zhpan.bannerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var canLoop = true
    private var slideMode = 0
    private var marginLeft = 0
    private var marginTop = 0
    private var marginRight = 0
    private var marginBottom = (20 * resources.displayMetrics.density).toInt()
    private var sliderGap = (8 * resources.displayMetrics.density).toInt()
    private var normalRadius = (4 * resources.displayMetrics.density).toInt()
    private var checkedRadius = (4 * resources.displayMetrics.density).toInt()
    private var normalColor = Color.parseColor("#8C6C6D72")
    private var checkedColor = Color.parseColor("#8C18171C")

    init {
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = invalidate()
        })
    }

    var adapter: BaseBannerAdapter<T>? = null

    /** The items handed to [create]. */
    val data: List<T>
        get() = adapter?.data ?: emptyList()

    val currentItem: Int
        get() = viewPager.currentItem

    fun setCurrentItem(item: Int) {
        viewPager.currentItem = item
    }

    /**
     * Only stored: the pager stops at its first and last pages, whereas BannerViewPager wraps
     * around when looping is on.
     */
    fun setCanLoop(canLoop: Boolean) {
        this.canLoop = canLoop
    }

    fun setIndicatorMargin(left: Int, top: Int, right: Int, bottom: Int) {
        marginLeft = left; marginTop = top; marginRight = right; marginBottom = bottom
        invalidate()
    }

    fun setIndicatorSliderGap(gap: Int) {
        sliderGap = gap
        invalidate()
    }

    /**
     * Only stored: the dots never animate, whereas BannerViewPager moves its indicator according
     * to this slide mode.
     */
    fun setIndicatorSlideMode(mode: Int) {
        slideMode = mode
    }

    fun setIndicatorSliderRadius(normalRadius: Int, checkedRadius: Int) {
        this.normalRadius = normalRadius
        this.checkedRadius = checkedRadius
        invalidate()
    }

    fun setIndicatorSliderColor(normalColor: Int, checkedColor: Int) {
        this.normalColor = normalColor
        this.checkedColor = checkedColor
        invalidate()
    }

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) {
        viewPager.registerOnPageChangeCallback(callback)
    }

    /** Hands [data] to the adapter and shows it in the ViewPager2 from the first page. */
    fun create(data: List<T>) {
        val adapter = this.adapter ?: throw IllegalStateException("Set the adapter before create()")
        adapter.data = data
        if (viewPager.adapter !== adapter) viewPager.adapter = adapter
        viewPager.setCurrentItem(0, false)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val count = data.size
        if (count == 0) return
        val current = viewPager.currentItem
        val diameters = (count - 1) * 2 * normalRadius + 2 * checkedRadius
        val total = diameters + (count - 1) * sliderGap
        val maxRadius = maxOf(normalRadius, checkedRadius)
        val areaLeft = marginLeft
        val areaRight = width - marginRight
        var x = (areaLeft + areaRight - total) / 2f
        val cy = (height - marginBottom - maxRadius).toFloat()
        for (i in 0 until count) {
            val radius = if (i == current) checkedRadius else normalRadius
            paint.color = if (i == current) checkedColor else normalColor
            canvas.drawCircle(x + radius, cy, radius.toFloat(), paint)
            x += 2 * radius + sliderGap
        }
    }
}
