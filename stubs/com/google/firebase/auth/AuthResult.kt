// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth SDK); not the real library.
// The result of a successful sign-up.
package com.google.firebase.auth

interface AuthResult {
    /** The signed-in account. */
    val user: FirebaseUser?
}

internal class LocalAuthResult(override val user: FirebaseUser?) : AuthResult
