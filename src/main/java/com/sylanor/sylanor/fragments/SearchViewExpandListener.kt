/*
 * When its menu item is expanded, this listener opens the search view and fills it with newQuery
 * without submitting it. Both callbacks return true, so the item is allowed to expand and to
 * collapse.
 */
package com.sylanor.sylanor.fragments

import android.view.MenuItem
import androidx.appcompat.widget.SearchView

class SearchViewExpandListener(private val searchView: SearchView, private val newQuery: String?): MenuItem.OnActionExpandListener {

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        searchView.onActionViewExpanded()
        searchView.setQuery(newQuery, false)

        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // SearchView está siendo colapsado
        return true
    }
}
