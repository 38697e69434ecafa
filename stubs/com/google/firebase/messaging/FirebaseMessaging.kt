// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging SDK); not
// the real library. There is no messaging server here: the registration token is a random string,
// fixed for the FirebaseApp (so for the application), and topic (un)subscriptions only succeed.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.security.SecureRandom

class FirebaseMessaging private constructor() {

    private val registrationToken: String = newToken()

    /** This install's registration token (same value on every call). */
    val token: Task<String>
        get() = Tasks.forResult(registrationToken)

    /**
     * Any topic name succeeds here; the real client throws IllegalArgumentException for names not
     * matching [a-zA-Z0-9-_.~%]{1,900}.
     */
    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult(null)

    fun unsubscribeFromTopic(topic: String): Task<Void> = Tasks.forResult(null)

    companion object {
        private val random = SecureRandom()

        private fun newToken(): String {
            val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
            val id = String(CharArray(22) { chars[random.nextInt(chars.length)] })
            val rest = String(CharArray(140) { chars[random.nextInt(chars.length)] })
            return "$id:APA91b$rest"
        }

        /** The messaging client of the default FirebaseApp. */
        @JvmStatic
        fun getInstance(): FirebaseMessaging =
            FirebaseApp.getInstance().service(FirebaseMessaging::class.java) { FirebaseMessaging() }
    }
}
