/*
 * Shows users as chat rows in a RecyclerView, each with an avatar, name, last message and HH:mm
 * time, and reports actions to an OnActionCallBack as (user, key) pairs. A long press on any row
 * sets the shared isLongClick flag and rebinds all rows, which then show a delete icon with a
 * scale animation and ignore taps. updateList swaps the backing list and rebinds everything.
 */
package com.priberio.fakesms.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.priberio.fakesms.R
import com.priberio.fakesms.model.User
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.base.BaseAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class UserChatAdapter(userList: MutableList<User>?, private var ctx: Context?) :
    BaseAdapter(), View.OnLongClickListener {

    /**
     * When null, row taps and delete taps are dropped.
     */
    var callback: OnActionCallBack? = null
    /**
     * Shared by every row; true puts each bound row into delete mode.
     */
    var isLongClick = false
    private var userList: MutableList<User>? = userList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(
            LayoutInflater.from(ctx).inflate(
                R.layout.item_user_chat,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // The list must be non-null before the RecyclerView first asks for a count.
        return userList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        val user = userList!![position]
        holder.tvName.text = user.name
        // Preview shows the most recent message
        holder.tvMessage.text = user.messageList?.lastOrNull()?.msg

        // ctx must be non-null here, as in onCreateViewHolder.
        Glide.with(ctx!!).load(user.urlImage).into(holder.ivAvatar)
        holder.tvTime.text = formatTime(user.time)
        holder.itemView.setOnClickListener {
            // Skips the tap that follows a long press while delete mode is on.
            if (!isLongClick)
                callback?.callBack(user, KEY_USER_CHAT)
        }

        // Rows are recycled, so both branches set visibility; INVISIBLE keeps the icon's space.
        if (isLongClick) {
            holder.ivDelete.visibility = View.VISIBLE
            loadAnim(holder.itemView)
        } else holder.ivDelete.visibility = View.INVISIBLE

        holder.itemView.setOnLongClickListener(this)

        holder.ivDelete.setOnClickListener {
            callback?.callBack(user, KEY_DELETE)
        }
    }

    private fun loadAnim(itemView: View) {
        itemView.startAnimation(
            AnimationUtils.loadAnimation(
                ctx,
                R.anim.anim_scale
            )
        )
    }

    private fun formatTime(millis: Long): String {
        val date = Date(millis)
        // 24-hour clock, e.g. 13:05; the date part is dropped.
        val sdf = SimpleDateFormat("HH:mm")
        sdf.timeZone = Calendar.getInstance().timeZone
        return sdf.format(date)
    }

    fun updateList(userList: List<User>) {
        // Keeps the given list when it is already mutable, otherwise copies it.
        this.userList = userList as? MutableList<User> ?: userList.toMutableList()
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        var ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)
    }

    // Enters delete mode for all items
    override fun onLongClick(v: View?): Boolean {
        isLongClick = true
        notifyDataSetChanged()
        // Returning false leaves the event unconsumed, so the row's click listener still runs on
        // release.
        return false
    }

    companion object {
        /**
         * Readable everywhere, settable only here; tells the callback which action happened.
         */
        var KEY_DELETE = "KEY_DELETE"
            private set
        var KEY_USER_CHAT = "KEY_PICK_USER_CHAT"
            private set
    }
}
