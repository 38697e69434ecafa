// Stand-in for com.google.firebase.storage.FirebaseStorage (Cloud Storage for Firebase SDK); not the
// real library. One local "bucket" per FirebaseApp: a folder on disk,
// <application filesDir>/firebase-storage/, holding uploaded files under their storage paths.
package com.google.firebase.storage

import android.net.Uri
import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(private val app: FirebaseApp) {

    /** The folder that holds this storage's files. */
    internal val rootDir: File
        get() = File(app.applicationContext.filesDir, ROOT_FOLDER)

    internal val context
        get() = app.applicationContext

    /** The root of the bucket. */
    val reference: StorageReference
        get() = StorageReference(this, emptyList())

    /** The reference for [location] ("product_images/123"). */
    fun getReference(location: String): StorageReference = reference.child(location)

    /** The reference for a URL handed out by [StorageReference.getDownloadUrl] (a file:// URL of the stored copy). */
    fun getReferenceFromUrl(fullUrl: String): StorageReference =
        reference.child(Uri.parse(fullUrl).path!!.removePrefix(rootDir.absolutePath + "/"))

    companion object {
        internal const val ROOT_FOLDER = "firebase-storage"

        /** The storage of the default FirebaseApp. */
        @JvmStatic
        fun getInstance(): FirebaseStorage {
            val app = FirebaseApp.getInstance()
            return app.service(FirebaseStorage::class.java) { FirebaseStorage(app) }
        }
    }
}
