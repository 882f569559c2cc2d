/*
 * Binds each PhotoInfo row of a landscape photo-picking grid. It loads the cover with Glide, shows
 * a badge on favorites and registers child clicks on the photo and on its selection mark. The
 * selected or unselected look comes from comparing the row's layout position with selectPosition,
 * so at most one row looks selected at a time.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import com.bumptech.glide.Glide
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.data.PhotoInfo

class SelectStatusPhotoLandAdapter(dataList : List<PhotoInfo>) :
    BaseQuickAdapter<PhotoInfo, BaseViewHolder>(R.layout.select_status_photo_land_item, dataList) {
    /**
     * -1 means no row is selected. Setting this field redraws nothing by itself, so the caller
     * must refresh the affected rows for a change to show.
     */
    var selectPosition = -1

    override fun convert(helper: BaseViewHolder, photoInfo: PhotoInfo) {
        val ivClockIn = helper.getView<ImageView>(R.id.ivClockIn)
        val ivSelectPhotoSelect = helper.getView<ImageView>(R.id.ivSelectPhotoSelect)
        val vSelectPhotoSelect = helper.getView<View>(R.id.vSelectPhotoSelect)
        val ivFavorite = helper.getView<View>(R.id.ivFavorite)
        val photoPath = photoInfo.photoCoverFull
        if (photoPath.isNotEmpty()) {
            Glide.with(mContext)
                .load(photoPath)
                .into(ivClockIn)
        } else {
            // A recycled row shows no earlier item's photo.
            Glide.with(mContext).clear(ivClockIn)
        }

        //收藏的照片显示收藏标志
        if (photoInfo.isFavorite) {
            ivFavorite.visibility = View.VISIBLE
        } else {
            ivFavorite.visibility = View.GONE
        }
        // Taps on either view go to the adapter's item-child click listener along with the row
        // position.
        helper.addOnClickListener(R.id.ivClockIn, R.id.ivSelectPhotoSelect)
        //判断照片是否被选择
        if (selectPosition == helper.layoutPosition && selectPosition != -1) {
            ivSelectPhotoSelect.setImageResource(R.mipmap.ic_choose_s)
            vSelectPhotoSelect.visibility = View.VISIBLE
        } else {
            ivSelectPhotoSelect.setImageResource(R.mipmap.videos_choose_n)
            vSelectPhotoSelect.visibility = View.GONE
        }
    }

}
