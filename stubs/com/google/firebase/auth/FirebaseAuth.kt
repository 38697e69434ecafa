// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth SDK); not the real library.
// An in-memory email/password sign-in service, one per FirebaseApp (so per application): accounts
// live only as long as the application, nothing is sent anywhere.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import java.security.SecureRandom

class FirebaseAuth private constructor() {

    private val usersByEmail = LinkedHashMap<String, FirebaseUser>()
    private var signedIn: FirebaseUser? = null

    /** The signed-in account, or null. */
    val currentUser: FirebaseUser?
        get() = synchronized(this) { signedIn }

    /** The signed-in account's uid, or null. */
    val uid: String?
        get() = currentUser?.uid

    /**
     * Creates an account and signs it in (at once: currentUser is set when this returns). The task
     * fails with FirebaseAuthException if the email is badly formatted or already registered, or
     * if the password has fewer than 6 characters.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val source = TaskCompletionSource<AuthResult>()
        synchronized(this) {
            val normalized = email.lowercase()
            when {
                // Failures use only the base FirebaseAuthException here; the real SDK fails with
                // subclasses such as FirebaseAuthWeakPasswordException and
                // FirebaseAuthUserCollisionException.
                !EMAIL.matches(email) -> source.setException(
                    FirebaseAuthException("The email address is badly formatted.")
                )
                password.length < 6 -> source.setException(
                    FirebaseAuthException("The given password is invalid. [ Password should be at least 6 characters ]")
                )
                usersByEmail.containsKey(normalized) -> source.setException(
                    FirebaseAuthException("The email address is already in use by another account.")
                )
                else -> {
                    val user = LocalFirebaseUser(newUid(), email)
                    usersByEmail[normalized] = user
                    signedIn = user
                    source.setResult(LocalAuthResult(user))
                }
            }
        }
        return source.task
    }

    /** Signs the current account out: currentUser is null when this returns. */
    fun signOut() {
        synchronized(this) { signedIn = null }
    }

    private fun newUid(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return String(CharArray(28) { chars[random.nextInt(chars.length)] })
    }

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val random = SecureRandom()

        /** The sign-in service of the default FirebaseApp. */
        @JvmStatic
        fun getInstance(): FirebaseAuth =
            FirebaseApp.getInstance().service(FirebaseAuth::class.java) { FirebaseAuth() }
    }
}
