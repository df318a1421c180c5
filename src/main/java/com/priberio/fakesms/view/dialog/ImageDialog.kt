/*
 * Shows the device's images from MediaStore in a three-column grid. The adapter is built empty
 * first. The query is then posted with a 10 ms delay, and the result replaces imageList in the
 * adapter, so the dialog appears before the grid fills. When the adapter reports a pick, the Image
 * is forwarded to callback; the dialog stays open.
 */
package com.priberio.fakesms.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.Window
import androidx.recyclerview.widget.GridLayoutManager
import com.priberio.fakesms.R
import com.priberio.fakesms.model.Image
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.adapter.ImageAdapter
import kotlinx.android.synthetic.main.frg_image.*

class ImageDialog(ctx: Context) : Dialog(ctx, R.style.AppTheme), OnActionCallBack {

    lateinit var adapter: ImageAdapter
    var callback: OnActionCallBack? = null

    var imageList = mutableListOf<Image>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frg_image)
        initView()
    }

    private fun initView() {
        initRecyclerView()
        loadImage()
    }

    private fun loadImage() {
        // A Handler built without a Looper uses the current thread's Looper, so the query still
        // runs on the main thread, just after onCreate returns.
        Handler().postDelayed({
            imageList = getImages()
            adapter.updateList(imageList)

        }, 10)
    }

    private fun initRecyclerView() {
        rc_image.layoutManager = GridLayoutManager(context, 3)

        adapter = ImageAdapter(imageList, context)
        adapter.callback = this
        rc_image.adapter = adapter
    }

    private fun getImages(): MutableList<Image> {
        val imageList = mutableListOf<Image>()
        // Only the file path column is read.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // A null cursor yields an empty list, leaving the grid empty.
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, null, null, null
        ) ?: return imageList

        // There is no sort order, so rows come in the provider's default order.
        if (cursor.count > 0 && cursor.moveToFirst()) {
            do {
                val fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                imageList.add(Image(fileName))
            } while (cursor.moveToNext())
        }

        cursor.close()
        return imageList
    }

    override fun callBack(obj: Any?, key: String) {
        // Other keys are ignored, and the dialog is not dismissed after a pick.
        if (key == ImageAdapter.KEY_PICK_IMAGE) {
            val image = obj as Image
            callback?.callBack(image, ImageAdapter.KEY_PICK_IMAGE)
        }
    }
}
