// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have:
// it keeps its rows in memory and their files under the app's files folder, so that what the app
// writes through MediaStore can be read, played, shared and deleted. The start and the tests
// register it with Robolectric.setupContentProvider, as the OS would.
package standin

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

class MediaStoreProvider : ContentProvider() {
    class Row(val values: ContentValues, val file: File)

    val rows = LinkedHashMap<Long, Row>()

    /** Told of each new row, as the platform's media scanner would be. */
    var onInsert: ((Uri, ContentValues) -> Unit)? = null
    private var nextId = 1L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        val folder = File(context!!.filesDir, "media").apply { mkdirs() }
        val row = Row(ContentValues(values ?: ContentValues()), File(folder, id.toString()).apply { createNewFile() })
        rows[id] = row
        return ContentUris.withAppendedId(uri, id).also { onInsert?.invoke(it, row.values) }
    }

    fun row(uri: Uri) = rows[ContentUris.parseId(uri)]

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = row(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val row = rows.remove(ContentUris.parseId(uri)) ?: return 0
        row.file.delete()
        return 1
    }

    override fun getType(uri: Uri): String? = row(uri)?.values?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    /**
     * Always null here, unlike Android's MediaStore, which returns a cursor over matching rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
