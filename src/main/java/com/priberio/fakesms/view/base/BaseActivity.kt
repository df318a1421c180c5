/*
 * Base for the app's activities. onCreate locks portrait, sets the layout from getLayoutId, makes
 * the window pan above the keyboard, then calls initView, so views exist by then. backInMain gives
 * press-back-twice-to-exit.
 */
package com.priberio.fakesms.view.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.priberio.fakesms.Admod
import com.priberio.fakesms.App
import com.priberio.fakesms.R
import com.priberio.fakesms.utils.CommonUtils

abstract class BaseActivity : AppCompatActivity() {

    private var preTime: Long = 0
    private val TWO_SECOND: Long = 2000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getLayoutId())
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        initView()
    }

    protected fun getAdmodUtils(): Admod {
        return App.instance.admod
    }

    protected abstract fun initView()

    protected abstract fun getLayoutId(): Int

    protected open fun backInMain() {
        val currentTime = System.currentTimeMillis()
        // First press at time t shows a toast and stores t; a press at t+1500 ms exits, one at
        // t+2500 ms toasts again.
        if ((currentTime - preTime) > TWO_SECOND) {
            CommonUtils.instance.showToast(this, getString(R.string.txt_press_back_to_exit))
            preTime = currentTime
        } else {
            super.onBackPressed()
        }
    }
}
