/*
 * Robolectric tests for the main screen. They cover the starting tab, switching tabs and the tab
 * colors, opening the side menu, the intents its entries start, and exiting with a double back
 * press. Every test launches its own activity with the launch helper and checks results through
 * the views, Robolectric shadows and the latest toast.
 */
package com.priberio.fakesms

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.priberio.fakesms.view.activity.MainActivity
import com.priberio.fakesms.view.activity.PolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun appStartsOnChatCreator() {
        // Both fragment tags must exist or the !! throws; the creator is visible and the list
        // fragment is hidden.
        val activity = launch()
        assertTrue(activity.application is App)
        assertTrue(activity.findViewById<EditText>(R.id.edt_name).isShown)
        assertFalse(activity.supportFragmentManager.findFragmentByTag("TAG_CREATE_CHAT")!!.isHidden)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("TAG_LIST_CHAT")!!.isHidden)
    }

    @Test
    fun tabsSwitchBetweenCreatorAndList() {
        val activity = launch()
        activity.tap<View>(R.id.ln_list_chat)
        assertTrue(activity.findViewById<View>(R.id.rc_my_app).isShown)
        assertFalse(activity.findViewById<EditText>(R.id.edt_name).isShown)
        // The selected tab's label turns white, and the other tab's label takes the app color.
        assertEquals(activity.getColor(R.color.colorWhite), activity.findViewById<TextView>(R.id.tv_list_chat).currentTextColor)
        assertEquals(activity.getColor(R.color.colorApp), activity.findViewById<TextView>(R.id.tv_create_chat).currentTextColor)

        activity.tap<View>(R.id.ln_create_chat)
        assertTrue(activity.findViewById<EditText>(R.id.edt_name).isShown)
        assertFalse(activity.findViewById<View>(R.id.rc_my_app).isShown)
    }

    private fun MainActivity.openMenu(): DrawerLayout {
        tap<View>(R.id.iv_nav)
        // The drawer is looked up after the tap; 60 rounds of 16 ms give about 960 ms of looper
        // time, enough for the slide to finish.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Robolectric draws no frames: drive the slide as the device's frames would.
        repeat(60) { idle(16); drawer.computeScroll() }
        return drawer
    }

    @Test
    fun navOpensSideMenu() {
        assertTrue(launch().openMenu().isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun policyShowsAssetTextAndBackCloses() {
        val activity = launch()
        activity.openMenu()
        activity.tap<View>(R.id.ln_policy)
        val started = shadowOf(activity).nextStartedActivity
        // Only the target class is checked; the started intent is then used to build the policy
        // activity.
        assertEquals(PolicyActivity::class.java.name, started.component!!.className)

        val policy = Robolectric.buildActivity(PolicyActivity::class.java, started).setup().get()
        // The text comes from an asset, and the check only looks for the word contacts.
        assertTrue(policy.findViewById<TextView>(R.id.tv_policy).text.toString().contains("contacts"))
        policy.tap<View>(R.id.iv_back)
        assertTrue(policy.isFinishing)
    }

    @Test
    fun menuRateShareSupportMoreStartIntents() {
        val activity = launch()
        activity.openMenu()
        activity.tap<View>(R.id.ln_rate)
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The store URI carries the app's package name.
        assertEquals("market://details?id=com.priberio.fakesms", rate.dataString)

        activity.tap<View>(R.id.ln_share)
        val chooser = shadowOf(activity).nextStartedActivity
        // Sharing goes through a chooser that wraps the send intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.priberio.fakesms"))

        activity.tap<View>(R.id.ln_support)
        val support = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, support.action)
        assertEquals("mailto", support.data!!.scheme)
        assertEquals(activity.getString(R.string.app_name), support.getStringExtra(Intent.EXTRA_SUBJECT))

        activity.tap<View>(R.id.ln_more_app)
        val more = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, more.action)
        // Only the prefix is checked, not the publisher name.
        assertTrue(more.dataString!!.startsWith("market://search?q=pub:"))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val activity = launch()
        activity.onBackPressed()
        // The first press only warns with a toast.
        assertEquals(activity.getString(R.string.txt_press_back_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // A second press after the two seconds have passed only warns again.
        Thread.sleep(2100)
        // Clears the earlier toast so that the next check sees a new one.
        ShadowToast.reset()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.txt_press_back_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // This press comes within two seconds of the previous one, so the activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
