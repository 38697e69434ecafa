// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth SDK); not the real library.
// A signed-up account of the in-memory sign-in service.
package com.google.firebase.auth

abstract class FirebaseUser internal constructor() {
    /** The account's unique id (random, 28 characters). */
    abstract val uid: String

    /** The email address the account was created with. */
    abstract val email: String?
}

internal class LocalFirebaseUser(override val uid: String, override val email: String?) : FirebaseUser()
