/*
 * Drives chat creation: it opens an image-picker dialog and a create-message dialog, validates a
 * User and reads a picked contact, reporting results through OnActionChatCreater. It is also the
 * OnActionCallBack for both dialogs, so their results come back through callBack, which tells them
 * apart by key. The image dialog is built once and reused, while the create-message dialog is
 * rebuilt on every call. Opening either dialog also asks Admod to load an interstitial.
 */
package com.priberio.fakesms.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract
import com.priberio.fakesms.App
import com.priberio.fakesms.event.OnActionChatCreater
import com.priberio.fakesms.model.Image
import com.priberio.fakesms.model.User
import com.priberio.fakesms.utils.DatabaseUtils
import com.priberio.fakesms.view.OnActionCallBack
import com.priberio.fakesms.view.adapter.ImageAdapter
import com.priberio.fakesms.view.dialog.CreateMessageDialog
import com.priberio.fakesms.view.dialog.ImageDialog

class ChatCreaterPresenter(event: OnActionChatCreater) : BasePresenter<OnActionChatCreater>(event), OnActionCallBack {
    private var pickImageDialog: ImageDialog? = null
    private var createMessageDialog: CreateMessageDialog? = null

    private val callback: OnActionChatCreater

    init {
        this.callback = event
    }

    fun chooseImage(ctx: Context) {
        // The dialog is built with the first context passed, and later calls reuse it even when
        // given a different context.
        if (pickImageDialog == null) {
            pickImageDialog = ImageDialog(ctx)
            pickImageDialog!!.callback = this
        }

        pickImageDialog!!.show()
        admodUtils.loadInterstitialAds()
    }

    /**
     * Checks run in order and report only the first failure; for example, an image set, name "Ann"
     * and phone "1234567" (length 7) give errorPhone.
     */
    fun checkUser(user: User) {
        if (user.urlImage.isEmpty()) {
            callback.errorImage()
        } else if (user.name.isEmpty()) {
            callback.errorName()
        } else if (user.phone.length < 8) {
            callback.errorPhone()
        } else {
            callback.startCreateMessage(user)
        }
    }

    fun createMessage(ctx: Context, user: User) {
        createMessageDialog = CreateMessageDialog(ctx)
        createMessageDialog!!.setData(user)
        createMessageDialog!!.callback = this
        createMessageDialog!!.show()
        admodUtils.loadInterstitialAds()
    }

    override fun callBack(obj: Any?, key: String) {
        // An Image is forwarded as its URL and then closes the picker; a User is saved through
        // DatabaseUtils.
        if (key == ImageAdapter.KEY_PICK_IMAGE) {
            val image = obj as Image
            callback.onPickedImage(image.urlImage)
            pickImageDialog?.dismiss()
        } else if (key == CreateMessageDialog.KEY_CREATE_MESSAGE) {
            val user = obj as User
            DatabaseUtils.instance.saveUser(App.instance, user)
        }
    }

    // Reads the picked contact's name and the last of its phone numbers
    fun onResultContact(context: Context?, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            var phones: Cursor? = null
            val contactData = data?.data
            // contactData!! throws if the result Intent has no URI, and a null cursor also throws.
            val cursor = context?.contentResolver?.query(contactData!!, null, null, null, null)
            if (cursor == null) {
                throw NullPointerException()
            }
            // An empty cursor skips the callback entirely but the cursor is still closed.
            if (cursor.moveToFirst()) {
                var phoneNo = ""
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                // HAS_PHONE_NUMBER is read as a string; only "1" starts the phone lookup,
                // otherwise phoneNo stays empty.
                if (hasPhone.equals("1", ignoreCase = true)) {
                    phones =
                            context?.contentResolver?.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    arrayOf(contactId),
                                    null
                            )
                    if (phones == null) {
                        throw NullPointerException()
                    }
                    while (phones.moveToNext()) {
                        phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    }
                    phones.close()
                }
                // Called even when no phone was found, with phoneNo empty; name may be null.
                callback.onContactResult(name, phoneNo)
            }
            cursor.close()
        }
    }
}
