/*
 * A screen that gathers a name, a phone number, an optional image and a delay in seconds, then has
 * ChatCreaterPresenter create a message once the countdown ends. Clicks are routed through
 * onClick. Image picking and contact picking first ask for a runtime permission, and
 * onRequestPermissionsResult resumes the same action once it is granted. The presenter validates
 * the input in checkUser and calls back either one of the error methods or startCreateMessage. It
 * also returns picked images and contacts through onPickedImage and onContactResult. initView must
 * run before any click, since it creates the presenter and binds ivPreview.
 */
package com.priberio.fakesms.view.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.priberio.fakesms.R
import com.priberio.fakesms.event.OnActionChatCreater
import com.priberio.fakesms.model.User
import com.priberio.fakesms.presenter.ChatCreaterPresenter
import com.priberio.fakesms.utils.CommonUtils
import com.priberio.fakesms.view.base.BaseFragment

class ChatCreaterFrg : BaseFragment<ChatCreaterPresenter>(), View.OnClickListener, OnActionChatCreater {
    /**
     * Holds the last image URL delivered by onPickedImage and is passed unchanged into the User
     * built by createMessage.
     */
    var urlImage: String? = ""
    lateinit var ivPreview: ImageView
    /**
     * Holds the remaining countdown seconds; it is written by the background thread in
     * startCreateMessage and also read there.
     */
    internal var time = 2
    private val REQUEST_CONTACT = 1001
    private val REQUEST_STORAGE = 1002

    override fun getLayoutId(): Int = R.layout.frg_chat_creator

    /**
     * The presenter is created here with this fragment as its callback target, so every mPresenter
     * call depends on initView having run.
     */
    override fun initView(v: View) {
        mPresenter = ChatCreaterPresenter(this)
        ivPreview = v.findViewById(R.id.iv_preview)
        ivPreview.setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_start).setOnClickListener(this)
        v.findViewById<ImageView>(R.id.iv_contact).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_preview -> chooseImage()
            R.id.ln_start -> createMessage()
            R.id.iv_contact -> chooseContact()
        }
    }

    /**
     * Without READ_CONTACTS the permission is requested, and the picker opens later from
     * onRequestPermissionsResult; with it, the picker opens right away.
     */
    private fun chooseContact() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACT)
        } else {
            // The picker uses request code 1, but onActivityResult does not read the code, so the
            // request code has no effect on how the result is handled.
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1)
        }
    }

    /**
     * This only collects the fields; checkUser decides whether they are valid and answers through
     * errorImage, errorName, errorPhone or startCreateMessage.
     */
    private fun createMessage() {
        val user =
            User(requireView().findViewById<EditText>(R.id.edt_name).text.toString(), requireView().findViewById<EditText>(R.id.edt_phone).text.toString(), urlImage!!)
        mPresenter?.checkUser(user)
    }


    private fun chooseImage() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
        } else {
            mPresenter?.chooseImage(requireContext())
        }
    }

    /**
     * Keeps the URL for the next createMessage call and shows a preview of the image with Glide.
     */
    override fun onPickedImage(url: String) {
        urlImage = url
        Glide.with(requireContext()).load(url).into(ivPreview)
    }

    override fun errorImage() {
        CommonUtils.instance.showToast(requireContext(), getString(R.string.txt_error_image))
    }

    override fun errorName() {
        requireView().findViewById<EditText>(R.id.edt_name).error = getString(R.string.txt_error_name)
    }

    override fun errorPhone() {
        requireView().findViewById<EditText>(R.id.edt_phone).error = getString(R.string.txt_error_phone)
    }

    /**
     * Example: entering 3 shows 3, 2 and 1 one second apart, and the message is created about
     * three seconds after the tap.
     */
    override fun startCreateMessage(user: User) {
        try {
            // Empty, non-numeric or overflowing input falls back to 0. Zero or negative values
            // skip the loop, so the message is created on the next UI pass.
            time = Integer.parseInt(requireView().findViewById<EditText>(R.id.edt_delay_time).text.toString())
        } catch (e: Exception) {
            time = 0
        }

        // Both stay disabled until the posted runnable below re-enables them, so the delay can't be
        // edited nor a second countdown started mid-countdown.
        requireView().findViewById<EditText>(R.id.edt_delay_time).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ln_start).isEnabled = false
        // Count the delay down once per second, then create the message on the UI thread
        Thread(object : Runnable {
            override fun run() {
                while (time > 0) {
                    try {
                        // Shows the value of this tick, not the one time holds when the post runs.
                        val count = time
                        requireView().findViewById<EditText>(R.id.edt_delay_time).post(object : Runnable {
                            override fun run() {
                                view?.findViewById<EditText>(R.id.edt_delay_time)?.setText("$count")
                            }
                        })
                        time--
                        Thread.sleep(1000)
                    } catch (e: java.lang.Exception) {
                        // requireView throws once the view is destroyed, and sleep throws when the
                        // thread is interrupted; either one ends the countdown early.
                        break;
                    }
                }

                // The view change and message creation must run on the UI thread, hence post
                // instead of running them here. If the user has left the screen meanwhile, its view
                // is gone and no message is created.
                view?.findViewById<EditText>(R.id.edt_delay_time)?.post(object : Runnable {
                    override fun run() {
                        // Checked again on the UI thread because the view may be destroyed between
                        // posting and running.
                        if (view == null) return
                        requireView().findViewById<EditText>(R.id.edt_delay_time).isEnabled = true
                        requireView().findViewById<LinearLayout>(R.id.ln_start).isEnabled = true
                        mPresenter?.createMessage(requireContext(), user)
                    }
                })
            }
        }).start()
    }

    /**
     * Every activity result is forwarded to the presenter along with the result code, which lets
     * the presenter handle a cancelled pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mPresenter?.onResultContact(context, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty array means the request was interrupted, so nothing is resumed; otherwise only
        // the first entry is checked, since each request asks for one permission.
        if (grantResults.isEmpty()) return
        if (requestCode == REQUEST_CONTACT && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1)
        } else if (requestCode == REQUEST_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPresenter?.chooseImage(requireContext())
        }
    }

    /**
     * The name may be null; setText then leaves the field empty.
     */
    override fun onContactResult(name: String?, phoneNumber: String) {
        requireView().findViewById<EditText>(R.id.edt_name).setText(name)
        requireView().findViewById<EditText>(R.id.edt_phone).setText(phoneNumber)
    }
}
