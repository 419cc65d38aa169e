// Replacement for Anko's activity starter, which is not served: callers keep Anko's form.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * This takes no extras, unlike Anko's startActivity, which also takes key-value pairs to put in
 * the intent.
 */
inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
