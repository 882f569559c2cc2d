/*
 * Compound view that inflates the loading layout into itself and starts the rotation animation on
 * its loading icon as soon as it is constructed.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.databinding.BudNewRefreshLoadingLayoutBinding
import com.lorrizo.tomobox.utils.AnimationUtils

class BudNewRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    private val binding = DataBindingUtil.inflate<BudNewRefreshLoadingLayoutBinding>(
        LayoutInflater.from(context), R.layout.bud_new_refresh_loading_layout, this, true
    )

    /**
     * Property initializers run in declaration order before this block, so binding is already
     * inflated when the animation starts.
     */
    init {
        animationLoading()
    }

    private fun animationLoading() {
        AnimationUtils.rotateLoading(binding.ivBudNewLoading)
    }


}
