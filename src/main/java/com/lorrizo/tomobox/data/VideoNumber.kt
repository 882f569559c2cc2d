package com.lorrizo.tomobox.data

/**
 * 按天统计的视频数量：key 为日期，value 为当天视频数量。
 */
data class VideoNumber(
    var dayAndNumber: HashMap<Int, Int>,
)
