/*
 * Lets the user write a chat for one User, message by message, picking for each whether it is from
 * the friend or from "me". Sent texts are added to messageList, which the adapter shows. Saving
 * stores that list and the current time on the User, passes the User to callback under
 * KEY_CREATE_MESSAGE, and closes the dialog. Going back with unsaved messages opens a second
 * confirmation dialog; its yes closes both dialogs without saving. setData should be called before
 * the dialog is shown.
 */
package com.priberio.fakesms.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.priberio.fakesms.R
import com.priberio.fakesms.model.Message
import com.priberio.fakesms.model.User
import com.priberio.fakesms.utils.CommonUtils
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.adapter.MessageAdapter
import kotlinx.android.synthetic.main.frg_create_message.*

class CreateMessageDialog(ctx: Context) : Dialog(ctx, R.style.AppTheme), View.OnClickListener {

    companion object {
        /**
         * Other classes can read it, but it can only be changed in here.
         */
        var KEY_CREATE_MESSAGE = "KEY_CREATE_MESSAGE"
            private set
    }

    private lateinit var adapter: MessageAdapter

    var callback: OnActionCallBack? = null

    private var user: User? = null
    private val dialogNotification = Dialog(context)

    private val TAG_ME = "TAG_ME"
    private val TAG_FRIEND = "TAG_FRIEND"

    // New messages are from the friend until tv_me is tapped.
    private var currentTag = TAG_FRIEND
    private var messageList = mutableListOf<Message>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frg_create_message)
        initView()
    }

    private fun initView() {
        updateUI(currentTag)
        initRecyclerView()

        tv_friend.setOnClickListener(this)
        tv_me.setOnClickListener(this)

        iv_save.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_send.setOnClickListener(this)
    }

    private fun initRecyclerView() {
        rc_message.layoutManager = LinearLayoutManager(context)

        adapter = MessageAdapter(messageList, context)
        // user is only passed here, so calling setData after the dialog is shown does not reach
        // the adapter.
        adapter.setUser(user)
        rc_message.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_friend -> {
                updateUI(TAG_FRIEND)
            }

            R.id.tv_me -> {
                updateUI(TAG_ME)
            }

            R.id.iv_save -> {
                saveList()
            }

            R.id.iv_back -> {
                // Only asks for confirmation when there is something to lose.
                if (messageList.size > 0)
                    saveNotification()
                else
                    this.dismiss()
            }

            R.id.tv_send -> {
                sendMessage()
            }

            // tv_no and tv_yes belong to dialogNotification; they land here because
            // saveNotification sets this dialog as their listener.
            R.id.tv_no -> {
                dialogNotification.dismiss()
            }

            R.id.tv_yes -> {
                dialogNotification.dismiss()
                this.dismiss()
            }
        }
    }

    private fun saveNotification() {
        val window = dialogNotification.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The layout is set again on each back press, and no text is put into it, so the layout's
        // own wording shows.
        dialogNotification.setContentView(R.layout.frg_notification)
        dialogNotification.findViewById<TextView>(R.id.tv_no).setOnClickListener(this)
        dialogNotification.findViewById<TextView>(R.id.tv_yes).setOnClickListener(this)
        dialogNotification.show()
    }

    private fun sendMessage() {
        // Blank or whitespace-only input is ignored, but non-blank text is stored as typed,
        // without trimming.
        if (edt_message.text.toString().trim().isEmpty())
            return

        // Side encoding: 0 means friend, 1 means me.
        val type = if (currentTag == TAG_FRIEND) 0 else 1
        messageList.add(Message(edt_message.text.toString(), type))
        adapter.updateList(messageList)

        rc_message.smoothScrollToPosition(messageList.size)
        edt_message.setText("")
    }

    private fun saveList() {
        if (messageList.size == 0) {
            CommonUtils.instance.showToast(
                context,
                context.getString(R.string.txt_error_save_list)
            )
            return
        }

        // The same list object is assigned, so later changes to messageList also show up on the
        // user.
        user?.messageList = messageList
        user?.time = System.currentTimeMillis()

        // user!! throws if setData was never called.
        callback?.callBack(user!!, KEY_CREATE_MESSAGE)
        this.dismiss()
    }

    // The chosen side's button gets the default shape with dark text, and the other button gets
    // its side shape with white text.
    private fun updateUI(tag: String) {
        currentTag = tag
        if (tag == TAG_FRIEND) {
            tv_me.setBackgroundResource(R.drawable.bg_right_shape)
            tv_me.setTextColor(context.getColor(R.color.colorWhite))

            tv_friend.setBackgroundResource(R.drawable.bg_default_shape)
            tv_friend.setTextColor(context.getColor(R.color.colorPrimaryDark))

        } else {
            tv_friend.setBackgroundResource(R.drawable.bg_left_shape)
            tv_friend.setTextColor(context.getColor(R.color.colorWhite))

            tv_me.setBackgroundResource(R.drawable.bg_default_shape)
            tv_me.setTextColor(context.getColor(R.color.colorPrimaryDark))
        }
    }

    fun setData(user: User) {
        this.user = user
    }
}
