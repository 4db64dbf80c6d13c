/*
 * Holds a process-wide two-level list of BaseMediaModel groups and answers lookups over it. get
 * lazily creates the single instance with double-checked locking; setItemsListData replaces the
 * outer list's entries, while the inner lists stay shared with the caller, and every lookup scans
 * the groups in order. Nothing here locks the list itself, so callers must not change it during a
 * scan.
 */
package com.ixravel.coremedia.audio

import com.ixravel.coremedia.audio.model.BaseMediaModel

class MediaItemsListDataSource private constructor() {

    /**
     * 存放所有歌曲列表数据
     */
    private val mediaItemsList = ArrayList<ArrayList<BaseMediaModel>>()

    val itemsListData: ArrayList<ArrayList<BaseMediaModel>>
        get() = mediaItemsList

    fun getMediaModel(mediaId: String): BaseMediaModel? {
        var pos: BaseMediaModel? = null
        val size = mediaItemsList.size
        // break leaves only the inner loop, so when the same mediaId appears in several groups the
        // match from the last group wins.
        for (i in 0 until size) {
            for (j in mediaItemsList[i].indices) {
                if (mediaId == mediaItemsList[i][j].mediaId) {
                    pos = mediaItemsList[i][j]
                    break
                }
            }
        }
        return pos
    }

    /**
     * 得到歌曲所在列表的位置及索引
     */
    fun getPositions(mediaId: String?): ArrayList<Int> {
        // A null id is searched as an empty string.
        val temp = mediaId ?: ""
        var position = -1
        var index = -1
        val size = mediaItemsList.size
        // Returns [group, index]. For groups of sizes 3 and 2 with the id at the second item of
        // group 1, this gives [1, 1]. When nothing matches, index stays -1 and group is the last
        // group's position, or -1 when there are no groups.
        for (i in 0 until size) {
            for (j in mediaItemsList[i].indices) {
                val id = MediaModelHelper.getMediaId(mediaItemsList[i][j])
                if (temp == id) {
                    index = j
                    break
                }
            }
            position = i
            if (index != -1) {
                break
            }
        }
        val positionArrayList = ArrayList<Int>()
        positionArrayList.add(position)
        positionArrayList.add(index)
        return positionArrayList
    }

    /**
     * 得到两维列表中next索引的值
     */
    fun getGroupFirstItemIndex(position: Int): Int {
        // Sums the sizes of the groups before position to get the flat index of that group's first
        // item. Sizes 3, 2 and 4 with position 2 give 5, and a position out of range gives the
        // total item count.
        var index = 0
        val size = mediaItemsList.size
        for (i in 0 until size) {
            index += if (i != position) {
                mediaItemsList[i].size
            } else {
                break
            }
        }
        return index
    }


    /**
     * 设置数据源
     */
    fun setItemsListData(mediaItemsList: ArrayList<ArrayList<BaseMediaModel>>) {
        this.mediaItemsList.clear()
        this.mediaItemsList.addAll(mediaItemsList)
    }


    fun clear() {
        mediaItemsList.clear()
    }

    companion object {

        private var INSTANCE: MediaItemsListDataSource? = null

        @JvmStatic
        fun get(): MediaItemsListDataSource {
            var itemsListDataSource = INSTANCE
            if (itemsListDataSource == null) {
                synchronized(MediaItemsListDataSource) {
                    itemsListDataSource = INSTANCE
                    if (itemsListDataSource == null) {
                        itemsListDataSource = MediaItemsListDataSource()
                        INSTANCE = itemsListDataSource
                    }
                }
            }
            return itemsListDataSource!!
        }
    }
}
