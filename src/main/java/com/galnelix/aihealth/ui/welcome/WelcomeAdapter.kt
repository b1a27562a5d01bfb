/*
 * Binds each guide page: every Int item is used as a drawable resource on bannerImage inside
 * item_welcome_view, for any view type.
 */
package com.galnelix.aihealth.ui.welcome

import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.galnelix.aihealth.R

class WelcomeAdapter : BaseBannerAdapter<Int>() {
    override fun bindData(holder: BaseViewHolder<Int>, data: Int, position: Int, pageSize: Int) {
        holder.setImageResource(R.id.bannerImage, data)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_welcome_view
    }
}
