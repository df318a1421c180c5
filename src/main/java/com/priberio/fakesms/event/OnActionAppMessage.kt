/*
 * Callback that gets the app list, or null after a selection change.
 */
package com.priberio.fakesms.event

import com.priberio.fakesms.model.AppMessage

interface OnActionAppMessage : OnCallBack {
    fun callBack(appMessageList: MutableList<AppMessage>?)
}
