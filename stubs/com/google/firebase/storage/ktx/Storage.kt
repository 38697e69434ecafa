// Stand-in for the Cloud Storage for Firebase KTX extension (com.google.firebase.storage.ktx);
// not the real library. Firebase.storage is the default app's FirebaseStorage.
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/** The storage of the default FirebaseApp. */
val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage.getInstance()
