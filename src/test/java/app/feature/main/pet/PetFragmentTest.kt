/*
 * Drives the pet list and detail screens against the test server. The first test pages cats twenty
 * at a time until a short page turns load more off, refreshes, switches to dogs, checks that a
 * repeat tab tap sends nothing, opens a detail from a row, then goes offline. The second opens a
 * detail by pet name and checks its texts and ratings.
 */
package app.feature.main.pet

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.cache.util.AgreementPrefs
import com.midabex.detail.PetDetailActivity
import com.mivalio.model.PetData
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yl.callshow.soundbyte.R
import host.TestHost
import host.goOffline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PetFragmentTest {
    private lateinit var host: FragmentActivity
    private lateinit var fragment: PetFragment

    /**
     * Reads names from the adapter's data, so items not yet laid out still count.
     */
    private fun names() = ((fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list).adapter as PetAdapter).data as List<PetData>).map { it.name }
    private fun view(id: Int) = fragment.requireView().findViewById<View>(id)
    private val refresh get() = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    @Test
    fun catsAndDogsPageByPage() {
        // Reading the server first puts it in place before the fragment's first request.
        TestHost.server
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = PetFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        TestHost.waitFor { names().size == 20 }
        // The first load leaves "test-key" stored under "jisu_ak".
        assertEquals("test-key", AgreementPrefs.getString("jisu_ak"))
        assertEquals("布偶猫", names()[0])
        assertEquals(20, names().toSet().size)
        // Load more is read from a private SmartRefreshLayout field by reflection.
        assertEquals(true, ReflectionHelpers.getField<Boolean>(refresh, "mEnableLoadMore"))

        // The second page adds one pet, making 21, and after it load more is off.
        fragment.onLoadMore(refresh)
        TestHost.waitFor { names().size == 21 }
        assertFalse(ReflectionHelpers.getField<Boolean>(refresh, "mEnableLoadMore"))
        // Refresh replaces the list with the first page alone, back to 20.
        fragment.onRefresh(refresh)
        TestHost.waitFor { names().size == 20 }

        view(R.id.rl_dog_tab).performClick()
        TestHost.waitFor { names().firstOrNull() == "金毛寻回犬" }
        assertEquals(View.VISIBLE, view(R.id.iv_dog_tab).visibility)
        assertEquals(View.INVISIBLE, view(R.id.iv_cat_tab).visibility)
        // Counting requests around a second tap on the selected dog tab shows it sends none.
        val before = TestHost.server.requests.size
        view(R.id.rl_dog_tab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, TestHost.server.requests.size)

        shadowOf(Looper.getMainLooper()).idle()
        // Row 1 of the dog list is expected to open the detail with petName 拉布拉多犬.
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("拉布拉多犬", shadowOf(host).nextStartedActivity.getStringExtra("petName"))

        goOffline()
        // Offline, the query shows the network error toast.
        fragment.queryPetList(true)
        assertEquals("当前网络错误，请检查网络", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPetsDetail() {
        TestHost.server
        // This test stores the key itself before opening the detail screen.
        AgreementPrefs.put("jisu_ak", "test-key")
        val intent = Intent(RuntimeEnvironment.getApplication(), PetDetailActivity::class.java).putExtra("petName", "波斯猫")
        val detail = Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        TestHost.waitFor { text(R.id.tv_price).isNotEmpty() }
        assertEquals("宠物名称：波斯猫", text(R.id.tv_pet_name))
        assertEquals("原产地：伊朗    寿命：12-17年", text(R.id.tv_nation_life))
        assertEquals("价格：3000-10000元", text(R.id.tv_price))
        assert(text(R.id.tv_message).startsWith("波斯猫原产伊朗"))
        val ratings = listOf(R.id.rating_sticky, R.id.rating_beauty, R.id.rating_shout, R.id.rating_odour,
            R.id.rating_friendly, R.id.rating_saliva, R.id.rating_lint, R.id.rating_active).map { detail.findViewById<RatingBar>(it).rating }
        // Each of the eight ratings must lie between 2 and 5 stars.
        assert(ratings.all { it in 2f..5f })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ly_relative).visibility)
    }
}
