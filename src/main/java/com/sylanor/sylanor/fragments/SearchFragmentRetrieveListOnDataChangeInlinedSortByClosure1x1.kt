package com.sylanor.sylanor.fragments

import com.sylanor.sylanor.models.ProductModel
import java.math.BigDecimal

class SearchFragmentRetrieveListOnDataChangeInlinedSortByClosure1x1<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int {
            return compareValues(BigDecimal((a as ProductModel).productPrice!!), BigDecimal((b as ProductModel).productPrice!!))
    }
}
