/*
 * Shows a list of chat app choices and opens a preview of the selected one through
 * AppMessagePresenter. initView creates the presenter before the list, so that loadData can run at
 * the end of initRecyclerView. The presenter answers through callBack with a list, which is pushed
 * to MyAppAdapter. Tapping an item records its key and asks the presenter to mark it as chosen,
 * and tapping the start row asks the presenter to show the current key.
 */
package com.priberio.fakesms.view.fragment

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priberio.fakesms.R
import com.priberio.fakesms.event.OnActionAppMessage
import com.priberio.fakesms.model.AppMessage
import com.priberio.fakesms.presenter.AppMessagePresenter
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.adapter.MyAppAdapter
import com.priberio.fakesms.view.base.BaseFragment

class AppMessageFrg : BaseFragment<AppMessagePresenter>(), View.OnClickListener, OnActionCallBack,
    OnActionAppMessage {

    /**
     * These keys are also the cases that MessageListDialog.updateUI switches on to pick its
     * layouts and colours.
     */
    companion object {
        val KEY_MESSAGE = "KEY_MESSAGE"
        val KEY_MESSENGER = "KEY_MESSENGER"
        val KEY_LINE = "KEY_LINE"
        val KEY_WE_CHAT = "KEY_WE_CHAT"
        val KEY_WHATSAPP = "KEY_WHATSAPP"
    }

    private lateinit var rcMyApp: RecyclerView
    private lateinit var adapter: MyAppAdapter
    /**
     * Starts at KEY_MESSAGE, so pressing start before picking anything uses that key.
     */
    private var currentPickedApp = KEY_MESSAGE
    private lateinit var appMessageList: MutableList<AppMessage>
    override fun getLayoutId() = R.layout.frg_list_chat

    override fun initView(v: View) {
        rcMyApp = v.findViewById(R.id.rc_my_app)
        v.findViewById<LinearLayout>(R.id.ln_start).setOnClickListener(this)
        initPresenter()
        initRecyclerView()
    }

    private fun initPresenter() {
        mPresenter = AppMessagePresenter(this)
    }

    private fun initRecyclerView() {
        // The adapter starts with an empty list that callBack later replaces.
        appMessageList = mutableListOf()
        adapter = MyAppAdapter(appMessageList, context)
        adapter.callback = this
        rcMyApp.layoutManager = LinearLayoutManager(context)
        rcMyApp.adapter = adapter
        mPresenter?.loadData()
    }

    override fun onClick(v: View?) {
        // context!! throws if the fragment is no longer attached.
        mPresenter?.showAppMessage(context!!, currentPickedApp)
    }

    override fun callBack(obj: Any?, key: String) {
        when (key) {
            // Only this key is handled; obj is cast to AppMessage, and the cast throws for any
            // other type.
            MyAppAdapter.KEY_APP_MESSAGE -> {
                val appMessage = obj as AppMessage
                currentPickedApp = appMessage.key
                mPresenter?.chooseApp(appMessage, appMessageList)
            }
        }
    }

    override fun callBack(appMessageList: MutableList<AppMessage>?) {
        // A null result re-sends the list already held; otherwise the new list replaces the stored
        // reference, so later chooseApp calls work on it.
        if (appMessageList == null) {
            adapter.updateList(this.appMessageList)
        } else {
            this.appMessageList = appMessageList
            adapter.updateList(appMessageList)
        }

    }
}
