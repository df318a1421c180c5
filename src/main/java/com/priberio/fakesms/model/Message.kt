/*
 * One chat message: its text and an integer type code.
 */
package com.priberio.fakesms.model

class Message(var msg: String, var type: Int) {
}
