/*
 * Describes one product listing with nineteen nullable string fields, covering its image, name,
 * place, category, size, price, owner uid, dates and favourite state.
 */
package com.sylanor.sylanor.models

class ProductModel(val productId: String?, val productImage: String?, val productName:String?, val productDep: String?,
                   val productCity:String?, val productCategory : String?, val productSubcategory : String?,
                   val productSize:String?, val productPrice: String?, val productDescription : String?,
                   val productExchange: String?, val timestamp:String?, val uid:String?, val productDate: String?,
                   val productFavStatus:String?, val FavsNotification:String?, val productGenero:String?,
                   val productUnisex:String?, val productCheck:String?){
    /**
     * Passes nineteen empty strings, one per parameter in order, so every field starts empty
     * rather than null.
     */
    constructor(): this("", "", "", "", "", "", "",
    "", "", "", "", "", "", "", "", "",
    "", "", "")
}
