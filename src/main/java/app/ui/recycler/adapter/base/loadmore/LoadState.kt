package app.ui.recycler.adapter.base.loadmore

/**
 * States passed to a load-more footer when it is bound.
 */
enum class LoadState {
    Complete,   //加载完成
    Loading,    //加载中
    Fail,      //加载失败
    End
}
