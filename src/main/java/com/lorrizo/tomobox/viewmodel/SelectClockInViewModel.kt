/*
 * Loads the device's photos and albums through the data model on the IO dispatcher and publishes
 * them to observers through LiveData. Each load fills a container that the model populates in
 * place, then posts either the result or an empty value together with isEmptyLiveData set to true.
 * The album-group load also posts the first group's photos as the default selection, and
 * changeAlbumGroup later swaps in another group's list.
 */
package com.lorrizo.tomobox.viewmodel

import android.content.ContentResolver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrizo.tomobox.data.PhotoData
import com.lorrizo.tomobox.data.PhotoInfo
import com.lorrizo.tomobox.data.SelectClockInModel
import com.lorrizo.tomobox.data.SystemAlbum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectClockInViewModel : ViewModel() {
    //数据模型 负责数据获取逻辑
    private val model by lazy { SelectClockInModel() }

    //请求系统相册集成功数据
    val getSystemAlbumGroupData by lazy { MutableLiveData<SystemAlbum>() }

    // 请求相册数据成功List
    val getPhotoInfosLiveData by lazy { MutableLiveData<List<PhotoInfo>>() }

    // 请求更多截屏相册
    val getMoreScreenShotsLiveData by lazy { MutableLiveData<List<PhotoInfo>>() }

    // 获取数据失败时为 True
    val isEmptyLiveData by lazy { MutableLiveData<Boolean>() }

    val errorLiveData by lazy { MutableLiveData<String>() }

    // 是否结束打卡
    val isClockInEnd by lazy { MutableLiveData<Boolean>() }

    /**
     * Private paging state, only cleared here when a first request is made.
     */
    private var cookie: String = ""

    var isEnd: Int = 0

    val TAG = this.javaClass.name

    val getAlbumInfoLiveData by lazy { MutableLiveData<List<PhotoData.AlbumInfo>>() }
    val getMoreAlbumInfoLiveData by lazy { MutableLiveData<List<PhotoData.AlbumInfo>>() }

    /**
     * 获取相册数据
     */
    fun getPhotoLibrary(isFirstRequestData: Boolean, contentResolver: ContentResolver) {
        // A first request clears the paging state before loading.
        if (isFirstRequestData) {
            cookie = ""
            isEnd = 0
        }
        // The model fills this list in place and returns whether loading succeeded.
        val photoInfoList = arrayListOf<PhotoInfo>()
        viewModelScope.launch(Dispatchers.IO) {
            val photosLoaded = model.getSystemPhotos(photoInfoList, contentResolver)

            // On failure both an empty list and the empty flag are posted, so observers of either
            // get a value.
            if (!photosLoaded) {
                getPhotoInfosLiveData.postValue(arrayListOf())
                isEmptyLiveData.postValue(true)
                return@launch
            }
            // Photos are normalized as system photos before being posted.
            setPhotoInfoDefaultValue(photoInfoList, PhotoInfo.Type.SYSTEM.value)
            getPhotoInfosLiveData.postValue(photoInfoList)
        }
    }

    /**
     * 获取系统相册集及下面的所有照片
     */
    fun getSystemAlbumGroup(isFirstRequestData: Boolean, contentResolver: ContentResolver) {
        if (isFirstRequestData) {
            cookie = ""
            isEnd = 0
        }
        viewModelScope.launch(Dispatchers.IO) {
            val systemAlbum = SystemAlbum()
            val albumsLoaded = model.getSystemAlbumGroup(systemAlbum, contentResolver)
            if (!albumsLoaded) {
                getSystemAlbumGroupData.postValue(SystemAlbum())
                isEmptyLiveData.postValue(true)
                return@launch
            }
            // After a successful load, group index 0 is read, so success is taken to mean at least
            // one group exists.
            getSystemAlbumGroupData.postValue(systemAlbum)
            //默认第一个相册集
            getPhotoInfosLiveData.postValue(systemAlbum.groupInfoList[0].photoInfoList)
        }
    }

    /**
     * 筛选相册集
     * @param photoInfoList 该相册集下的所有照片
     */
    fun changeAlbumGroup(photoInfoList: ArrayList<PhotoInfo>) {
        // Uses value rather than postValue, so this must be called on the main thread.
        getPhotoInfosLiveData.value = photoInfoList
    }

    /* *
     * 设置默认值
     * @param photoInfo 相册数据
     * @param photoType 相册来源
     */
    private fun setPhotoInfoDefaultValue(photoInfo: List<PhotoInfo>, photoType: Int) {
        // An empty mediaId falls back to photoId, and any mimeType without "image", such as
        // "video/mp4", becomes "image/jpeg".
        photoInfo.forEach {
            it.photoType = photoType
            if (it.mediaId.isEmpty()) {
                it.mediaId = it.photoId
            }
            if (!it.mimeType.contains("image")) {
                it.mimeType = "image/jpeg"
            }
        }

    }


}
