/*
 * Holds one saved search as a set of mutable string fields, each starting as the empty string,
 * together with the timestamp and uid it belongs to. An instance is either built empty and filled
 * field by field, or filled in one call through the full constructor.
 */
package com.sylanor.sylanor.models

class Busquedas {

    var searchCategory = ""
    var searchCity = ""
    var searchDep = ""
    var searchExchange = ""
    var searchId = ""
    var searchName = ""
    var searchNotification = ""
    var searchOrder = ""
    var searchPrice = ""
    var searchSize = ""
    var searchSubcategory = ""
    var timestamp = ""
    var uid = ""

    /**
     * Leaves every field as the empty string, so callers can assign only the fields they need.
     */
    constructor()

    /**
     * Copies each argument into the field of the same name. The arguments are positional strings,
     * so swapping two of them still compiles but stores them in the wrong fields.
     */
    constructor(
        searchCategory: String,
        searchCity: String,
        searchDep: String,
        searchExchange: String,
        searchId: String,
        searchName: String,
        searchNotification: String,
        searchOrder: String,
        searchPrice: String,
        searchSize: String,
        searchSubcategory: String,
        timestamp: String,
        uid: String
    ) {
        this.searchCategory = searchCategory
        this.searchCity = searchCity
        this.searchDep = searchDep
        this.searchExchange = searchExchange
        this.searchId = searchId
        this.searchName = searchName
        this.searchNotification = searchNotification
        this.searchOrder = searchOrder
        this.searchPrice = searchPrice
        this.searchSize = searchSize
        this.searchSubcategory = searchSubcategory
        this.timestamp = timestamp
        this.uid = uid
    }
}
