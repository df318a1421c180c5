/*
 * Shows a full-screen list of the stored users, each standing for one chat, with a header and an
 * optional footer picked by a key. setKey must run before the dialog is first shown, because
 * onCreate adds viewHeader and showMessageList reads mKey. The adapter reports taps back through
 * callBack. A chat tap opens a MessageListDialog for that user. A delete tap opens a second
 * confirmation dialog, and its yes button, routed through onClick, removes the user from memory
 * and storage.
 */
package com.priberio.fakesms.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.priberio.fakesms.App
import com.priberio.fakesms.R
import com.priberio.fakesms.model.User
import com.priberio.fakesms.utils.DatabaseUtils
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.adapter.UserChatAdapter
import com.priberio.fakesms.view.fragment.AppMessageFrg
import kotlinx.android.synthetic.main.frg_app_message.*
import java.util.Collections

class AppMessageDialog(ctx: Context) : Dialog(ctx, R.style.AppTheme), OnActionCallBack,
    View.OnClickListener {

    /**
     * Set up in initRecyclerView, which must run before loadMessageList calls updateList on it.
     */
    lateinit var adapter: UserChatAdapter
    private lateinit var mKey: String

    private lateinit var user: User
    /**
     * A reused confirmation dialog that is separate from this one; onClick handles its two
     * buttons.
     */
    private val dialogNotification = Dialog(context)

    var callback: OnActionCallBack? = null

    var viewHeader: View? = null
    var viewFooter: View? = null

    var userList = mutableListOf<User>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frg_app_message)
        initView()
    }

    private fun initView() {
        // viewHeader and viewFooter come from setKey, so calling setKey after the dialog is shown
        // does not change them.
        fr_header.addView(viewHeader)
        if (viewFooter != null) {
            fr_footer.addView(viewFooter)
        }

        initRecyclerView()
        loadMessageList()
    }

    private fun loadMessageList() {
        userList = DatabaseUtils.instance.getUserList(context)
        // Reversed so the last stored entry shows first: stored [A, B, C] displays as [C, B, A].
        Collections.reverse(userList)

        adapter.updateList(userList)
    }

    /**
     * Inflated with no parent, so the view can later be added to fr_header or fr_footer.
     */
    private fun getView(resLayout: Int): View? {
        return LayoutInflater.from(context).inflate(resLayout, null, false)
    }

    private fun initRecyclerView() {
        rc_app_message.layoutManager = LinearLayoutManager(context)

        // The adapter starts with the empty list; loadMessageList then replaces userList with a
        // new list and hands that list to updateList.
        adapter = UserChatAdapter(userList, context)
        adapter.callback = this
        rc_app_message.adapter = adapter
    }

    override fun callBack(obj: Any?, key: String) {
        if (key == UserChatAdapter.KEY_USER_CHAT) {
            val user = obj as User
            showMessageList(user)

        } else if (key == UserChatAdapter.KEY_DELETE) {
            val user = obj as User
            confirmDeleteUser(user)
        }
    }

    private fun confirmDeleteUser(user: User) {
        // Kept in a field because onClick only receives the tapped view and needs to know which
        // user to delete.
        this.user = user

        val window = dialogNotification.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable, so only tv_no or tv_yes closes it.
        dialogNotification.setCancelable(false)
        dialogNotification.setContentView(R.layout.frg_notification)

        val tvNotification = dialogNotification.findViewById<TextView>(R.id.tv_notification)
        tvNotification.text = context.getString(R.string.txt_delete_file_notification)

        dialogNotification.findViewById<TextView>(R.id.tv_no).setOnClickListener(this)
        dialogNotification.findViewById<TextView>(R.id.tv_yes).setOnClickListener(this)

        dialogNotification.show()
    }

    private fun deleteUser(user: User) {
        // Drops the matching entry from the list in memory, then writes the whole list back to
        // storage, turned back to the stored order (oldest first).
        userList.remove(user)
        DatabaseUtils.instance.saveList(context, userList.asReversed())

        adapter.updateList(userList)
    }

    private fun showMessageList(user: User) {
        val dialog = MessageListDialog(context)
        // mKey is lateinit, so this throws if setKey was never called.
        dialog.setData(user, mKey)
        dialog.show()
        // Called after show(), so the child dialog's onCreate has already run when its list
        // arrives.
        dialog.setListMessage(user.messageList!!.toMutableList())

        App.instance.admod.loadInterstitialAds()
    }

    /**
     * Keys not matched below leave viewHeader and viewFooter unchanged; KEY_MESSAGE is the only
     * key that clears the footer.
     */
    fun setKey(key: String) {
        this.mKey = key

        when (key) {
            AppMessageFrg.KEY_MESSAGE -> {
                viewHeader = getView(R.layout.item_header_message)
                viewFooter = null
            }

            AppMessageFrg.KEY_MESSENGER -> {
                viewHeader = getView(R.layout.item_header_messenger)
                viewFooter = getView(R.layout.item_footer_messenger)
            }

            AppMessageFrg.KEY_LINE -> {
                viewHeader = getView(R.layout.item_header_line)
                viewFooter = getView(R.layout.item_footer_line)
            }

            AppMessageFrg.KEY_WE_CHAT -> {
                viewHeader = getView(R.layout.item_header_wechat)
                viewFooter = getView(R.layout.item_footer_wechat)
            }

            AppMessageFrg.KEY_WHATSAPP -> {
                viewHeader = getView(R.layout.item_header_whatsapp)
                viewFooter = getView(R.layout.item_footer_whatsapp)
            }
        }
    }

    override fun onBackPressed() {
        // The first back press only leaves long-click mode and redraws the rows; a second press
        // closes the dialog.
        if (adapter.isLongClick) {
            adapter.isLongClick = false
            adapter.notifyDataSetChanged()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Either button closes the prompt; only tv_yes goes on to delete the user saved in
        // confirmDeleteUser.
        dialogNotification.dismiss()

        when (v?.id) {
            R.id.tv_yes -> {
                deleteUser(user)
            }
        }
    }
}
