package com.lorrizo.tomobox.data

/** One album of the device's gallery; headImage is the URI of its cover photo. */
data class SystemAlbumGroupInfo(
    var groupId: String = "",
    var name: String = "",
    var count: Int = 0,
    var headImage: String = "",
    var isSelected: Boolean = false,
    var photoInfoList: ArrayList<PhotoInfo> = arrayListOf(),
)
