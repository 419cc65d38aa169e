/*
 * Shows the wish screen and fills it with ads and navigation. setupViews writes the isFirst5
 * preference and loads a native ad into rl_cloud_top and an interstitial. It also binds two text
 * views, and each one passes its navigation as a callback to an interstitial load. One goes to
 * WishActivity, the other to WishEditActivity. Each onResume refreshes the tag count and reads
 * isFirst5 to decide on a second native ad.
 */
package app.feature.main.tag

import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.ClickBinder
import app.feature.main.base.BaseFragment
import com.app.wishlist.ui.WishActivity
import com.app.wishlist.ui.WishEditActivity
import com.yl.callshow.soundbyte.R
import org.jetbrains.anko.startActivity
import app.feature.main.tag.ContentItem

class CalendarFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_wish

    /**
     * Nothing is fetched here; the tag count is read in onResume instead.
     */
    override fun fetchData() {}

    override fun setupViews() {
        AgreementPrefs.putBoolean("isFirst5",true)
        AndroidUtils.loadNative(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_cloud_top))

        // A null callback means nothing follows this load, unlike the two click handlers below.
        AndroidUtils.loadInterstitial(requireActivity(), null)

        val txyc = requireView().findViewById<TextView>(R.id.tv_xyc)
        ClickBinder.bindClick(txyc, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(requireActivity()){
                    requireActivity().startActivity<WishActivity>()
                }
            }
        })

        val txy = requireView().findViewById<TextView>(R.id.tv_xy)
        ClickBinder.bindClick(txy, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(requireActivity()){
                    // The editor is started with a newly constructed ContentItem rather than an
                    // existing one.
                    WishEditActivity.start(requireActivity(), ContentItem())
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val tv_n=requireView().findViewById<TextView>(R.id.tv_number)
        // This is re-read on every resume, so tags added or removed on other screens show up when
        // returning; an empty store shows 0.
        tv_n.text=TagStore.loadTags().size.toString()
        // The flag is set in setupViews, so the native ad loads only on the first resume after it
        val e=AgreementPrefs.getBoolean("isFirst5")
        if (e){
            AgreementPrefs.putBoolean("isFirst5",false)
            AndroidUtils.loadNative(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_n))
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
