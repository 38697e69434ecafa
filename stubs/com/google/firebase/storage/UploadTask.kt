// Stand-in for com.google.firebase.storage.UploadTask (Cloud Storage for Firebase SDK); not the real
// library. A gms Task<UploadTask.TaskSnapshot> that completes when the local copy is written;
// listeners run on the main thread like any gms Task's.
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executor

/**
 * Delegates every call to the task of a private TaskCompletionSource. Unlike the real UploadTask,
 * this stub has no pause, resume, cancel or progress listeners, and its snapshot carries only the
 * reference, with no byte counts or metadata.
 */
class UploadTask internal constructor() : Task<UploadTask.TaskSnapshot>() {

    /** The state of a finished upload. */
    class TaskSnapshot internal constructor(private val reference: StorageReference) {
        /** The reference the file was uploaded to. */
        val storage: StorageReference
            get() = reference
    }

    private val source = TaskCompletionSource<TaskSnapshot>()
    private val inner: Task<TaskSnapshot> = source.task

    internal fun succeed(snapshot: TaskSnapshot) = source.setResult(snapshot)

    internal fun fail(e: Exception) = source.setException(e)

    override fun isComplete(): Boolean = inner.isComplete

    override fun isSuccessful(): Boolean = inner.isSuccessful

    override fun isCanceled(): Boolean = inner.isCanceled

    override fun getResult(): TaskSnapshot = inner.result

    override fun <X : Throwable> getResult(exceptionType: Class<X>): TaskSnapshot = inner.getResult(exceptionType)

    override fun getException(): Exception? = inner.exception

    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask =
        apply { inner.addOnSuccessListener(listener) }

    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>): UploadTask =
        apply { inner.addOnSuccessListener(executor, listener) }

    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>): UploadTask =
        apply { inner.addOnSuccessListener(activity, listener) }

    override fun addOnFailureListener(listener: OnFailureListener): UploadTask =
        apply { inner.addOnFailureListener(listener) }

    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): UploadTask =
        apply { inner.addOnFailureListener(executor, listener) }

    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener): UploadTask =
        apply { inner.addOnFailureListener(activity, listener) }

    override fun <R> continueWithTask(continuation: Continuation<TaskSnapshot, Task<R>>): Task<R> =
        inner.continueWithTask(continuation)
}
