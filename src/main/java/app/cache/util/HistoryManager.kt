/*
 * Keeps a call-video history as a JSON list in AgreementPrefs under "history_manager". Every
 * method rebuilds the whole list through getHistory, and changes are written back through
 * saveHistory, or as an empty string when the list ends empty because saveHistory ignores empty
 * lists. Entries are matched by id or by the local video path DownloadPaths derives from their
 * url.
 */
package app.cache.util

import android.text.TextUtils
import app.download.task.DownloadPaths
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mivalio.model.CallHistoryResponse

object HistoryManager {

    /**
     * 根据id获取唯一在历史记录里的数据
     */
    fun findById(id: String): CallHistoryResponse.DataDTO? {
        // The loop never breaks, so with duplicate ids the last match is returned; null when
        // nothing matches.
        var find: CallHistoryResponse.DataDTO? = null
        val list = getHistory()
        if (list.size>0){
            for (item in list){
                if (TextUtils.equals(id,item.id.toString())){
                    find = item
                }
            }
        }
        return find
    }

    /**
     * Returns false only if something in the block throws, such as unparseable stored JSON; an
     * unmatched id still returns true.
     */
    fun remove(bean: CallHistoryResponse.DataDTO): Boolean {
        try {
            val list = getHistory()
            var removeIndex: CallHistoryResponse.DataDTO? = null
            for (index in list){
                if (index.id == bean.id) {
                    removeIndex = index
                }
            }
            // Only one entry is removed, the last whose id equals bean.id.
            if (removeIndex != null) {
                list.remove(removeIndex)
            }

            if (list.size > 0) {
                saveHistory(list)
            } else {
                AgreementPrefs.putString("history_manager", "")
            }
        }
        catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * 添加1个播放历史
     */
    fun add(historyEntity: CallHistoryResponse.DataDTO) {
        val list = getHistory()
        // No duplicate check, so adding an existing id leaves two entries.
        list.add(historyEntity)
        saveHistory(list)
    }

    /**
     * 从头清除历史播放记录，遇到当前来电视频时停止
     */
    fun clear() {
        // For [A, B, C] where B's video path equals "CallPhoneVideo", only A is removed and [B, C]
        // is saved.
        val list = getHistory()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val url = iterator.next().url
            val pVideo = DownloadPaths.getVideoPath(url)
            val callVideo = AgreementPrefs.getString("CallPhoneVideo")
            if (pVideo != callVideo) {
                iterator.remove()
            } else break
        }
        // saveHistory skips an empty list, so a history emptied here is written directly.
        if (list.isEmpty()) AgreementPrefs.putString("history_manager", "") else saveHistory(list)
    }

    fun getHistory(): MutableList<CallHistoryResponse.DataDTO> {
        val data = AgreementPrefs.getString("history_manager")
        if (TextUtils.isEmpty(data)) {
            return ArrayList()
        }

        return Gson().fromJson(data, object : TypeToken<List<CallHistoryResponse.DataDTO>>() {}.type)
    }

    fun saveHistory(list: List<CallHistoryResponse.DataDTO>) {
        // Callers that empty the list must clear the key themselves, as remove and clear do.
        if (list.isEmpty()) return
        AgreementPrefs.putString("history_manager", Gson().toJson(list))
    }

    fun findIdByUrl(url: String): String? {
        var find: String? = null
        val list = getHistory()
        if (list.size>0){
            for (item in list){
                if (TextUtils.equals(url, DownloadPaths.getVideoPath(item.url))){
                    find = item.id
                }
            }
        }
        return find
    }
}
