/*
 * Describes a chat about a product, with both parties' ids and names. The no-argument constructor
 * sets every field to the empty string.
 */
package com.sylanor.sylanor.models

class ChatModel(val sender: String?, val receiver: String?, val productId:String?, val productName:String?,
                     val productImage: String?, val date:String?, val senderName:String?, val receiverName:String?, val productDescription:String?){
    constructor(): this("","","","","","","","","")
}
