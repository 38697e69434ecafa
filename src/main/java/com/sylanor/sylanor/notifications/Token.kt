/*
 * Holds one token string, which is empty unless passed to the second constructor.
 */
package com.sylanor.sylanor.notifications

class Token {
    var token: String = ""

    constructor()

    constructor(token: String) {
        this.token = token
    }
}
