/*
 * A generic pull-to-refresh list that wraps a RecyclerView with load-more and an empty state. The
 * host supplies the adapter, layout manager, decoration, empty text or view and the loader through
 * Callback in setUp. setUp must run before finishRefresh, finishLoadMore or loadFailed, because
 * the adapter is lateinit. Pull and load-more gestures call doLoadData(true) or doLoadData(false).
 * The host then reports results through the finish, loadMoreEnd or loadFailed methods, which
 * switch between list and empty state.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.databinding.BudRefreshListBinding
import com.lorrizo.tomobox.utils.ApplicationUtils

class BudRefreshList<T> : ConstraintLayout {

    private var mCallback: Callback<T>? = null

    private val binding: BudRefreshListBinding

    /**
     * Using this before setUp throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>

    fun getRV() = binding.rlList

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = BudRefreshListBinding.inflate(LayoutInflater.from(context), this, true)
        initDefault()
    }

    private fun initDefault() {
        initRefreshView()
    }

    /**
     * Each call adds the decoration and the empty view again, since neither is removed first.
     */
    fun setUp(callback: Callback<T>, autoLoadData: Boolean = false) {
        mCallback = callback
        mAdapter = callback.initAdapter()
        val decoration = callback.getItemDecoration()
        decoration?.let {
            binding.rlList.addItemDecoration(decoration)
        }
        binding.rlList.layoutManager = callback.getLayoutManager()
        binding.rlList.adapter = mAdapter
        binding.tvEmpty.text = callback.emptyText()
        val emptyView = callback.emptyView()
        // A custom empty view replaces the default text by hiding it.
        if (null != emptyView) {
            binding.emptyLayout.addView(emptyView)
            binding.tvEmpty.visibility = View.GONE
        }

        // When true, the first page is requested immediately without a pull gesture.
        if (autoLoadData)
            callback.doLoadData(true)
    }

    fun loadData(isFirstPageReq:Boolean){
        mCallback?.doLoadData(isFirstPageReq)
    }
    fun setEmptyTextColor(color:Int) {
        binding.tvEmpty.setTextColor(color)
    }

    private fun initRefreshView() {
        // A pull always asks for the first page, and load-more asks for the next page.
        binding.srlRoot.setOnRefreshListener {
            mCallback?.doLoadData(true)
        }
        binding.srlRoot.setOnLoadMoreListener {
            mCallback?.doLoadData(false)
        }
    }

    fun setRefreshViewUnEnable() {
        binding.srlRoot.setEnableRefresh(false)
    }

    /**
     * 刷新完成
     */
    fun finishRefresh(list: List<T>?) {
        // A non-empty list replaces the data and re-enables load-more. A null or empty list
        // switches to the empty state.
        if (null != list && list.isNotEmpty()) {
            mAdapter.setNewData(list)
            hasMoreData()
        } else {
            showEmpty()
        }
        binding.srlRoot.finishRefresh()
    }

    /**
     * 加载完成
     */
    fun finishLoadMore(list: Collection<T>?) {
        // The results are appended without touching the empty state, and loadMoreEnd is a separate
        // call.
        if (null != list) {
            mAdapter.addData(list)
        }
        binding.srlRoot.finishLoadMore()
    }

    /**
     * Passing false does nothing; only a later finishRefresh with data clears the no-more state.
     */
    fun loadMoreEnd(isEnd: Boolean) {
        if (isEnd) {
            setNoMoreData()
        }
    }

    /**
     * 加载失败
     */
    fun loadFailed() {
        // Items already shown are kept after a failure, and the empty state appears only when the
        // list is still empty. Both refresh and load-more are ended.
        if (mAdapter.data.isEmpty()) {
            showEmpty()
        }
        binding.srlRoot.finishRefresh()
        binding.srlRoot.finishLoadMore()
    }

    /**
     * Load-more stays off until finishRefresh receives a non-empty list and hasMoreData turns it
     * back on.
     */
    private fun showEmpty() {
        mAdapter.setNewData(arrayListOf())
        binding.emptyLayout.visibility = View.VISIBLE
        binding.rlList.visibility = View.GONE
        binding.srlRoot.setEnableLoadMore(false)
    }

    /**
     * 有更多数据
     */
    private fun hasMoreData() {
        // The footer shows the spinner and hides its text while more pages may exist.
        binding.loadMore.budBottomText.text = ""
        binding.loadMore.budBottomText.visibility = View.GONE
        binding.loadMore.budNewrefreshLayout.visibility = View.VISIBLE
        binding.rlList.visibility = View.VISIBLE
        binding.emptyLayout.visibility = View.GONE

        binding.srlRoot.setEnableLoadMore(true)
        binding.srlRoot.setNoMoreData(false)
    }

    /**
     * 没有更多数据
     */
    private fun setNoMoreData() {
        // The footer swaps the spinner for a blank text view, and the refresh layout is told that
        // no more data exists.
        binding.loadMore.budBottomText.text = ""
        binding.loadMore.budBottomText.visibility = View.VISIBLE
        binding.loadMore.budNewrefreshLayout.visibility = View.GONE
        binding.srlRoot.finishLoadMoreWithNoMoreData()
    }

    fun disableRefresh() {
        binding.srlRoot.setEnableRefresh(false)
    }

    fun disableLoadMore() {
        binding.srlRoot.setEnableLoadMore(false)
    }

    fun getRecyclerView() = binding.rlList

    interface Callback<T> {

        /**
         * The default empty message is read from the application's string resources.
         */
        fun emptyText(): String {
            return ApplicationUtils.application.getString(R.string.we_did_not_find_anything_ellipsis)
        }

        fun initAdapter(): BaseQuickAdapter<T, BaseViewHolder>

        fun doLoadData(isFirstPageReq: Boolean)

        fun emptyView(): View? {
            return null
        }

        fun getLayoutManager(): RecyclerView.LayoutManager

        /**
         * recyclerview的ItemDecoration
         */
        fun getItemDecoration(): RecyclerView.ItemDecoration? {
            return null
        }

    }

}
