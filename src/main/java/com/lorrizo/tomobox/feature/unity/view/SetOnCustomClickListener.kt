/*
 * Extension functions that wrap Android and BaseQuickAdapter listeners so a callback fires only
 * when DoubleCLickUtils rules the tap not too fast. There are variants for plain views, adapter
 * items, adapter child views and keyboard editor actions. Each variant sets its wrapper as the
 * target's listener, replacing any listener that was there before.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import com.lorrizo.tomobox.utils.CustomBtnWithLoading
import com.lorrizo.tomobox.utils.DoubleCLickUtils

fun View.setOnCustomClickListener(onClickListener: View.OnClickListener) {
    this.setOnClickListener {
        // A CustomBtnWithLoading passes every click straight through, with no fast-click check.
        if (this is CustomBtnWithLoading) {
            onClickListener.onClick(this)
        } else if (DoubleCLickUtils.isNotFastClick(this)) {
            onClickListener.onClick(this)
        }
    }
}


fun <T, K : BaseViewHolder?> BaseQuickAdapter<T, K>.setOnCustomItemChildClickListener(
    onItemChildClickListener: BaseQuickAdapter.OnItemChildClickListener,
) {
    // The fast-click check gets both the tapped view and the adapter position.
    this.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>?, view: View, position: Int ->
        if (DoubleCLickUtils.isAdapterNotFastClick(
                view,
                position
            )
        ) onItemChildClickListener.onItemChildClick(adapter, view, position)
    }
}

fun <T, K : BaseViewHolder?> BaseQuickAdapter<T, K>.setOnCustomItemClickListener(
    onItemClickListener: BaseQuickAdapter.OnItemClickListener,
) {
    this.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View, position: Int ->
        if (DoubleCLickUtils.isAdapterNotFastClick(
                view,
                position
            )
        ) onItemClickListener.onItemClick(adapter, view, position)
    }
}

//此方法只能用于 bindViewHolder中使用
fun View.setOnAdapterSingleClickListener(onClickListener: View.OnClickListener, position: Int) {
    // The position is captured when the listener is set, so the listener must be set again on
    // every bind to stay correct.
    this.setOnClickListener {
        if (DoubleCLickUtils.isAdapterNotFastClick(
                this,
                position
            )
        ) onClickListener.onClick(this)
    }
}


fun EditText.setOnCustomEditorActionListener(listener: TextView.OnEditorActionListener) {
    this.setOnEditorActionListener { v, actionId, event ->
        if (DoubleCLickUtils.isKeyboardFastClick(actionId)) {
            listener.onEditorAction(v, actionId, event)
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs even after the listener has fired.
        return@setOnEditorActionListener false
    }
}
