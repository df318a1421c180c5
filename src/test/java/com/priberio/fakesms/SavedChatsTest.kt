/*
 * Robolectric tests for the list tab. They check the five chat styles and their single checked
 * row, the saved chats shown in the chosen style, opening one chat, delete mode with its
 * confirmation, and back handling. The save helper writes users straight into the store through
 * DatabaseUtils before the activity reads them, and openSaved chooses a style row and taps the
 * start button of the list tab.
 */
package com.priberio.fakesms

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.fakesms.model.Message
import com.priberio.fakesms.model.User
import com.priberio.fakesms.utils.DatabaseUtils
import com.priberio.fakesms.view.activity.MainActivity
import com.priberio.fakesms.view.dialog.AppMessageDialog
import com.priberio.fakesms.view.dialog.MessageListDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SavedChatsTest {
    /**
     * Row names in adapter order; the index of each one is the style argument of openSaved.
     */
    private val styles = listOf("Messages", "Messenger", "LINE", "WeChat", "WhatsApp")

    private fun save(vararg names: String) = names.forEach {
        val user = User(it, "12345678", "/sdcard/$it.jpg")
        // Each user gets two messages, hello of type 0 and then bye of type 1, so bye is the last
        // message.
        user.messageList = listOf(Message("hello $it", 0), Message("bye $it", 1))
        DatabaseUtils.instance.saveUser(RuntimeEnvironment.getApplication(), user)
    }

    /**
     * Searches only shown views, because the hidden tab is still in the hierarchy.
     */
    private fun MainActivity.apps() = window.decorView.shown<RecyclerView>(R.id.rc_my_app)!!

    /** Opens the saved chats in the style at this row of the second tab. */
    private fun MainActivity.openSaved(style: Int = 0): Dialog {
        tap<View>(R.id.ln_list_chat)
        apps().row(style).performClick()
        idle()
        // Both tabs have an ln_start, and tap picks the one that is shown.
        tap<View>(R.id.ln_start)
        return dialog()
    }

    private fun Dialog.chats() = findViewById<RecyclerView>(R.id.rc_app_message)

    private fun Dialog.names() = chats().rows().map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /**
     * Names in the order the store keeps them, read directly from DatabaseUtils.
     */
    private fun stored() = DatabaseUtils.instance.getUserList(RuntimeEnvironment.getApplication()).map { it.name }

    @Test
    fun choosingAStyleChecksOnlyIt() {
        val activity = launch()
        activity.tap<View>(R.id.ln_list_chat)
        fun checked() = activity.apps().rows().map {
            // Checked state is read from the drawable resource the check icon was created from.
            shadowOf((it.findViewById<ImageView>(R.id.iv_check)).drawable).createdFromResId == R.drawable.ic_checked
        }
        assertEquals(styles, activity.apps().rows().map { it.findViewById<TextView>(R.id.tv_name).text.toString() })
        // The first style is checked by default.
        assertEquals(listOf(true, false, false, false, false), checked())

        activity.apps().row(2).performClick()
        idle()
        activity.apps().row(4).performClick()
        idle()
        // Clicking row 2 and then row 4 leaves only row 4 checked.
        assertEquals(listOf(false, false, false, false, true), checked())
    }

    @Test
    fun savedChatsShowNewestFirst() {
        save("A", "B", "C")
        val saved = launch().openSaved()
        assertTrue(saved is AppMessageDialog)
        // Saved in the order A, B, C, the chats are listed as C, B, A.
        assertEquals(listOf("C", "B", "A"), saved.names())
        // The first row shows the chat's last message.
        assertEquals("bye C", saved.chats().row(0).findViewById<TextView>(R.id.tv_message).text.toString())
    }

    @Test
    fun eachStyleHasItsOwnHeaderAndFooter() {
        val activity = launch()
        styles.forEachIndexed { i, style ->
            val saved = activity.openSaved(i)
            assertEquals(style, (saved.findViewById<FrameLayout>(R.id.fr_header).getChildAt(0) as TextView).text.toString())
            // The header's first child is a TextView with the style name; the footer is empty for
            // style 0 and has one child for each other style.
            assertEquals(if (i == 0) 0 else 1, saved.findViewById<FrameLayout>(R.id.fr_footer).childCount)
            // Closes this dialog before the next style is opened.
            saved.onBackPressed()
        }
    }

    @Test
    fun openingAChatShowsItInTheStyle() {
        save("A")
        val saved = launch().openSaved(1)
        saved.chats().row(0).performClick()
        idle()
        val chat = dialog()
        assertTrue(chat is MessageListDialog)
        assertEquals("A", chat.findViewById<TextView>(R.id.tv_name).text.toString())
        assertNotNull(chat.findViewById<View>(R.id.iv_avatar))
        val bubbles = chat.findViewById<RecyclerView>(R.id.rc_list_message).rows().map { it.findViewById<TextView>(R.id.tv_message) }
        assertEquals(listOf("hello A", "bye A"), bubbles.map { it.text.toString() })
        // The first message, of type 0, and the second, of type 1, get different text colors and
        // bubble tints, checked against fixed values.
        assertEquals(Color.BLACK, bubbles[0].currentTextColor)
        assertEquals(Color.parseColor("#F0F0F0"), bubbles[0].backgroundTintList!!.defaultColor)
        assertEquals(Color.WHITE, bubbles[1].currentTextColor)
        assertEquals(Color.parseColor("#0284FF"), bubbles[1].backgroundTintList!!.defaultColor)

        chat.tap<View>(R.id.tv_back)
        assertFalse(chat.isShowing)
    }

    @Test
    fun deleteAsksAndKeepsOnNoRemovesOnYes() {
        save("A", "B", "C")
        val activity = launch()
        val saved = activity.openSaved()
        saved.chats().row(1).performLongClick()
        idle()
        // A long press on one row puts every row into delete mode.
        assertTrue(saved.chats().rows().all { it.findViewById<View>(R.id.iv_delete).visibility == View.VISIBLE })

        saved.chats().row(1).findViewById<View>(R.id.iv_delete).performClick()
        idle()
        val ask = dialog()
        // Delete asks first, and no keeps all three chats.
        assertEquals(activity.getString(R.string.txt_delete_file_notification), ask.findViewById<TextView>(R.id.tv_notification).text)
        ask.tap<View>(R.id.tv_no)
        assertEquals(listOf("C", "B", "A"), saved.names())

        saved.chats().row(1).findViewById<View>(R.id.iv_delete).performClick()
        idle()
        ask.tap<View>(R.id.tv_yes)
        // Yes removes B, the middle row.
        assertEquals(listOf("C", "A"), saved.names())
        // The store keeps its own order, oldest first, so a later save still shows first.
        assertEquals(listOf("A", "C"), stored())
        save("D")
        // The first back leaves delete mode and the second closes the dialog, so D shows only
        // after the saved chats are reopened.
        saved.onBackPressed()
        saved.onBackPressed()
        assertEquals(listOf("D", "C", "A"), activity.openSaved().names())
    }

    @Test
    fun backLeavesDeleteModeThenCloses() {
        save("A")
        val saved = launch().openSaved()
        saved.chats().row(0).performLongClick()
        idle()
        saved.onBackPressed()
        idle()
        // The first back hides the delete icons, making them INVISIBLE rather than GONE, and keeps
        // the dialog open.
        assertEquals(View.INVISIBLE, saved.chats().row(0).findViewById<View>(R.id.iv_delete).visibility)
        assertTrue(saved.isShowing)
        saved.onBackPressed()
        assertFalse(saved.isShowing)
    }
}
