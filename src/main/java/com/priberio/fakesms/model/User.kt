/*
 * A chat contact with name, phone, image URL, messages and time.
 */
package com.priberio.fakesms.model

class User(var name: String, var phone: String, var urlImage: String) {
    var messageList: List<Message>? = null
    var time : Long = 0
}
