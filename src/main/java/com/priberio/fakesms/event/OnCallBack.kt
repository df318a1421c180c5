/*
 * Empty marker interface that bounds the callback type each presenter holds.
 */
package com.priberio.fakesms.event

interface OnCallBack {
}
