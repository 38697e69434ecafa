/*
 * Holds a single id string, empty unless given to the constructor.
 */
package com.sylanor.sylanor.models

class ChatList {
    var id = ""

    constructor()

    constructor(id: String) {
        this.id = id
    }
}
