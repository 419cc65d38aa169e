/*
 * setHeaderCount throws NullPointerException for any count and does nothing else.
 */
package app.ui.recycler.adapter.base.helper

open class RecyclerHeaderHelper{

    fun setHeaderCount(headerCount:Int){
        throw NullPointerException()
    }
}
