/*
 * Groups small Android helpers behind one shared instance. The helpers show a short toast, read an
 * asset as text through the application object, and start activities: the store page for this
 * package, a chooser that shares the store link, a support e-mail draft, and a store search by
 * publisher.
 */
package com.priberio.fakesms.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.priberio.fakesms.App
import com.priberio.fakesms.R

class CommonUtils {
    companion object {
        /**
         * A public, reassignable instance that callers use to reach the helpers instead of
         * building their own.
         */
        var instance: CommonUtils = CommonUtils()
    }
    /**
     * Publisher name placed after pub: in the store search that moreApp starts.
     */
    private val DEVELOPER = "Priberio"

    fun showToast(ctx: Context, message: String) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the whole text of the asset file, read through the app's own assets.
     */
    fun readFileFromAssets(name: String): String {
        // use closes the reader, and the asset stream under it, even when readText throws; a
        // missing asset makes open throw before any text is read.
        return App.instance.assets.open(name).bufferedReader().use { it.readText() }
    }

    fun rateApp(activity: Activity) {
        // The market scheme needs a store app to handle it; with none installed, startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }

    fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName)
        // createChooser shows the app picker every time, titled with the app name, instead of
        // letting a default handler take the send.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)))
    }

    /**
     * Starts an e-mail whose subject names the app; the user fills in the address.
     */
    fun support(activity: Activity) {
        // ACTION_SENDTO with a bare mailto URI limits the handlers to e-mail apps.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        activity.startActivity(intent)
    }

    fun moreApp(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DEVELOPER)))
    }
}
