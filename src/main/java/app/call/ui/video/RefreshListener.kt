/*
 * Sends the pull-to-refresh and load-more gestures of a RefreshLayout through
 * AndroidUtils.loadInterstitial, passing the fragment's ResetPageAction on refresh and its
 * NextPageAction on load more.
 */
package app.call.ui.video

import app.agreement.AndroidUtils
import app.ui.core.home.CallVideoFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class RefreshListener(private val fragment: CallVideoFragment) : OnRefreshLoadMoreListener {

    /**
     * requireActivity throws if the fragment is not attached when the gesture fires.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        AndroidUtils.loadInterstitial(fragment.requireActivity(),
            fragment.ResetPageAction()
        )
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        AndroidUtils.loadInterstitial(fragment.requireActivity(),
            fragment.NextPageAction()
        )
    }
}
