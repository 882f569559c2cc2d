/*
 * Binds album groups in a landscape list, showing each group's name, count, cover image and a
 * check mark on the selected group. Selection is held in two places: selectGroup and each item's
 * isSelected flag, and convert reconciles them for the row being bound. The first item bound while
 * selectGroup is null becomes the selection. Visibility is set from the stored flag and then again
 * after reconciling, and the second setting is the one that shows.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.data.SystemAlbumGroupInfo
import com.lorrizo.tomobox.utils.CustomStrokeTextView
import com.lorrizo.tomobox.utils.GlideLoadUtils

class SystemAlbumGroupLandAdapter(albumGroupList: List<SystemAlbumGroupInfo>) :
    BaseQuickAdapter<SystemAlbumGroupInfo, BaseViewHolder>(
        R.layout.system_album_group_land_item,
        albumGroupList
    ) {

    /**
     * Matched to items by groupId. It stays null until the first bind or until it is set from
     * outside.
     */
    var selectGroup: SystemAlbumGroupInfo? = null

    override fun convert(helper: BaseViewHolder, item: SystemAlbumGroupInfo?) {
        val imgIvHeadImage: ImageView = helper.getView(R.id.ivHeaderImg)
        val tvAlbumGroupName: CustomStrokeTextView = helper.getView(R.id.tvAlbumGroupName)
        val tvAlbumGroupCount: CustomStrokeTextView = helper.getView(R.id.tvAlbumGroupCount)
        val albumGroupSelected = helper.getView<ImageView>(R.id.albumGroupSelected)
        if (item != null && item.isSelected) {
            albumGroupSelected.visibility = View.VISIBLE
        } else {
            albumGroupSelected.visibility = View.GONE
        }
        tvAlbumGroupCount.text = item?.count.toString()
        tvAlbumGroupName.text = item?.name

        // Example: the first bind, for group 7, flags that item and makes it the selection. A
        // later row whose flag is still set but whose id differs is cleared, and a row with id 7
        // is flagged again. Flags change only when rows are bound, so items that are never bound
        // keep their old flags.
        if (selectGroup == null) {
            item?.isSelected = true
            selectGroup = item
        } else {
            if (selectGroup?.groupId != item?.groupId && item != null && item.isSelected) {
                item.isSelected = false
            } else if (selectGroup?.groupId == item?.groupId && item != null) {
                item.isSelected = true
            }
        }
        if (item != null && item.isSelected) {
            albumGroupSelected.visibility = View.VISIBLE
        } else {
            albumGroupSelected.visibility = View.GONE
        }
        GlideLoadUtils.getInstance().glideLoad(mContext, item?.headImage, imgIvHeadImage)
    }

}
