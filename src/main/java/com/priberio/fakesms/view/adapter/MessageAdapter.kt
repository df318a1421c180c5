/*
 * Renders a chat transcript, placing each Message on the left or right by its type and styling
 * each bubble with configurable drawables and colors. getItemViewType picks the layout,
 * onCreateViewHolder inflates it, and onBindViewHolder fills in the text. Left rows also load the
 * shared user's avatar. setUser or setDataItem must run before any left row is bound, because user
 * is lateinit. updateList replaces the whole list and redraws all rows.
 */
package com.priberio.fakesms.view.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.priberio.fakesms.R
import com.priberio.fakesms.model.Message
import com.priberio.fakesms.model.User
import com.priberio.fakesms.view.base.BaseAdapter

import de.hdodenhof.circleimageview.CircleImageView

class MessageAdapter(var messageList: MutableList<Message>?, var ctx: Context?) :
    BaseAdapter() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        var ivAvatar: CircleImageView = itemView.findViewById(R.id.iv_avatar)
    }

    /**
     * The single sender whose avatar appears beside every left message; it is read only while
     * binding left rows.
     */
    private lateinit var user: User

    private val TYPE_LEFT = 0

    private val TYPE_RIGHT = 1

    /**
     * Colors are hex strings for Color.parseColor, such as "#RRGGBB". The defaults give black text
     * on light grey at left and white text on blue at right.
     */
    private var textColorLeft = "#000000"

    private var textColorRight = "#FFFFFF"

    private var bgColorRight = "#0284FF"

    private var bgColorLeft = "#F0F0F0"
    private var ivLeftChat :Int = R.mipmap.ic_left_messenger
    private var ivRightChat:Int = R.mipmap.ic_right_messenger

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_LEFT) {
            val view: View =
                LayoutInflater.from(ctx).inflate(R.layout.item_chat_left, parent, false)
            return MyViewHolder(view)

        } else {
            val view: View =
                LayoutInflater.from(ctx).inflate(R.layout.item_chat_right, parent, false)
            return MyViewHolder(view)
        }

    }

    /**
     * Replaces the bubble drawables and colors together. Call it before binding, or notify a data
     * change afterwards, because rows already on screen keep their old styling.
     */
    fun setDataItem(
        user: User,
        ivLeftChat: Int,
        ivRightChat: Int,
        bgLeft: String,
        bgRight: String,
        textLeft: String,
        textRight: String
    ) {
        this.user = user
        bgColorLeft = bgLeft
        bgColorRight = bgRight
        textColorLeft = textLeft
        textColorRight = textRight
        this.ivLeftChat = ivLeftChat
        this.ivRightChat = ivRightChat
    }

    fun setUser(user: User?) {
        this.user = user!!
    }

    override fun getItemViewType(position: Int): Int {
        // A message with type 0 goes left; any other type, such as 1, goes right.
        val message = messageList?.get(position)
        if (message != null) {
            if (message.type == 0) {
                return TYPE_LEFT
            }
        }
        return TYPE_RIGHT
    }

    override fun getItemCount(): Int {
        return messageList?.size!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as MyViewHolder
        val message = messageList?.get(position)!!


        mHolder.tvMessage.text = message.msg

        //check view type of item
        if (getItemViewType(position) == TYPE_LEFT) {
            // The drawable is set first so that the tint that follows colors this bubble shape. A
            // malformed color string makes parseColor throw.
            mHolder.tvMessage.setBackgroundResource(ivLeftChat)
            mHolder.tvMessage.setTextColor(Color.parseColor(textColorLeft))
            mHolder.tvMessage.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(bgColorLeft))
            Glide.with(ctx!!)
                .load(user.urlImage)
                .into(mHolder.ivAvatar)
        } else {
            mHolder.tvMessage.setBackgroundResource(ivRightChat)
            mHolder.tvMessage.setTextColor(Color.parseColor(textColorRight))
            mHolder.tvMessage.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(bgColorRight))
        }

    }

    fun updateList(messageList: MutableList<Message>) {
        this.messageList = messageList
        notifyDataSetChanged()
    }
}
