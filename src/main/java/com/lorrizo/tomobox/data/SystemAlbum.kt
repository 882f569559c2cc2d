package com.lorrizo.tomobox.data

// 系统相册
data class SystemAlbum(
    var groupInfoList: ArrayList<SystemAlbumGroupInfo> = arrayListOf(),
    var albumNameMap: LinkedHashMap<String, SystemAlbumGroupInfo> = linkedMapOf()
)
