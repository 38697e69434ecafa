/*
 * Sends one push notification for each token record in the snapshot through the activity's
 * apiService. Each payload carries the current user's uid, an icon, a "name: message" body, a
 * title and the visited user's id. Replies are checked only when the HTTP code is 200: if the
 * body's success value is not 1, an "Error" toast appears. Other codes and failed calls show
 * nothing.
 */
package com.sylanor.sylanor

import android.widget.Toast
import com.sylanor.sylanor.notifications.Data
import com.sylanor.sylanor.notifications.MyResponse
import com.sylanor.sylanor.notifications.Sender
import com.sylanor.sylanor.notifications.Token
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatNotificationListener(
    private val activity: ChatActivity,
    private val userName: Any?,
    private val message: String?
    ) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // Each child must map to a Token, and one request goes out per child. An empty snapshot
        // sends nothing.
        for (ds in snapshot.children){
            val token: Token? = ds.getValue(Token::class.java)
            val data = Data(
                activity.firebaseUser!!.uid,
                R.drawable.ic_icon_4,
                "$userName: $message",
                "Nuevo Mensaje",
                activity.userIdVisit
            )
            // A child whose value can't be read as a Token makes this throw.
            val sender = Sender(data, token!!.token)
            activity.apiService!!.sendNotification(sender)
                .enqueue(object : Callback<MyResponse> {
                    override fun onResponse(
                        call: Call<MyResponse>,
                        response: Response<MyResponse>
                    ) {
                        if (response.code() == 200) {
                            // Success is judged per request, so with three tokens, up to three
                            // toasts can appear.
                            if (response.body()!!.success != 1) {
                                Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<MyResponse>, t: Throwable) {

                    }

                }
                )

        }
    }

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }
}
