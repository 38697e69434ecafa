/*
 * A record of five nullable strings, and the no-argument constructor sets each one to an empty
 * string.
 */
package com.sylanor.sylanor.models

class UserModel(val uid: String?, val sellerName: String?, val sellerCity: String?,
                val sellerFavStatus: String?, val notificationStatus: String?){
    constructor(): this("", "", "", "", "")
}
