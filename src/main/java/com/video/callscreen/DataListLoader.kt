/*
 * Loads one page of up to ten items for the current extraTag and pageNumber, appends it to the
 * shared static videoList and refreshes the adapter. The launched job is kept in
 * activity.subscription, and hasMore is cleared on a short page.
 */
package com.video.callscreen

import com.valdavan.callscreen.VideoListActivity
import app.api.ApiHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

class DataListLoader(private val activity: VideoListActivity) {

    fun loadDataList(action: String) {
        activity.subscription = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = hashMapOf<String, Any>()
                params["a"] = action
                // A null extraTag throws here, and the catch below drops the whole page.
                params["id"] = VideoListActivity.extraTag!!
                params["px"] = VideoListActivity.pageNumber
                // Page size, matching the size check further down.
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-", "")

                val youlikeResponse =
                    ApiHolder(4).getApi().queryColorResult(params)
                // A null data list ends the coroutine before hasMore or the list is touched.
                val data = youlikeResponse.data ?: return@launch
                // A page shorter than the page size means there is nothing more to load
                if (data.size < 10) {
                    activity.hasMore = false
                }
                // If videoList is null the items are dropped, but the adapter is still notified.
                VideoListActivity.videoList?.addAll(data)
                activity.adapter?.notifyDataSetChanged()
            } catch (e: Exception) {

            }
        }

    }
}
