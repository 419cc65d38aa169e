// Stand-in for the maker's key service (com.ny.key), which is not to be had: it hands out the key
// that the system property "ny.key" holds, or none when it is unset.
package com.ny.key

object KeyInfro {
    @Suppress("UNUSED_PARAMETER")
    fun getAcccount(account: String, debug: Boolean, secret: String, callBack: AccountCallBack) {
        val key = System.getProperty("ny.key")
        callBack.callshowInfro(key)
        if (!key.isNullOrEmpty()) callBack.jishuInfro(key)
    }
}

/** Receives a key: the call-show key and the pet-data key come from the same account. */
abstract class AccountCallBack {
    open fun callshowInfro(key: String?) {}

    open fun jishuInfro(s: String) {}
}
