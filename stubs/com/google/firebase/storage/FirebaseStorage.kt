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

    /**
     * The reference for a URL: one handed out by [StorageReference.getDownloadUrl] (a file:// URL
     * of the stored copy), a gs://bucket/path URL or a https://firebasestorage.googleapis.com/v0/b/
     * bucket/o/path URL. Anything else fails with IllegalArgumentException, as in the real SDK.
     */
    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        val uri = Uri.parse(fullUrl.trim())
        val path: String? = when (uri.scheme?.lowercase()) {
            "gs" -> uri.path
            "http", "https" -> {
                val p = uri.path ?: ""
                val marker = p.indexOf("/o/")
                if (uri.host == "firebasestorage.googleapis.com" && marker >= 0) p.substring(marker + 3) else null
            }
            "file" -> {
                val filePath = uri.path
                val root = rootDir.absolutePath + "/"
                if (filePath != null && filePath.startsWith(root)) filePath.substring(root.length) else null
            }
            else -> null
        }
        if (path == null) throw IllegalArgumentException("The storage Uri could not be parsed.")
        return reference.child(path)
    }

    companion object {
        internal const val ROOT_FOLDER = "firebase-storage"
        internal const val BUCKET = "sylanor.appspot.com"

        /** The storage of the default FirebaseApp. */
        @JvmStatic
        fun getInstance(): FirebaseStorage {
            val app = FirebaseApp.getInstance()
            return app.service(FirebaseStorage::class.java) { FirebaseStorage(app) }
        }
    }
}
