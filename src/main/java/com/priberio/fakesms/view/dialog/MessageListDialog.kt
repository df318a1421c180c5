/*
 * Builds a full-screen chat-style dialog whose header, footer, bubble icons and colours depend on
 * a key string. setData stores the user and key and calls updateUI, which inflates that key's
 * header and footer and fills the icon and colour fields. All of this must happen before the
 * dialog is shown, because onCreate's initView reads viewHeader, mKey and user, and the last two
 * are lateinit. setListMessage then hands the message list, the user and the chosen style fields
 * to a MessageAdapter on the list view, and tapping the back text dismisses the dialog.
 */
package com.priberio.fakesms.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.priberio.fakesms.R
import com.priberio.fakesms.model.Message
import com.priberio.fakesms.model.User
import com.priberio.fakesms.view.adapter.MessageAdapter
import com.priberio.fakesms.view.fragment.AppMessageFrg

import de.hdodenhof.circleimageview.CircleImageView

class MessageListDialog(ctx: Context) : Dialog(ctx, R.style.AppTheme), View.OnClickListener {

    /**
     * Both views are inflated by updateUI; initView always attaches the header, but skips a null
     * footer.
     */
    private var viewHeader: View? = null
    private var viewFooter: View? = null

    private lateinit var user: User

    private lateinit var mKey: String

    /**
     * Drawable resource ids for the incoming (left) and outgoing (right) bubbles; they stay 0
     * until updateUI matches a key.
     */
    private var ivLeftChat = 0
    private var ivRightChat = 0

    /**
     * Colours are kept as hex strings and passed unchanged to MessageAdapter; white stays in place
     * for any key that updateUI does not match.
     */
    private var textColorLeft: String = "#FFFFFF"
    private var textColorRight: String = "#FFFFFF"

    private var bgColorRight: String = "#FFFFFF"
    private var bgColorLeft: String = "#FFFFFF"

    /**
     * Black by default; updateUI switches it to white for three keys, and the other two keep
     * black.
     */
    private var titleColor :Int= context.getColor(R.color.colorBlack)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to come before setContentView, because a window feature cannot be requested
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frg_list_message)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fr_header).addView(viewHeader)
        if (viewFooter != null) {
            findViewById<FrameLayout>(R.id.fr_footer).addView(viewFooter)
        }
        // The avatar is loaded from user.urlImage with Glide for every key except KEY_WE_CHAT and
        // KEY_MESSAGE, which get no avatar load here.
        if (!mKey.equals(AppMessageFrg.KEY_WE_CHAT) && !mKey.equals(AppMessageFrg.KEY_MESSAGE)) {
            Glide.with(context).load(user.urlImage).into(findViewById<CircleImageView>(R.id.iv_avatar))
        }
        findViewById<TextView>(R.id.tv_name).text = user.name
        findViewById<TextView>(R.id.tv_name).setTextColor(titleColor)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Only the layout manager is set here; the adapter arrives later through setListMessage.
        findViewById<RecyclerView>(R.id.rc_list_message)
            .layoutManager = LinearLayoutManager(context)

    }

    /**
     * A key that matches no branch leaves every field at its previous value.
     */
    fun updateUI(key: String) {
        when (key) {
            AppMessageFrg.KEY_MESSAGE -> {
                viewHeader = getView(R.layout.item_header_sms_message)
                viewFooter = getView(R.layout.item_footer_sms_message)
                ivLeftChat = R.mipmap.ic_left_message
                ivRightChat = R.mipmap.ic_right_message

                // The arguments run left background, right background, left text, right text, so
                // for KEY_MESSAGE the incoming bubble is #FBFBFB with black text and the outgoing
                // one is #26C896 with white text.
                setColor("#FBFBFB", "#26C896", "#000000", "#FFFFFF")

                //================ Messenger =====================\\
            } AppMessageFrg.KEY_MESSENGER -> {
                viewHeader = getView(R.layout.item_header_sms_messenger)
                viewFooter = getView(R.layout.item_footer_sms_messenger)
                ivLeftChat = R.mipmap.ic_left_messenger
                ivRightChat = R.mipmap.ic_right_messenger

                setColor("#F0F0F0", "#0284FF", "#000000", "#FFFFFF")

                //================== LINE =====================\\
            } AppMessageFrg.KEY_LINE -> {
                viewHeader = getView(R.layout.item_header_sms_line)
                viewFooter = getView(R.layout.item_footer_sms_line)
                ivLeftChat = R.mipmap.ic_left_line
                ivRightChat = R.mipmap.ic_right_line

                setColor("#F0F0F0", "#B1E485", "#000000", "#000000")
                titleColor = context.getColor(R.color.colorWhite)
                //================== We Chat =================\\
            } AppMessageFrg.KEY_WE_CHAT -> {
                viewHeader = getView(R.layout.item_header_sms_wechat)
                viewFooter = getView(R.layout.item_footer_sms_wechat)
                titleColor = context.getColor(R.color.colorWhite)
                ivLeftChat = R.mipmap.ic_left_wechat
                ivRightChat = R.mipmap.ic_right_wechat

                setColor("#F8F8F8", "#A1E658", "#000000", "#000000")
                //================== Whatsapp ================\\
            } AppMessageFrg.KEY_WHATSAPP -> {
                viewHeader = getView(R.layout.item_header_sms_whatsapp)
                viewFooter = getView(R.layout.item_footer_sms_whatsapp)
                ivLeftChat = R.mipmap.ic_left_whatsapp
                ivRightChat = R.mipmap.ic_right_whatsapp
                titleColor = context.getColor(R.color.colorWhite)

                setColor("#F0F0F0", "#E9FFD1", "#000000", "#A2BC8D")
            }
        }
    }

    private fun setColor(bgLeft: String, bgRight: String, textLeft: String, textRight: String) {
        bgColorLeft = bgLeft
        bgColorRight = bgRight
        textColorLeft = textLeft
        textColorRight = textRight
    }


    private fun getView(resLayout: Int): View {
        // Inflated without a parent so that the returned root can later be added to the header or
        // footer frame.
        return LayoutInflater.from(context).inflate(resLayout, null, false)
    }

    /**
     * Reads user and the style fields, so setData must run first; each call replaces any earlier
     * adapter with a new one.
     */
    fun setListMessage(messageList: MutableList<Message>) {
        val adapter = MessageAdapter(messageList, context)
        adapter.setDataItem(
            user,
            ivLeftChat,
            ivRightChat,
            bgColorLeft,
            bgColorRight,
            textColorLeft,
            textColorRight
        )
        findViewById<RecyclerView>(R.id.rc_list_message).adapter = adapter
    }

    /**
     * Call this before show(): it assigns both lateinit fields and applies the key's style, and
     * initView needs both.
     */
    fun setData(user: User, mKey: String) {
        this.user = user
        this.mKey = mKey
        updateUI(mKey)
    }

    /**
     * Only the back text registers this listener, so any click closes the dialog.
     */
    override fun onClick(v: View?) {
        this.dismiss()
    }


}
