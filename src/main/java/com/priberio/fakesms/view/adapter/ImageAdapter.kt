/*
 * Shows a list of Image previews, loading each item's urlImage into its row through Glide. The
 * caller sets callback to learn which image was tapped, reported with KEY_PICK_IMAGE. updateList
 * swaps the data wholesale and redraws every row.
 */
package com.priberio.fakesms.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.priberio.fakesms.R
import com.priberio.fakesms.model.Image
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.base.BaseAdapter

class ImageAdapter(var imageList: MutableList<Image>?, var ctx: Context?) :
    BaseAdapter() {
    var callback: OnActionCallBack? = null

    companion object {
        val KEY_PICK_IMAGE: String = "KEY_PICK_IMAGE"
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_preview: ImageView = itemView.findViewById(R.id.iv_preview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(ctx).inflate(R.layout.item_image, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Expects imageList to be set; a null list throws here rather than giving zero rows.
        return imageList?.size!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as MyViewHolder
        val image = imageList?.get(position)!!
        Glide.with(ctx!!).load(image.urlImage).into(mHolder.iv_preview)

        // The listener captures the image bound to this row, so a tap reports that item; a null
        // callback makes taps do nothing.
        mHolder.itemView.setOnClickListener {
            callback?.callBack(image, KEY_PICK_IMAGE)
        }
    }

    fun updateList(imageList: MutableList<Image>) {
        this.imageList = imageList
        notifyDataSetChanged()
    }
}
