/*
 * Sorts products dearest first: arguments are swapped before the BigDecimal comparison, so "10"
 * precedes "9.5".
 */
package com.sylanor.sylanor.fragments

import com.sylanor.sylanor.models.ProductModel
import java.math.BigDecimal

class PriceDescendingComparator: Comparator<ProductModel> {
    override fun compare(a: ProductModel, b: ProductModel): Int {
            return compareValues(BigDecimal(b.productPrice!!), BigDecimal(a.productPrice!!))
    }
}
