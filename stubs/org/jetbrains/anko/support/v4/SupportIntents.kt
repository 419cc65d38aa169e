// Part of the Anko replacement: a fragment starts an activity the way its activity does.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.startActivity

inline fun <reified T : Activity> Fragment.startActivity() = requireActivity().startActivity<T>()
