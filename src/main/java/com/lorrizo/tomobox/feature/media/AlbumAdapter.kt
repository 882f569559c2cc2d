/*
 * Shows media buckets as RecyclerView rows. submit replaces the list and redraws every row, and
 * onBindViewHolder fills each row and sends its click to onPick. onViewRecycled stops the cover
 * load when a row is reused.
 */
package com.lorrizo.tomobox.feature.media

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorrizo.tomobox.databinding.MediaPickerAlbumItemBinding

/**
 * 媒体选择器相册列表 Adapter：每行显示 [MediaBucket]（缩略图 + 相册名 + 媒体数量），
 * 点击整行通过 [onPick] 回调。
 * 封面图使用 Glide 根据 [MediaBucket.coverUri] 加载。
 */
class AlbumAdapter(
    private val onPick: (MediaBucket) -> Unit,
) : RecyclerView.Adapter<AlbumAdapter.VH>() {

    private val buckets = mutableListOf<MediaBucket>()

    /**
     * Copies the items instead of keeping the caller's list, and rebinds every row because no diff
     * is computed.
     */
    fun submit(list: List<MediaBucket>) {
        buckets.clear()
        buckets.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = MediaPickerAlbumItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun getItemCount(): Int = buckets.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = buckets[position]
        holder.binding.tvAlbumTitle.text = item.name
        holder.binding.tvAlbumCount.text = item.count.toString()
        // Decodes the cover at 144x144 px, cropped to fill, so a large image is not loaded at full
        // size.
        Glide.with(holder.binding.ivAlbumCover)
            .load(Uri.parse(item.coverUri))
            .centerCrop()
            .override(144, 144)
            .into(holder.binding.ivAlbumCover)
        holder.binding.root.setOnClickListener { onPick(item) }
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        // Clearing cancels any pending load for this view, so a reused row cannot show an image
        // meant for an earlier bucket.
        Glide.with(holder.binding.ivAlbumCover).clear(holder.binding.ivAlbumCover)
    }

    class VH(val binding: MediaPickerAlbumItemBinding) : RecyclerView.ViewHolder(binding.root)
}
