/*
 * Robolectric tests that drive the chat-creation tab of MainActivity through its views. The
 * helpers build on each other: pickPicture serves four image rows from a fake media provider,
 * grants storage and picks the first; fillContact adds a valid name, phone and delay; start taps
 * start and polls for the message dialog. The tests then check input validation, the delay
 * countdown and leaving during it, and sending, saving and discarding messages. State is shared
 * through FakeProvider's rows, the latest dialog that Robolectric recorded, and the store read
 * back through DatabaseUtils.
 */
package com.priberio.fakesms

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberio.fakesms.utils.DatabaseUtils
import com.priberio.fakesms.view.activity.MainActivity
import com.priberio.fakesms.view.dialog.CreateMessageDialog
import com.priberio.fakesms.view.dialog.ImageDialog
import com.priberio.fakesms.view.fragment.ChatCreaterFrg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatCreatorTest {
    /**
     * Path in the first served image row; picking cell 0 should leave it as the creator's
     * urlImage.
     */
    private val picture = "/sdcard/DCIM/ann.jpg"
    /**
     * The same URI is served by FakeProvider and returned as the pick result, so the activity's
     * query on it finds the contact row.
     */
    private val contact = Uri.parse("content://com.android.contacts/contacts/7")

    /**
     * findViewById returns the first view in the hierarchy with this id.
     */
    private fun MainActivity.field(id: Int) = findViewById<EditText>(id)

    private fun MainActivity.pickPicture(): Dialog {
        // Four rows with the single DATA column, picture first; serve also registers the provider
        // under the media authority.
        FakeProvider.serve("media", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            arrayOf(picture), arrayOf("/sdcard/DCIM/b.jpg"), arrayOf("/sdcard/DCIM/c.jpg"), arrayOf("/sdcard/DCIM/d.jpg"))
        tap<View>(R.id.iv_preview)
        // The tap only asks for storage; the picker opens after the granted callback runs.
        grantLastRequest()
        val picker = dialog()
        // row needs a bound view holder at position 0, which holds picture.
        picker.findViewById<RecyclerView>(R.id.rc_image).row(0).performClick()
        // Runs the posted work so that the pick is stored and the picker closes before the caller
        // asserts.
        idle()
        return picker
    }

    /** Fills the contact and taps start with no delay, then waits for the message dialog. */
    private fun MainActivity.start(name: String, phone: String): Dialog {
        field(R.id.edt_name).setText(name)
        field(R.id.edt_phone).setText(phone)
        tap<View>(R.id.ln_start)
        // The dialog opens only after the countdown ends, so this polls instead of asserting at
        // once.
        return awaitMessageDialog()
    }

    /** Picks a picture and fills a valid contact with this delay, ready for start. */
    private fun MainActivity.fillContact(delay: String) {
        pickPicture()
        field(R.id.edt_name).setText("Ann")
        field(R.id.edt_phone).setText("12345678")
        field(R.id.edt_delay_time).setText(delay)
    }

    private fun awaitMessageDialog(): Dialog {
        // Up to 100 rounds. Each round runs 50 ms of main-looper time and then sleeps 50 ms of
        // real time, so work timed in real time gets about 5 s before the assertion error.
        repeat(100) {
            idle()
            // Checks the type of the latest dialog, because the image picker may still be the
            // latest one recorded.
            if (dialog() is CreateMessageDialog) return dialog()
            Thread.sleep(50)
        }
        throw AssertionError("the message dialog did not open")
    }

    private fun Dialog.send(text: String) {
        findViewById<EditText>(R.id.edt_message).setText(text)
        tap<View>(R.id.tv_send)
    }

    /**
     * rows reads every adapter position, so every message must already be laid out in the list.
     */
    private fun Dialog.messages() = findViewById<RecyclerView>(R.id.rc_message).rows()

    @Test
    fun pickPictureAsksStorageThenShowsImagesThreeARow() {
        val activity = launch()
        val picker = activity.pickPicture()
        // The storage permission is the one requested when the preview is tapped.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertTrue(picker is ImageDialog)
        val images = picker.findViewById<RecyclerView>(R.id.rc_image)
        // Three columns, and one cell for each of the four served rows.
        assertEquals(3, (images.layoutManager as GridLayoutManager).spanCount)
        assertEquals(4, images.adapter!!.itemCount)
        assertFalse(picker.isShowing)
        // The creator fragment is found by its tag so that the picked path can be read from it.
        val creator = activity.supportFragmentManager.findFragmentByTag("TAG_CREATE_CHAT") as ChatCreaterFrg
        assertEquals(picture, creator.urlImage)
    }

    private fun MainActivity.pickContact(hasPhone: String) {
        // The contacts authority serves two tables: the picked contact, whose HAS_PHONE_NUMBER
        // comes from the argument, and a phone table holding one number.
        FakeProvider.serve("com.android.contacts", contact,
            arrayOf(Contacts.DISPLAY_NAME, Contacts._ID, Contacts.HAS_PHONE_NUMBER), arrayOf("Ann", "7", hasPhone))
        FakeProvider.serve("com.android.contacts", Phone.CONTENT_URI, arrayOf(Phone.NUMBER), arrayOf("0123456789"))
        tap<View>(R.id.iv_contact)
        // Reading contacts is requested before any pick intent starts.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(this).lastRequestedPermission.requestedPermissions[0])
        grantLastRequest()
        val pick = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(Contacts.CONTENT_URI, pick.data)
        // Returns the contact URI as if the user had picked it; the activity then queries the
        // served rows.
        shadowOf(this).receiveResult(pick, Activity.RESULT_OK, Intent().setData(contact))
        idle()
    }

    @Test
    fun pickContactFillsNameAndPhone() {
        val activity = launch()
        activity.pickContact("1")
        assertEquals("Ann", activity.field(R.id.edt_name).text.toString())
        assertEquals("0123456789", activity.field(R.id.edt_phone).text.toString())
    }

    @Test
    fun contactWithoutPhoneFillsNameOnly() {
        val activity = launch()
        // A number typed before the pick must be cleared when HAS_PHONE_NUMBER is 0.
        activity.field(R.id.edt_phone).setText("99999999")
        activity.pickContact("0")
        assertEquals("Ann", activity.field(R.id.edt_name).text.toString())
        assertEquals("", activity.field(R.id.edt_phone).text.toString())
    }

    @Test
    fun startCountsDelayDownThenOpensMessageDialog() {
        val activity = launch()
        activity.fillContact(delay = "2")
        // Taps start directly, not through start, so the state during the countdown can be checked
        // before the dialog opens.
        val start = activity.tap<View>(R.id.ln_start)
        // While counting, both the delay field and the start button are disabled.
        assertFalse(activity.field(R.id.edt_delay_time).isEnabled)
        assertFalse(start.isEnabled)
        Thread.sleep(300)
        idle()
        // After 300 ms of real time the field still reads 2 and no message dialog is open.
        assertEquals("2", activity.field(R.id.edt_delay_time).text.toString())
        assertFalse(dialog() is CreateMessageDialog)

        awaitMessageDialog()
        // When the dialog opens, the field reads 1 rather than the 2 that was typed, and both
        // views are enabled again.
        assertEquals("1", activity.field(R.id.edt_delay_time).text.toString())
        assertTrue(activity.field(R.id.edt_delay_time).isEnabled)
        assertTrue(start.isEnabled)
    }

    @Test
    fun leavingDuringCountdownNeitherCrashesNorOpensDialog() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on any thread during the countdown are collected instead of ending the
        // run; finally puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = screen.get()
            activity.fillContact(delay = "1")
            activity.tap<View>(R.id.ln_start)
            // Destroys the activity during a delay of 1, before the countdown ends.
            screen.pause().stop().destroy()
            // 1300 ms of real time outlasts the delay, so any pending countdown work has had the
            // chance to run.
            Thread.sleep(1300)
            idle()
            assertEquals(listOf<Throwable>(), crashes)
            assertFalse(dialog() is CreateMessageDialog)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun checkUserReportsFirstFailureInOrder() {
        val activity = launch()
        // With nothing filled in, the missing picture is reported as a toast, and no field error
        // is set.
        activity.tap<View>(R.id.ln_start)
        assertEquals(activity.getString(R.string.txt_error_image), ShadowToast.getTextOfLatestToast())
        assertNull(activity.field(R.id.edt_name).error)

        activity.pickPicture()
        // The phone 1 is also invalid, but only the name error is set, so checks stop at the first
        // failure: picture, then name, then phone.
        activity.field(R.id.edt_phone).setText("1")
        activity.tap<View>(R.id.ln_start)
        assertEquals(activity.getString(R.string.txt_error_name), activity.field(R.id.edt_name).error)
        assertNull(activity.field(R.id.edt_phone).error)

        activity.field(R.id.edt_name).setText("Ann")
        // Seven digits fail, while the eight digits of 12345678 used elsewhere pass.
        activity.field(R.id.edt_phone).setText("1234567")
        activity.tap<View>(R.id.ln_start)
        assertEquals(activity.getString(R.string.txt_error_phone), activity.field(R.id.edt_phone).error)
        // A failed check leaves the delay field enabled, so no countdown began.
        assertTrue(activity.field(R.id.edt_delay_time).isEnabled)
    }

    @Test
    fun messagesGoLeftForFriendRightForMeAndBlankIsIgnored() {
        val activity = launch()
        activity.pickPicture()
        val chat = activity.start("Ann", "12345678")
        // The first message goes on the friend side; tv_me switches the side before Yo; a blank
        // message is not added.
        chat.send("Hi")
        chat.tap<View>(R.id.tv_me)
        chat.send("Yo")
        chat.send("   ")

        val rows = chat.messages()
        assertEquals(listOf("Hi", "Yo"), rows.map { it.findViewById<TextView>(R.id.tv_message).text.toString() })
        // Friend rows show the avatar, and rows on the user's side hide it.
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.iv_avatar).visibility)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.iv_avatar).visibility)
        // Sending clears the input, apart from any spaces.
        assertEquals("", chat.findViewById<EditText>(R.id.edt_message).text.toString().trim())
    }

    @Test
    fun saveStoresChatThatANewStartShows() {
        val activity = launch()
        activity.pickPicture()
        val chat = activity.start("Ann", "12345678")
        chat.send("Hi")
        chat.tap<View>(R.id.tv_me)
        chat.send("Yo")
        chat.tap<View>(R.id.iv_save)
        // Saving closes the dialog.
        assertFalse(chat.isShowing)

        // Exactly one user is stored, with message types in send order: 0 for the friend's Hi and
        // 1 for Yo.
        val saved = DatabaseUtils.instance.getUserList(activity).single()
        assertEquals(listOf("Hi" to 0, "Yo" to 1), saved.messageList!!.map { it.msg to it.type })
        assertEquals(picture, saved.urlImage)
        assertTrue(saved.time > 0)

        // A fresh activity reads the same store; the list tab's start opens the saved chats, and
        // row 0 shows the name and the last message.
        val again = launch()
        again.tap<View>(R.id.ln_list_chat)
        again.tap<View>(R.id.ln_start)
        val row = dialog().findViewById<RecyclerView>(R.id.rc_app_message).row(0)
        assertEquals("Ann", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("Yo", row.findViewById<TextView>(R.id.tv_message).text.toString())
    }

    @Test
    fun emptyChatIsNotSavedAndBackAsksOnlyWhenMessagesExist() {
        val activity = launch()
        activity.pickPicture()
        val chat = activity.start("Ann", "12345678")
        chat.tap<View>(R.id.iv_save)
        // Saving with no messages warns and keeps the dialog open.
        assertEquals(activity.getString(R.string.txt_error_save_list), ShadowToast.getTextOfLatestToast())
        assertTrue(chat.isShowing)

        chat.send("Hi")
        // Back with messages present asks for confirmation in a separate dialog.
        chat.tap<View>(R.id.iv_back)
        val ask = dialog()
        assertTrue(ask.isShowing && ask !== chat)
        ask.tap<View>(R.id.tv_no)
        assertFalse(ask.isShowing)
        assertTrue(chat.isShowing)

        chat.tap<View>(R.id.iv_back)
        // Yes closes the chat without saving it, so the store stays empty.
        ask.tap<View>(R.id.tv_yes)
        assertFalse(chat.isShowing)
        assertTrue(DatabaseUtils.instance.getUserList(activity).isEmpty())

        val empty = activity.start("Bob", "12345678")
        // With no messages, back closes the chat without asking.
        empty.tap<View>(R.id.iv_back)
        assertFalse(empty.isShowing)
    }
}
