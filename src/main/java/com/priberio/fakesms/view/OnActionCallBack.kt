package com.priberio.fakesms.view

/**
 * Both arguments may be null. action tells the receiver how to read data.
 */
public interface OnActionCallBack {
    fun callBack(data: Any?, action: String?)
}
