package com.sylanor.sylanor.fragments

import com.sylanor.sylanor.models.ProductModel
import java.math.BigDecimal

class SearchFragmentRetrieveListOnDataChangeInlinedSortByDescendingClosure1x1<T>: Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
            return compareValues(BigDecimal((p1 as ProductModel).productPrice!!), BigDecimal((p0 as ProductModel).productPrice!!))
    }
}
