package com.sylanor.sylanor.notifications

// Payload of a chat notification
class Data(
    var user: String = "",
    var icon: Int = 0,
    var body: String = "",
    var title: String = "",
    var sented: String = ""
)
