/*
 * Represents one chat message between a sender and a receiver, which may carry an image url and a
 * product id. The seen flag is private and is reached only through isIsSeen and setIsSeen.
 */
package com.sylanor.sylanor.models

class Chat {
    var sender = ""
    var message = ""
    var receiver = ""
    private var isseen = false
    var url = ""
    var messageId = ""
    var productId = ""

    constructor()

    constructor(
        sender: String,
        message: String,
        receiver: String,
        isseen: Boolean,
        url: String,
        messageId: String,
        productId: String
    ) {
        this.sender = sender
        this.message = message
        this.receiver = receiver
        this.isseen = isseen
        this.url = url
        this.messageId = messageId
        this.productId = productId
    }

    fun isIsSeen(): Boolean {
        return isseen
    }

    fun setIsSeen(isseen: Boolean?) {
        // Throws NullPointerException when passed null, because the nullable argument is forced
        // with !!.
        this.isseen = isseen!!
    }
}
