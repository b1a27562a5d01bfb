// Stand-in for TitleBar's LightBarStyle (com.hjq.bar.style), which no registry serves: makes the
// title bar's three TextViews and gives the light colours (white background, dark text).
package com.hjq.bar.style

import android.content.Context
import android.graphics.Color
import android.widget.TextView

open class LightBarStyle {
    open fun newTitleView(context: Context): TextView = TextView(context)
    open fun newLeftView(context: Context): TextView = TextView(context)
    open fun newRightView(context: Context): TextView = TextView(context)

    open fun getBackgroundColor(): Int = Color.WHITE
    open fun getTitleColor(): Int = Color.parseColor("#222222")
    open fun getSideColor(): Int = Color.parseColor("#666666")
}
