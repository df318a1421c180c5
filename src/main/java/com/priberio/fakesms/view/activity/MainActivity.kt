/*
 * Hosts two fragments in one container and switches between them with a two-button tab bar, and
 * wires the drawer menu items to policy, more-apps, rate, share and support actions. Both
 * fragments are added once in initView and afterwards only shown or hidden, so each keeps its
 * state across switches. updateUI restyles the tabs and then calls showFragment, which depends on
 * addFragment having set the fragment fields first.
 */
package com.priberio.fakesms.view.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.priberio.fakesms.R
import com.priberio.fakesms.utils.CommonUtils
import com.priberio.fakesms.view.base.BaseActivity
import com.priberio.fakesms.view.fragment.AppMessageFrg
import com.priberio.fakesms.view.fragment.ChatCreaterFrg

class MainActivity : BaseActivity(), View.OnClickListener {

    private var chatAppsFrg: AppMessageFrg? = null
    private var createrFrg: ChatCreaterFrg? = null

    private val TAG_LIST_CHAT = "TAG_LIST_CHAT"
    private val TAG_CREATE_CHAT = "TAG_CREATE_CHAT"

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        addEvent()
        // This must run before any tab click, since showFragment dereferences both fragment fields
        // with !!.
        addFragment()
        getAdmodUtils().loadBanner(findViewById<FrameLayout>(R.id.fr_ads))
    }


    private fun addEvent() {
        findViewById<LinearLayout>(R.id.ln_list_chat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_create_chat).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_nav).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_policy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_rate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_share).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_support).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_more_app).setOnClickListener(this)
    }

    private fun addFragment() {
        createrFrg = ChatCreaterFrg()
        chatAppsFrg = AppMessageFrg()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fr_content, chatAppsFrg!!,TAG_LIST_CHAT)
        // Both fragments share one container. Hiding the list fragment leaves the creator fragment
        // as the one visible at start.
        transaction.add(R.id.fr_content, createrFrg!!,TAG_CREATE_CHAT).hide(chatAppsFrg!!)
        transaction.commit()
    }

    /**
     * A click with a null view or an id not listed here falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ln_create_chat -> updateUI(TAG_CREATE_CHAT)
            R.id.ln_list_chat -> updateUI(TAG_LIST_CHAT)
            R.id.iv_nav -> findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
            R.id.ln_policy -> startActivity(Intent(this, PolicyActivity::class.java))
            R.id.ln_more_app -> CommonUtils.instance.moreApp(this)
            R.id.ln_rate -> CommonUtils.instance.rateApp(this)
            R.id.ln_share -> CommonUtils.instance.shareApp(this)
            R.id.ln_support -> CommonUtils.instance.support(this)
        }
    }

    /**
     * Gives the selected tab a filled shape and white text, and resets the other tab to the
     * default shape and app colour. Any tag other than TAG_CREATE_CHAT is treated as the list tab.
     */
    private fun updateUI(tag: String) {
        if (tag == TAG_CREATE_CHAT) {
            findViewById<LinearLayout>(R.id.ln_create_chat).setBackgroundResource(R.drawable.bg_left_shape)
            findViewById<TextView>(R.id.tv_create_chat).setTextColor(getColor(R.color.colorWhite))
            findViewById<LinearLayout>(R.id.ln_list_chat).setBackgroundResource(R.drawable.bg_default_shape)
            findViewById<TextView>(R.id.tv_list_chat).setTextColor(getColor(R.color.colorApp))

        } else {
            findViewById<LinearLayout>(R.id.ln_list_chat).setBackgroundResource(R.drawable.bg_right_shape)
            findViewById<TextView>(R.id.tv_list_chat).setTextColor(getColor(R.color.colorWhite))
            findViewById<LinearLayout>(R.id.ln_create_chat).setBackgroundResource(R.drawable.bg_default_shape)
            findViewById<TextView>(R.id.tv_create_chat).setTextColor(getColor(R.color.colorApp))
        }
        showFragment(tag)
    }

    /**
     * Show and hide go in one transaction, so after it commits only one of the two fragments is
     * visible. The commit is scheduled rather than applied at once.
     */
    private fun showFragment(tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        if (tag == TAG_CREATE_CHAT) {
            transaction.show(createrFrg!!).hide(chatAppsFrg!!)
            transaction.commit()
        } else {
            transaction.show(chatAppsFrg!!).hide(createrFrg!!)
            transaction.commit()
        }
    }

    /**
     * This does not call super, so the default back handling is replaced by backInMain.
     */
    override fun onBackPressed() {
            backInMain()
    }
}
