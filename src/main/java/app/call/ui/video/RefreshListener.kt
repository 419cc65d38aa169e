package app.call.ui.video

import app.agreement.AndroidUtils
import app.ui.core.home.CallVideoFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout as base_RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener as base_RefreshListener

/**
 * Both refresh and load-more go through the interstitial first; the page action runs as the
 * callback passed to AndroidUtils.loadInterstitial.
 */
class RefreshListener(private val fragment: CallVideoFragment) : base_RefreshListener {

    override fun onRefresh(refreshLayout: base_RefreshLayout) {
        AndroidUtils.loadInterstitial(fragment.requireActivity(),
            fragment.ResetPageAction()
        )
    }

    /**
     * Same gating as onRefresh, but it advances to the next page instead of resetting.
     */
    override fun onLoadMore(refreshLayout: base_RefreshLayout) {
        AndroidUtils.loadInterstitial(fragment.requireActivity(),
            fragment.NextPageAction()
        )
    }
}
