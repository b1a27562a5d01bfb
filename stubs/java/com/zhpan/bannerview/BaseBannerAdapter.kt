// Stand-in for BannerViewPager's BaseBannerAdapter (com.zhpan.bannerview), which no registry
// serves: a RecyclerView.Adapter that inflates getLayoutId() at full size and binds each item.
package com.zhpan.bannerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {
    /** The pages' items, set by BannerViewPager.create. */
    var data: List<T> = emptyList()
        internal set(value) {
            field = value.toList()
            notifyDataSetChanged()
        }

    abstract fun bindData(holder: BaseViewHolder<T>, data: T, position: Int, pageSize: Int)

    abstract fun getLayoutId(viewType: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        bindData(holder, data[position], position, data.size)
    }

    override fun getItemCount(): Int = data.size
}
