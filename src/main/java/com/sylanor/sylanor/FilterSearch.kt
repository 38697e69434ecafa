/*
 * Filters a fixed product list by a case-insensitive substring of each product's name and hands
 * the matches to the adapter. Android's Filter runs performFiltering off the main thread, then
 * runs publishResults on it, which swaps the adapter's list and redraws it.
 */
package com.sylanor.sylanor

import android.widget.Filter
import com.sylanor.sylanor.adapters.ProductRecyclerViewAdapter
import com.sylanor.sylanor.models.ProductModel

// Filters the listed products by name
class FilterSearch(
    private val filterList: ArrayList<ProductModel>,
    private val adapter: ProductRecyclerViewAdapter
) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val results = FilterResults()
        val query = constraint?.toString()?.trim()?.lowercase()
        // A null or blank query gives the source list itself, not a copy, so the adapter then
        // holds that same list object.
        val filteredModels = if (query.isNullOrEmpty()) {
            filterList
        } else {
            // For example, the query " Sh " becomes "sh" and keeps "Shoes" and "T-Shirt".
            ArrayList(filterList.filter { "${it.productName}".lowercase().contains(query) })
        }
        results.count = filteredModels.size
        results.values = filteredModels
        return results
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        adapter.list = results.values as ArrayList<ProductModel>
        adapter.notifyDataSetChanged()
    }
}
