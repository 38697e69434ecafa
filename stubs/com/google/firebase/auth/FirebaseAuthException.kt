// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Auth SDK); not the real
// library. Failures of FirebaseAuth.createUserWithEmailAndPassword carry one of these.
package com.google.firebase.auth

class FirebaseAuthException internal constructor(message: String) : Exception(message)
