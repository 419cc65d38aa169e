/*
 * Handles a click in CallVideoFragment by calling AndroidUtils.loadInterstitial with the
 * fragment's activity and a callback that opens the ICP filing query page in WebActivity.
 */
package app.call.ui.video

import app.agreement.AndroidUtils
import app.cache.util.ClickBinder
import app.call.ui.navigation.Navigator
import app.ui.core.home.CallVideoFragment

class IcpClickListener(private val fragment: CallVideoFragment) : ClickBinder.ClickListener {

    override fun onClick() {
        AndroidUtils.loadInterstitial(fragment.requireActivity(),
            {
                Navigator.openWeb(fragment.requireActivity(),
                    "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "ICP/IP地址/域名信息备案管理系统"
                )
            }
        )
    }
}
