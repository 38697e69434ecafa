/*
 * Chained after a storage upload task: it rethrows the upload's exception so the chained task
 * fails, and otherwise returns the task that fetches storageReference's download Uri.
 */
package com.sylanor.sylanor

import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

internal class UploadUrlContinuation(private val storageReference: StorageReference) :
    Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    @Throws(Exception::class)
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        // An unsuccessful task with a null exception falls through and still requests the download
        // URL.
        if (!task.isSuccessful) {
            task.exception?.let {
                throw it
            }
        }
        return storageReference.downloadUrl
    }
}
