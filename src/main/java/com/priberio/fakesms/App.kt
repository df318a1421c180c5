/*
 * Keeps the running Application in a static field and creates its Admod when started.
 */
package com.priberio.fakesms

import android.app.Application

class App : Application() {
    lateinit var admod: Admod
    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        admod = Admod()
    }
}
