/*
 * Lists selectable apps, with each row showing the app's icon, its name, and a checked or
 * unchecked mark taken from isChecked. A tap hands the tapped AppMessage to callback with
 * KEY_APP_MESSAGE. The adapter never changes isChecked itself, so the receiver must update the
 * data and call updateList to redraw the marks.
 */
package com.priberio.fakesms.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priberio.fakesms.R
import com.priberio.fakesms.model.AppMessage
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.base.BaseAdapter

class MyAppAdapter(
    var appMessageList: MutableList<AppMessage>?,
    var ctx: Context?
) :
    BaseAdapter() {
    companion object {
        val KEY_APP_MESSAGE: String = "KEY_APP_MESSAGE"
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var iv_check: ImageView = itemView.findViewById(R.id.iv_check)
        var iv_icon: ImageView = itemView.findViewById(R.id.iv_icon)
    }

    var callback: OnActionCallBack? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(ctx).inflate(R.layout.item_my_app, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Expects appMessageList to be set; a null list throws here.
        return appMessageList?.size!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as MyViewHolder
        val message = appMessageList?.get(position)!!

        mHolder.iv_icon.setImageResource(message.mImage)
        mHolder.tv_name.text = message.mName
        // Both branches set the mark, so a recycled row never keeps the previous item's state.
        if (message.isChecked) {
            mHolder.iv_check.setImageResource(R.drawable.ic_checked)
        } else {
            mHolder.iv_check.setImageResource(R.drawable.ic_uncheck)
        }
        // A null callback makes the tap do nothing.
        holder.itemView.setOnClickListener {
            callback?.callBack(message, KEY_APP_MESSAGE)
        }

    }

    fun updateList(appMessageList: MutableList<AppMessage>) {
        this.appMessageList = appMessageList
        notifyDataSetChanged()

    }
}
