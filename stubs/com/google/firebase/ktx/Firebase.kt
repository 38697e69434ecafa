// Stand-in for com.google.firebase.ktx.Firebase (Firebase common KTX); not the real library.
// The receiver object that the per-service KTX extension properties (e.g. Firebase.storage) hang on.
package com.google.firebase.ktx

object Firebase
