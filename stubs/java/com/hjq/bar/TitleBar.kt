// Stand-in for TitleBar (com.hjq.bar), which no registry serves: a FrameLayout with a left, a
// centred title and a right TextView made by the default style, with click callbacks.
package com.hjq.bar

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.hjq.bar.style.LightBarStyle

class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private var defaultStyle: LightBarStyle = LightBarStyle()

        @JvmStatic
        fun setDefaultStyle(style: LightBarStyle) {
            defaultStyle = style
        }
    }

    val leftView: TextView
    val titleView: TextView
    val rightView: TextView

    /**
     * The attrs argument is only passed to FrameLayout, so title or leftTitle set in layout XML
     * stay empty here, unlike TitleBar, which reads these attributes from XML.
     */
    init {
        val style = defaultStyle
        val dp = resources.displayMetrics.density
        setBackgroundColor(style.getBackgroundColor())
        minimumHeight = (56 * dp).toInt()
        leftView = style.newLeftView(context)
        titleView = style.newTitleView(context)
        rightView = style.newRightView(context)
        val pad = (12 * dp).toInt()
        for (view in listOf(leftView, titleView, rightView)) {
            view.gravity = Gravity.CENTER
            view.setPadding(pad, 0, pad, 0)
            view.isSingleLine = true
            view.ellipsize = TextUtils.TruncateAt.END
            view.compoundDrawablePadding = (4 * dp).toInt()
        }
        titleView.setTextColor(style.getTitleColor())
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        leftView.setTextColor(style.getSideColor())
        rightView.setTextColor(style.getSideColor())
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(rightView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
        refresh(leftView)
        refresh(rightView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) heightMeasureSpec
        else MeasureSpec.makeMeasureSpec(minimumHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, spec)
    }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    var rightTitle: CharSequence?
        get() = rightView.text
        set(value) {
            rightView.text = value
            refresh(rightView)
        }

    /** Shows [drawable] at the start of the left view; null clears it. */
    fun setLeftIcon(drawable: Drawable?) {
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        refresh(leftView)
    }

    /** Shows [drawable] at the end of the right view; null clears it. */
    fun setRightIcon(drawable: Drawable?) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        refresh(rightView)
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener) {
        leftView.setOnClickListener { listener.onLeftClick(this) }
        titleView.setOnClickListener { listener.onTitleClick(this) }
        rightView.setOnClickListener { listener.onRightClick(this) }
    }

    /** A side view shows only while it has text or an icon. */
    private fun refresh(view: TextView) {
        val empty = view.text.isNullOrEmpty() && view.compoundDrawablesRelative.all { it == null }
        view.visibility = if (empty) View.INVISIBLE else View.VISIBLE
    }
}
