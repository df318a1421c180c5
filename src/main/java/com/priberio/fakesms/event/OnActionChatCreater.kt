/*
 * Callbacks a chat-creation screen gets for validation failures, picked images, contacts and valid
 * users.
 */
package com.priberio.fakesms.event

import com.priberio.fakesms.model.User

interface OnActionChatCreater : OnCallBack {
    fun errorImage()
    fun errorName()
    fun errorPhone()
    fun startCreateMessage(user: User)
    fun onPickedImage(url: String)
    fun onContactResult(name: String?, phoneNumber: String)
}
