// Stand-in for com.google.firebase.storage.StorageReference (Cloud Storage for Firebase SDK); not
// the real library. A path in the local bucket; the object's bytes are the file
// <filesDir>/firebase-storage/<path>.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class StorageReference internal constructor(
    private val storage: FirebaseStorage,
    private val segments: List<String>
) {

    internal val file: File
        get() = File(storage.rootDir, segments.joinToString("/"))

    /** The reference at a relative path ("folder/name.jpg"). */
    fun child(pathString: String): StorageReference =
        StorageReference(storage, segments + pathString.split('/').filter { it.isNotEmpty() })

    /**
     * Uploads (copies) the content of [uri] (content:// or file://, read with the application's
     * ContentResolver) to this path. The task succeeds when the copy is written, else fails with
     * the read/write error.
     */
    fun putFile(uri: Uri): UploadTask {
        val task = UploadTask()
        val target = file
        val partial = File(target.path + ".uploading")
        try {
            val input = storage.context.contentResolver.openInputStream(uri)
                ?: throw FileNotFoundException("Cannot read $uri")
            target.parentFile?.mkdirs()
            input.use { src -> partial.outputStream().use { dst -> src.copyTo(dst) } }
            if (target.exists()) target.delete()
            if (!partial.renameTo(target)) throw IOException("Cannot write $target")
            task.succeed(UploadTask.TaskSnapshot(this))
        } catch (e: Exception) {
            partial.delete()
            task.fail(e)
        }
        return task
    }

    /** A URL that loads the stored object (a file:// Uri of its copy). */
    val downloadUrl: Task<Uri>
        get() = Tasks.forResult(Uri.fromFile(file))

    /** Deletes the stored object; fails if nothing is stored here. */
    fun delete(): Task<Void> {
        val f = file
        return if (segments.isNotEmpty() && f.isFile && f.delete()) Tasks.forResult(null)
        else Tasks.forException(FileNotFoundException("Object does not exist at location."))
    }
}
