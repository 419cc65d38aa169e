// Replacement for RxPermissions, which is not served: asks for runtime permissions through a
// headless fragment and answers on RxJava 2, at once for the permissions already held.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

/**
 * This class has no rationale flag, unlike the library's Permission. The request function here
 * emits one Permission, where the library's request emits a Boolean.
 */
class Permission(val name: String, val granted: Boolean)

class RxPermissions private constructor(private val fragmentManager: () -> FragmentManager) {
    constructor(activity: FragmentActivity) : this({ activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.childFragmentManager })

    /** One answer for all: granted when every permission is. */
    fun request(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList()
            .map { answers -> Permission(permissions.joinToString(), answers.all { it.granted }) }
            .toObservable()

    /** One answer per permission, in the order asked: each is kept until its turn comes. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val manager = fragmentManager()
        val fragment = manager.findFragmentByTag(TAG) as RequestFragment?
            ?: RequestFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        return fragment.request(permissions.toList())
    }

    class RequestFragment : Fragment() {
        private val pending = mutableMapOf<String, ReplaySubject<Permission>>()

        fun request(permissions: List<String>): Observable<Permission> {
            val missing = permissions.filter {
                requireContext().checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }
            val answers = permissions.map {
                if (it in missing) pending.getOrPut(it) { ReplaySubject.create() } else Observable.just(Permission(it, true))
            }
            if (missing.isNotEmpty()) requestPermissions(missing.toTypedArray(), 42)
            return Observable.concat(answers)
        }

        @Deprecated("Fragment results")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            permissions.forEachIndexed { i, name ->
                pending.remove(name)?.run {
                    onNext(Permission(name, grantResults[i] == PackageManager.PERMISSION_GRANTED))
                    onComplete()
                }
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
