/*
 * Base presenters hold their callback and read the App singleton's Admod on each access, so
 * App.onCreate must already have run.
 */
package com.priberio.fakesms.presenter

import com.priberio.fakesms.Admod
import com.priberio.fakesms.App
import com.priberio.fakesms.event.OnCallBack

abstract class BasePresenter<T : OnCallBack> (protected var mCallBack: T) {
    protected val admodUtils: Admod
        get() {
            return App.instance.admod
        }
}
