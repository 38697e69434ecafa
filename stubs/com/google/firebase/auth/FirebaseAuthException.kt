// Stand-in for the com.google.firebase.auth exception classes (Firebase Auth SDK); not the real
// library. Failures of FirebaseAuth.createUserWithEmailAndPassword carry one of these.
package com.google.firebase.auth

open class FirebaseAuthException internal constructor(private val code: String, message: String) :
    Exception(message) {

    /** E.g. "ERROR_EMAIL_ALREADY_IN_USE", "ERROR_WEAK_PASSWORD", "ERROR_INVALID_EMAIL". */
    val errorCode: String
        get() = code
}

/** The email address is already used by another account. */
class FirebaseAuthUserCollisionException internal constructor(code: String, message: String) :
    FirebaseAuthException(code, message)

/** The password is too weak (fewer than 6 characters). */
class FirebaseAuthWeakPasswordException internal constructor(code: String, message: String) :
    FirebaseAuthException(code, message)

/** The email address is badly formatted. */
class FirebaseAuthInvalidCredentialsException internal constructor(code: String, message: String) :
    FirebaseAuthException(code, message)
