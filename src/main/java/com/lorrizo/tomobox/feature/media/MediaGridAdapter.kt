/*
 * Drives a grid of fixed-size square thumbnails where media is selected by id, one at a time or up
 * to maxCount. A tap only passes the entry to onPick. The caller decides whether to call toggle,
 * which updates selectedIds and refreshes the affected cells. onBindViewHolder then works out each
 * cell's check mark, order number, duration label and dim overlay from selectedIds, isFull and
 * disabledPredicate.
 */
package com.lorrizo.tomobox.feature.media

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorrizo.tomobox.databinding.MediaPickerGridItemBinding
import java.util.Locale

/**
 * 相册网格选择适配器
 *
 * 支持单选（[maxCount]=1）与多选（[maxCount]>1），最多 maxCount 张。
 * 多选：未满时可勾选/取消；达到上限时未选格子蒙黑，勾选格子仍可取消。
 */
class MediaGridAdapter(
    private val itemSize: Int,
    private val maxCount: Int,
    private val onPick: (MediaEntry) -> Unit,
) : RecyclerView.Adapter<MediaGridAdapter.VH>() {

    private val entries = mutableListOf<MediaEntry>()
    private val selectedIds = mutableSetOf<String>()
    private val multi = maxCount > 1

    /**
     * 外部判定格子失效（显示蒙黑）的条件，返回 true 表示失效。
     */
    var disabledPredicate: ((MediaEntry) -> Boolean)? = null

    val selectedCount: Int get() = selectedIds.size
    val hasSelection: Boolean get() = selectedIds.isNotEmpty()
    /**
     * In single mode maxCount is 1, so one pick makes this true, but the bind step only uses it
     * for dimming when multi.
     */
    val isFull: Boolean get() = selectedIds.size >= maxCount

    fun submit(list: List<MediaEntry>) {
        entries.clear()
        entries += list
        // Selection is reset on every submit, even for ids that also appear in the new list.
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun isSelected(id: String): Boolean = id in selectedIds

    /**
     * 切换某个条目的选中状态。
     * @return 是否实际发生了改变（未能改变时外部可提示上限）。
     */
    fun toggle(entry: MediaEntry): Boolean {
        // This snapshot is taken before the change so that single mode can also refresh the cell
        // that lost its selection.
        val before = selectedIds.toList()
        val changed = if (entry.id in selectedIds) {
            selectedIds.remove(entry.id)
        } else when {
            // Adding to a set that was just cleared always returns true, so picking a new id in
            // single mode always counts as a change.
            !multi -> { selectedIds.clear(); selectedIds.add(entry.id) }
            isFull -> false
            else -> selectedIds.add(entry.id)
        }
        if (!changed) return false
        if (multi) {
            // The whole range is refreshed because removing one id shifts the order numbers of
            // later picks. Reaching or leaving the limit also changes the dim overlay on every
            // unselected cell.
            notifyItemRangeChanged(0, entries.size)
        } else {
            (before + entry.id).distinct().forEach { id ->
                val pos = entries.indexOfFirst { it.id == id }
                if (pos >= 0) notifyItemChanged(pos)
            }
        }
        return true
    }

    /** 获取当前所有已选条目（按选中顺序排列） */
    fun selectedEntries(): List<MediaEntry> {
        val map = entries.associateBy { it.id }
        // Ids come out in the set's insertion order, and any id with no matching entry is dropped.
        return selectedIds.mapNotNull { map[it] }
    }

    class VH(val binding: MediaPickerGridItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = MediaPickerGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        b.root.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
        return VH(b)
    }

    override fun getItemCount(): Int = entries.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val entry = entries[position]
        val sel = entry.id in selectedIds
        val extDisabled = disabledPredicate?.invoke(entry) == true
        val disabled = extDisabled || (multi && isFull && !sel)

        Glide.with(holder.binding.ivThumb)
            .load(Uri.parse(entry.uri))
            .centerCrop()
            .override(itemSize, itemSize)
            .into(holder.binding.ivThumb)

        if (entry.durationMs > 0) {
            holder.binding.tvDuration.visibility = View.VISIBLE
            holder.binding.tvDuration.text = formatDuration(entry.durationMs)
        } else {
            holder.binding.tvDuration.visibility = View.GONE
        }

        holder.binding.vSelected.visibility = if (sel) View.VISIBLE else View.GONE
        holder.binding.vDisabled.visibility = if (disabled) View.VISIBLE else View.GONE

        if (multi) {
            holder.binding.tvIndex.visibility = View.VISIBLE
            holder.binding.tvIndex.isSelected = sel
            // The order number is the 1-based position in the set, so the third id picked shows 3.
            holder.binding.tvIndex.text = if (sel) (selectedIds.indexOf(entry.id) + 1).toString() else ""
        } else {
            holder.binding.tvIndex.visibility = View.GONE
        }

        holder.binding.root.setOnClickListener { onPick(entry) }
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        // Cancels the pending load so a reused cell does not show the previous thumbnail.
        Glide.with(holder.binding.ivThumb).clear(holder.binding.ivThumb)
    }

    private companion object {
        /** 格式化视频时长为 M:SS */
        fun formatDuration(ms: Long): String {
            val total = ms / 1000
            // For example, 125000 ms gives 125 s, shown as 2:05. Minutes are not capped at 59.
            return String.format(Locale.US, "%d:%02d", total / 60, total % 60)
        }
    }
}
