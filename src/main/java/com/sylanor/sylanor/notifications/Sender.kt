package com.sylanor.sylanor.notifications

// Message posted to FCM: the payload and the receiver's token
class Sender(var data: Data, var to: String)
