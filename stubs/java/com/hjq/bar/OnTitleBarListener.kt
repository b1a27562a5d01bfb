// Stand-in for TitleBar's OnTitleBarListener (com.hjq.bar), which no registry serves: the click
// callbacks of a TitleBar's left, title and right views.
package com.hjq.bar

interface OnTitleBarListener {
    fun onLeftClick(titleBar: TitleBar?)
    fun onTitleClick(titleBar: TitleBar?)
    fun onRightClick(titleBar: TitleBar?)
}
