/*
 * Extension helpers shared by the Robolectric tests, built around the paused main looper. Each tap
 * and each grant ends by advancing the looper 50 ms, so posted work runs before the next
 * assertion. Views are found by id among shown views, dialogs through the latest one Robolectric
 * recorded, and list rows through bound view holders. FakeProvider keeps a single companion map
 * from URI to columns and rows, so every registered provider instance answers from the same table.
 */
package com.priberio.fakesms

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priberio.fakesms.view.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Test helpers: run the main looper, tap views, and answer content queries as the device would. */
fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * setup takes the activity through create, start and resume and makes it visible.
 */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The shown view with this id: both tabs hold an ln_start. */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.shown(id: Int): T? {
    // Depth first: this view if it matches and is shown, otherwise the first shown match among the
    // children in order, or null if there is none.
    if (this.id == id && isShown) return this as T
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).shown<T>(id)?.let { return it }
    return null
}

/**
 * The !! throws when no shown view has this id.
 */
fun <T : View> Activity.tap(id: Int): T = window.decorView.shown<T>(id)!!.also { it.performClick(); idle() }

/**
 * Unlike the activity tap, this does not filter out hidden views.
 */
fun <T : View> Dialog.tap(id: Int): T = findViewById<T>(id).also { it.performClick(); idle() }

/**
 * The latest dialog Robolectric saw created, which may already be dismissed.
 */
fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * Works only for positions with a bound view holder; a position that is not laid out makes the !!
 * throw.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

fun RecyclerView.rows(): List<View> = (0 until adapter!!.itemCount).map { row(it) }

/** Answers the user's grant to the last permission request, as the device calls back. */
fun Activity.grantLastRequest() {
    val request = shadowOf(this).lastRequestedPermission
    // The permissions are granted in the shadow application first, so that permission checks pass,
    // and then the callback reports GRANTED for each one under the same request code.
    shadowOf(application).grantPermissions(*request.requestedPermissions)
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    idle()
}

/** Serves the rows given for each URI, under any authority it is set up for. */
class FakeProvider : ContentProvider() {
    companion object {
        /**
         * Keyed by URI only, so the authority plays no part in the lookup, and a later serve of
         * the same URI replaces the earlier rows.
         */
        val rows = mutableMapOf<Uri, Pair<Array<String>, List<Array<Any?>>>>()

        fun serve(authority: String, uri: Uri, columns: Array<String>, vararg values: Array<Any?>) {
            // Each call registers a provider under this authority.
            Robolectric.setupContentProvider(FakeProvider::class.java, authority)
            rows[uri] = columns to values.toList()
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? {
        // An unknown URI gives a null cursor; otherwise every served column and row is returned,
        // whatever the projection, selection, arguments or order.
        val (columns, values) = rows[uri] ?: return null
        return MatrixCursor(columns).apply { values.forEach { addRow(it) } }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    /**
     * Writes change nothing, so they return null or a count of 0.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
