/*
 * Builds explicit intents that carry a url and title as extras (plus an integer type for the typed
 * variant) and starts WebTypeActivity or WebActivity from the given context.
 */
package app.call.ui.navigation

import android.content.Context
import android.content.Intent
import com.telderix.ringstyle.web.WebActivity
import com.telderix.ringstyle.web.WebTypeActivity

object Navigator {

    fun openWebWithType(context: Context?, url: String?, agreement: String?, type: Int) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", agreement)
        intent.putExtra("type", type)
        // The context must be non-null; a null context throws here before any activity starts.
        intent.setClass(context!!, WebTypeActivity::class.java)
        context.startActivity(intent)
    }

    fun openWeb(context: Context?, url: String?, agreement: String?) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", agreement)
        intent.setClass(context!!, WebActivity::class.java)
        context.startActivity(intent)
    }
}
