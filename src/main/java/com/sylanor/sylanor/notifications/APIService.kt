/*
 * A Retrofit call that posts a Sender as JSON to fcm/send and parses the reply into MyResponse.
 */
package com.sylanor.sylanor.notifications

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface APIService {
    @Headers("Content-Type:application/json")
    @POST("fcm/send")
    fun sendNotification(@Body body: Sender): Call<MyResponse>
}
