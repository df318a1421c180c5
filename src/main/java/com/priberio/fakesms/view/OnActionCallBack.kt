package com.priberio.fakesms.view

/**
 * obj may be null. key tells the receiver how to read obj.
 */
public interface OnActionCallBack {
    fun callBack(obj: Any?, key: String)
}
