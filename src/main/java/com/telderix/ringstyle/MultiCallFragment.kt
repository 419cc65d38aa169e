/*
 * Runs a screen where the user enters a name and a number, picks one of five delays and a style,
 * and then posts an EventBus event to start a countdown. setupViews wires every view. The start
 * button runs three steps in order: postEvent, then it stores the chosen delay in
 * TimerStore.timerSeconds, then sendCallEvent builds a TimerState.Started from
 * TimerStore.timerState and the form values. The fragment registers with EventBus in setupViews
 * and unregisters in onDestroy. While registered, it answers a Finished event by posting Idle. The
 * style chosen in CallStyleActivity comes back through onActivityResult.
 */
package com.telderix.ringstyle

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yl.callshow.soundbyte.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.cache.util.ClickBinder
import app.cache.util.AgreementPrefs
import app.agreement.AndroidUtils
import app.feature.main.base.BaseFragment
import app.call.ui.setting.TimerOption
import app.call.ui.setting.TimerState
import app.call.ui.setting.TimerStore
import app.call.ui.setting.OptionAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class MultiCallFragment : BaseFragment() {
    /**
     * Only the first option starts selected, which matches the initial delay of 5.
     */
    val timeItems = arrayListOf(
        TimerOption(5, true),
        TimerOption(10, false),
        TimerOption(20, false),
        TimerOption(30, false),
        TimerOption(40, false)
    )

    var adapter: OptionAdapter? = null
    /**
     * Kept in step with the tapped option and read with !! when the start button fires, so it must
     * stay non-null.
     */
    var delay: Int? = 5
    /**
     * Sent to CallStyleActivity as "style" and put into every Started event with !!. It is
     * replaced by the returned "selectStyle", which is 0 when that extra is absent.
     */
    var selectedStyle: Int? = 1


    override fun getLayoutId(): Int {
        return R.layout.fragment_mul_call
    }

    override fun fetchData() {

    }

    override fun setupViews() {
        AndroidUtils.loadNative(requireActivity(),requireView().findViewById(R.id.rl_mulcall_top))
        AndroidUtils.loadFullScreen(requireActivity(), null)
        // A view made again for the same fragment finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // onResume reads this flag and clears it, so its one-time load runs after each view
        // creation.
        AgreementPrefs.putBoolean("isFirstMul", true);
        // A countdown left ended in TimerStore is reset to Idle with zero seconds, so the next
        // sendCallEvent takes the Idle branch.
        if(TimerStore.isTimerEnd){
            TimerStore.saveTimerState(TimerState.Idle)
            TimerStore.timerSeconds=0
            TimerStore.isTimerEnd=false
        }
        requireView().findViewById<CheckBox>(R.id.cb_ring).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Fires on every change, on or off. The checked value itself is only read later,
                // when sendCallEvent builds the event.
                AndroidUtils.loadInterstitial(requireActivity()) {}
            }

        })
        requireView().findViewById<EditText>(R.id.et_name).filters=arrayOf<InputFilter>(InputFilter.LengthFilter(8))// 最多输入的范围
        requireView().findViewById<EditText>(R.id.et_number).filters=arrayOf<InputFilter>(InputFilter.LengthFilter(11))// 最多输入的位数
        requireView().findViewById<EditText>(R.id.et_name).setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus)
                    // Reacts only when the field gains focus, not when it loses it.
                    AndroidUtils.loadInterstitial(requireActivity()){}
            }
        })
        requireView().findViewById<EditText>(R.id.et_number).setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus)
                    AndroidUtils.loadInterstitial(requireActivity()){}
            }
        })
        requireView().findViewById<EditText>(R.id.et_name)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 去除输入中的空格
                if (s.toString().contains(" ")) {
                    // Splitting on spaces and joining the parts removes every space, so "ab c d"
                    // becomes "abcd". setText calls this watcher again, but the new text has no
                    // space, so the second call changes nothing.
                    val split = s?.toString()?.split(" ")
                    val stringBuffer = StringBuffer()
                    for (i in 0..<(split?.size!!)) {
                        stringBuffer.append(split?.get(i))
                    }
                    view?.findViewById<EditText>(R.id.et_name)?.setText(stringBuffer.toString())
                    view?.findViewById<EditText>(R.id.et_name)?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        requireView().findViewById<EditText>(R.id.et_number)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 去除输入中的空格
                if (s.toString().contains(" ")) {
                    // Same space removal as for et_name, applied to the number field, whose length
                    // filter allows 11 characters.
                    val split = s?.toString()?.split(" ")
                    val stringBuffer = StringBuffer()
                    for (i in 0..<(split?.size!!)) {
                        stringBuffer.append(split?.get(i))
                    }
                    view?.findViewById<EditText>(R.id.et_number)?.setText(stringBuffer.toString())
                    view?.findViewById<EditText>(R.id.et_number)?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        adapter = OptionAdapter()
        // Two fixed columns with scrolling turned off, so the five options sit in three rows and
        // the last row holds one option.
        val layoutManager = object : GridLayoutManager(requireActivity(), 2, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rcv_time_item).adapter = adapter
        adapter?.setList(timeItems)
        adapter?.setOnItemClickListener(object :OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                AndroidUtils.loadInterstitial(requireActivity()){
                    // All options are cleared before the tapped one is flipped, so the tapped
                    // option always ends up selected, even if it was already. Tapping position 2
                    // selects the 20-second option and sets delay to 20.
                    for (item in timeItems) {
                        item.selected = false
                    }
                    timeItems[position].selected = !timeItems[position].selected
                    // The TimerOption objects were changed in place, so the whole list is redrawn.
                    this@MultiCallFragment.adapter?.notifyDataSetChanged()
                    delay = timeItems[position].seconds
                }
            }
        })
        ClickBinder.bindClick(requireView().findViewById<RelativeLayout>(R.id.rl_select_style), object :ClickBinder.ClickListener{
            override fun onClick() {
                AndroidUtils.loadInterstitial(requireActivity()){
                    // onActivityResult acts on request code 101 only when the result code is 103.
                    val intent = Intent(requireActivity(), CallStyleActivity::class.java)
                    intent.putExtra("style",selectedStyle)
                    startActivityForResult(intent, 101)
                }
            }
        })
        ClickBinder.bindClick(requireView().findViewById<TextView>(R.id.tv_ml_click), object : ClickBinder.ClickListener {
            override fun onClick() {
                // postEvent posts Idle first. Then timerSeconds is set before sendCallEvent reads
                // it in the Idle and Running branches.
                AndroidUtils.loadFullScreen(requireActivity()){
                    postEvent()
                    TimerStore.timerSeconds= delay!!
                    sendCallEvent()
                }
            }
        })
    }
    fun postEvent(){
        EventBus.getDefault().post(TimerState.Idle)
        // Cancels the notification with id 9999 through TimerStore.
        TimerStore.cancelNotification(9999)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request or result codes are ignored. A style outside 1–4, such as 0 from a missing
        // extra, is still stored, but the label stays unchanged.
        if(requestCode==101&&resultCode==103){
            val style=data?.getIntExtra("selectStyle",0)
            selectedStyle=style
            when (style) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.tv_style).text ="来电样式1"
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_style).text ="来电样式2"
                }
                3 -> {
                    requireView().findViewById<TextView>(R.id.tv_style).text ="来电样式3"
                }
                4 -> {
                    requireView().findViewById<TextView>(R.id.tv_style).text ="来电样式4"
                }
            }
        }
    }
    /**
     * What gets posted depends on TimerStore.timerState. Idle and Running start the countdown
     * from TimerStore.timerSeconds, a Paused countdown starts again from its own seconds, and
     * an Ended one with its own (none left). Any other state posts nothing.
     */
    fun sendCallEvent() {
        // Name, number and the checkbox are read when this runs, so edits made after the start
        // click are not in the posted event.
        when (val state = TimerStore.timerState) {
            is TimerState.Idle -> {
                EventBus.getDefault().post(
                    TimerState.Started(
                        TimerStore.timerSeconds,
                        requireView().findViewById<EditText>(R.id.et_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,style = selectedStyle!!
                    )
                )
            }

            is TimerState.Paused -> {
                EventBus.getDefault().post(
                    TimerState.Started(
                        state.countdown,
                        requireView().findViewById<EditText>(R.id.et_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,style = selectedStyle!!
                    )
                )
            }

            is TimerState.Ended -> {
                EventBus.getDefault().post(
                    TimerState.Started(
                        state.countdown,
                        requireView().findViewById<EditText>(R.id.et_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,style = selectedStyle!!
                    )
                )
            }

            is TimerState.Running -> {
                EventBus.getDefault().post(
                    TimerState.Started(
                        TimerStore.timerSeconds,
                        requireView().findViewById<EditText>(R.id.et_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,style = selectedStyle!!
                    )
                )
            }

            else -> {
            }
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in setupViews. Unregistering here rather than in
        // onDestroyView is why setupViews checks isRegistered first.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Turns a Finished event into Idle. The fragment's own Idle handler receives that Idle event
     * and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Finished) {
        EventBus.getDefault().post(TimerState.Idle)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Idle) {

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Ended) {

    }

    override fun onResume() {
        super.onResume()
        // setupViews sets the flag to true, so only the first resume after each view creation
        // loads into fl_a_container and clears the flag. Later resumes skip this step.
        if(AgreementPrefs.getBoolean("isFirstMul")){
            AgreementPrefs.putBoolean("isFirstMul", false);
            val adContainer = requireView().findViewById<FrameLayout>(R.id.fl_a_container)
            AndroidUtils.loadNative(requireActivity(),adContainer)
        }
    }
}
