// Stand-in for BannerViewPager's BaseViewHolder (com.zhpan.bannerview), which no registry serves:
// a RecyclerView.ViewHolder with view look-up helpers.
package com.zhpan.bannerview

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <V : View> findViewById(viewId: Int): V = itemView.findViewById(viewId)

    fun setImageResource(viewId: Int, resId: Int) {
        findViewById<ImageView>(viewId).setImageResource(resId)
    }
}
