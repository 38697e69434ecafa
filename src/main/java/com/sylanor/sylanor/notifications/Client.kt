package com.sylanor.sylanor.notifications

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Client {
    object Client {
        private var retrofit: Retrofit? = null

        // The FCM address is a setting: the system property sylanor.fcm.url, when set, replaces the given one
        fun getClient(url: String): Retrofit? {
            val address = System.getProperty("sylanor.fcm.url") ?: url
            if (retrofit == null || retrofit!!.baseUrl().toString() != address) {
                retrofit = Retrofit.Builder()
                    .baseUrl(address)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit
        }
    }
}
