/*
 * Mutable holder for a media entry's id, duration and optional content Uri, each set after
 * construction.
 */
package com.mivalio.model

import android.net.Uri

class MediaItem {
    var id: Long = 0
    var duration = 0
    var contentUri: Uri? = null

    override fun toString(): String {
        return "WMNBVCYJH(id=$id, duration=$duration, contentUri=$contentUri)"
    }
}
