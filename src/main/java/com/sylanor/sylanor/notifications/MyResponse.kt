/*
 * A response body parsed by Gson, whose success field stays 0 if absent.
 */
package com.sylanor.sylanor.notifications

class MyResponse {
    var success = 0
}
