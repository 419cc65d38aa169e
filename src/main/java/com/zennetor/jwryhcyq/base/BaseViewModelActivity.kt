/*
 * Creates the view model and runs prepareData before the inherited initPage, so mViewModel is set
 * before initViews and initAd use it.
 */
package com.zennetor.jwryhcyq.base

import android.os.Bundle
import com.ui.viewmodel.UiLauncher

abstract class BaseViewModelActivity<VM: UiLauncher> : BaseActivity() {

    protected lateinit var mViewModel: VM

    override fun initPage(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()

        prepareData()

        super.initPage(savedInstanceState)
    }

    abstract fun createViewModel(): VM

    abstract fun prepareData()

}
