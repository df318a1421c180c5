/*
 * Base for fragments with a presenter of type T. onCreateView inflates getLayoutId without
 * attaching it to the container and hands the view to initView before returning it. mCallBack is
 * lateinit, so it must be assigned before any read.
 */
package com.priberio.fakesms.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.priberio.fakesms.Admod
import com.priberio.fakesms.App
import com.priberio.fakesms.view.OnActionCallBack

abstract class BaseFragment<T> : Fragment() {
    var mPresenter: T? = null
        protected set
    lateinit var mCallBack: OnActionCallBack

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        initView(view)
        return view
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(v: View)

    protected fun getAdmod(): Admod {
        return App.instance.admod
    }
}
