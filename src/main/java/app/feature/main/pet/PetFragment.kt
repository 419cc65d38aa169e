/*
 * Shows a paged list of pets for one of two categories, with two tabs, pull-to-refresh and
 * load-more. setupViews wires the adapter, the refresh layout and the tab clicks, and fetchData
 * selects the cat tab and starts the first query. Tab clicks, item clicks, refresh and load-more
 * each run their body inside the activity's loadInter callback. queryPetList needs a stored key:
 * when the key is absent it calls fetchAccount, whose callback stores the key and calls
 * queryPetList again. The fields page, category, job and petList are state shared by the click
 * handlers, the refresh callbacks and the coroutine that fills the adapter.
 */
package app.feature.main.pet

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.mivalio.model.PetData
import com.midabex.detail.PetDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yl.callshow.soundbyte.R
import app.agreement.loadInter
import app.agreement.loadNative
import app.api.ApiHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.feature.main.base.BaseFragment
import app.cache.util.AgreementPrefs
import app.cache.util.NetworkUtils
import app.cache.util.StatusBarUtils
import app.cache.util.ToastUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PetFragment : BaseFragment(),
    OnRefreshListener,
    OnLoadMoreListener {

    /**
     * Created in setupViews and read with !! everywhere else, so setupViews must run before any
     * query result arrives.
     */
    private var adapter: PetAdapter? = null

    /**
     * Holds only the most recently launched query; the chained next-page query replaces it, and
     * tab switches and onDestroyView cancel whatever it holds.
     */
    private var job: Job? = null

    private var pageSize = 10

    /**
     * Page numbers start at 1; refresh and tab switches reset it to 1.
     */
    private var page = 1

    /**
     * The cat tab and fetchData set 1, and the dog tab sets 0.
     */
    private var category = 1

    /**
     * Replaced outright by a fresh first page; otherwise appended to and deduplicated by name
     * before each setList.
     */
    private var petList: MutableList<PetData> = mutableListOf()

    override fun getLayoutId() = R.layout.fragment_pet

    override fun setupViews() {


        // Read and cleared in onResume, so loadNative runs once on the first resume after the
        // views are set up.
        AgreementPrefs.put("ispet_na",true)


        StatusBarUtils.fitStatusBar(requireActivity() , requireView().findViewById<LinearLayout>(R.id.ly_top_title))

        adapter = PetAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_pet_list)?.adapter = adapter


        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Load-more starts off; queryPetList turns it on once the reported total shows more pages.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)


        requireView().findViewById<LinearLayout>(R.id.rl_cat_tab).setOnClickListener {
            // A click on the tab that is already selected does nothing, so the list is not
            // reloaded for the same category.
            if(requireView().findViewById<LinearLayout>(R.id.rl_cat_tab).isSelected) return@setOnClickListener
            requireActivity().loadInter {
                clearTabSelection()
                // The other tab's request still running is dropped, so its pets never reach this list.
                job?.cancel()
                page = 1
                category = 1
                queryPetList(true)
                requireView().findViewById<ImageView>(R.id.iv_cat_tab).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.rl_cat_tab).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_cat_tab).setTextColor(resources.getColor(R.color.yellow_ffcf63))
                requireView().findViewById<TextView>(R.id.tv_cat_tab).textSize = 18f
                requireView().findViewById<TextView>(R.id.tv_cat_tab).setTypeface(null,Typeface.BOLD)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.rl_dog_tab).setOnClickListener {
            if(requireView().findViewById<LinearLayout>(R.id.rl_dog_tab).isSelected) return@setOnClickListener
            requireActivity().loadInter {
                clearTabSelection()
                job?.cancel()
                page = 1
                category = 0
                queryPetList(true)
                requireView().findViewById<ImageView>(R.id.iv_dog_tab).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.rl_dog_tab).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_dog_tab).setTextColor(resources.getColor(R.color.yellow_ffcf63))
                requireView().findViewById<TextView>(R.id.tv_dog_tab).textSize = 18f
                requireView().findViewById<TextView>(R.id.tv_dog_tab).setTypeface(null,Typeface.BOLD)
            }
        }

        // Positions past the end of the adapter data are ignored; otherwise the tapped pet's name
        // is passed to the detail screen.
        adapter!!.setOnItemClickListener { ad, view, position ->
            if (position >= adapter!!.data.size) return@setOnItemClickListener
            requireActivity().loadInter {
                startActivity(
                    Intent(
                        requireActivity(),
                        PetDetailActivity::class.java
                    ).putExtra("petName", adapter!!.data[position].name)
                )
            }
        }


    }

    private fun fetchAccount() {
        // The string delivered to jishuInfro is stored as the key, and the query is retried as a
        // fresh load; if the callback never fires, no list is loaded.
        KeyInfro.getAcccount("ACCOUNT_ID_PLACEHOLDER", false, "ACCOUNT_SECRET_PLACEHOLDER", object : AccountCallBack(){
            override fun jishuInfro(s: String) {
                AgreementPrefs.put("jisu_ak",s)
                queryPetList(true)
            }
        })
    }

    /**
     * With againLoad true but page above 1, the response page is not 1, so it is appended, and the
     * chained step then appends the page after it too. For example, page 2 becomes 3, page 3 is
     * appended, and then page 4 is requested. finishLoadMore runs right after the launch, not when
     * the data arrives.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requireActivity().loadInter {
            page += 1
            queryPetList(true)
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * Page 1 with againLoad true replaces the list, then the chained step appends page 2.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requireActivity().loadInter {
            page = 1
            queryPetList(true)
            refreshLayout.finishRefresh()
        }

    }

    /**
     * Resets both tabs to the unselected look; each caller then restyles the tab it selects.
     */
    private fun clearTabSelection() {
        requireView().findViewById<LinearLayout>(R.id.rl_cat_tab).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.rl_dog_tab).isSelected = false

        requireView().findViewById<ImageView>(R.id.iv_cat_tab).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_dog_tab).visibility = View.INVISIBLE

        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTypeface(null,Typeface.NORMAL)
        requireView().findViewById<TextView>(R.id.tv_dog_tab).setTypeface(null,Typeface.NORMAL)

        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTextColor(resources.getColor(R.color.white_fafafa))
        requireView().findViewById<TextView>(R.id.tv_dog_tab).setTextColor(resources.getColor(R.color.white_fafafa))

        requireView().findViewById<TextView>(R.id.tv_cat_tab).textSize = 16f
        requireView().findViewById<TextView>(R.id.tv_dog_tab).textSize = 16f

    }

    /**
     * The network check only shows a toast and does not stop the request. A missing key returns
     * before any request and hands over to fetchAccount.
     */
    fun queryPetList(againLoad: Boolean) {
        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtil.show("当前网络错误，请检查网络")
        }
        if(AgreementPrefs.getString("jisu_ak").isNullOrEmpty()){
            fetchAccount()
            return
        }

        // The scope is created here and not tied to the fragment, so the stored job is the only
        // way to stop the request.
        job = CoroutineScope(Dispatchers.Main)
            .launch {
                try {
                    val data = ApiHolder(7)
                    .getApi().queryPetsByClass(AgreementPrefs.getString("jisu_ak"),category, page, pageSize)
                    // Only a status of 0 with a result updates the list; any other response leaves
                    // everything unchanged.
                    if (data.status == 0 && data.result != null) {
                        if (data.result!!.page == 1 && againLoad) {
                            petList.clear()
                            // The response list itself becomes petList, so later appends go into
                            // that list.
                            petList = data.result!!.list as MutableList<PetData>
                            adapter!!.setList(petList)
                        } else {
                            petList.addAll(data.result!!.list as MutableList<PetData>)
                            // distinctBy keeps the first pet with each name, so a repeated name
                            // from a later page is dropped.
                            petList = petList.distinctBy {
                                it.name
                            } as MutableList<PetData>
                            adapter!!.setList(petList)
                        }

                        // With page 2 and a total of 15, 20 > 15 turns load-more off; with a total
                        // of 25, 20 ≤ 25 keeps it on.
                        if (page * 10 > data.result!!.total) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(false)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(true)
                        }
                        // a fresh load also fetches the following page
                        if (againLoad){
                            page += 1
                            // Passing false stops the chain here, so each call loads at most two
                            // pages.
                            queryPetList(false)
                        }


                    }
                } catch (e: Exception) {
                    // request failures leave the current list unchanged; a failed later page is
                    // asked for again by the next load-more
                    if (page > 1 && e !is CancellationException) page -= 1
                }
            }
    }

    /**
     * Starts on the first page of category 1 and styles the cat tab as selected, without going
     * through loadInter.
     */
    override fun fetchData() {
        page = 1
        category = 1
        requireView().findViewById<ImageView>(R.id.iv_cat_tab).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.rl_cat_tab).isSelected = true
        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTextColor(resources.getColor(R.color.yellow_ffcf63))
        requireView().findViewById<TextView>(R.id.tv_cat_tab).setTypeface(null,Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tv_cat_tab).textSize = 18f

        queryPetList(true)

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending query so it does not call requireView after the view is gone, since
        // requireView throws once the view is null.
        job?.cancel()
    }
    override fun onResume() {
        super.onResume()
        if ( AgreementPrefs.getBoolean( "ispet_na")){
            AgreementPrefs.put("ispet_na",false)
            requireActivity().loadNative(requireView().findViewById<FrameLayout>(R.id.fy_pet_na))
        }
    }
}
