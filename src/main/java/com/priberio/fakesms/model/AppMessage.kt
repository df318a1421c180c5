/*
 * One selectable chat app: display name, drawable id, checked flag and key.
 */
package com.priberio.fakesms.model

class AppMessage(var mName: String, var mImage: Int, var isChecked: Boolean, var key: String) {
}
