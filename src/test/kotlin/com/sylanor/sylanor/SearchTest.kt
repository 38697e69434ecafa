/*
 * Drives the search tab of the Home screen under Robolectric. Each test signs up through home(),
 * seeds products straight into the database, switches the bottom navigation to search, and reads
 * the result from the adapter's list. The filter sheet's spinners save their choices to
 * UserPrefsApplication.prefs, and closing a chip clears that choice. Some tests set prefs directly
 * and then call search(), so the list is read only after a tab switch has followed the change.
 */
package com.sylanor.sylanor

import android.view.Menu
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.home
import com.sylanor.sylanor.TestApp.idle
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.select
import com.sylanor.sylanor.TestApp.texts
import com.sylanor.sylanor.TestApp.write
import com.sylanor.sylanor.adapters.ProductRecyclerViewAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * A getter rather than a stored value, so each access asks UserPrefsApplication for prefs
     * afresh.
     */
    private val prefs get() = UserPrefsApplication.prefs

    /**
     * Stores every field as a string, with booleans as "true"/"false" and the price in pesos. The
     * id is also used as the timestamp. The subcategory defaults to the category, gender and size
     * default to empty, and exchange and unisex default to "false".
     */
    private fun product(id: String, name: String, dep: String, city: String, category: String, price: String,
                        exchange: String = "false", subcategory: String = category, genero: String = "",
                        size: String = "", unisex: String = "false") {
        write("Products/$id", mapOf("productId" to id, "productName" to name, "productDep" to dep, "productCity" to city,
            "productCategory" to category, "productSubcategory" to subcategory, "productGenero" to genero,
            "productSize" to size, "productPrice" to price, "productExchange" to exchange, "productUnisex" to unisex,
            "productCheck" to "false", "productImage" to "", "uid" to "vendedora", "timestamp" to id))
    }

    /**
     * Two Antioquia products share one category and cost 30000 and 80000. The third is a 10000 toy
     * in Cundinamarca. Only product 2 is marked for exchange, which the exchange test relies on.
     */
    private fun catalog() {
        product("1", "Blusa de lactancia", "Antioquia", "Medellín", "Ropa maternidad y lactancia", "30000")
        product("2", "Vestido de maternidad", "Antioquia", "Bello", "Ropa maternidad y lactancia", "80000", exchange = "true")
        product("3", "Carro de juguete", "Cundinamarca", "Chía", "Juguetes", "10000")
    }

    /**
     * The layout after idling lets the RecyclerView bind rows. Returning the same activity allows
     * calls such as search(home()).
     */
    private fun search(home: HomeActivity): HomeActivity {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.ic_search
        idle()
        layout(home)
        return home
    }

    /**
     * Reads the adapter's data rather than the shown rows, so it gives every item in adapter order
     * whether or not its row is laid out.
     */
    private fun listed(home: HomeActivity): List<String?> =
        (home.findViewById<RecyclerView>(R.id.recycler_view_product).adapter as ProductRecyclerViewAdapter).list.map { it.productName }

    private fun menu(home: HomeActivity): Menu = home.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu

    @Test
    fun filterSheetChipsAndNameSearchNarrowTheList() {
        catalog()
        val home = search(home())
        assertEquals(listOf("Carro de juguete", "Blusa de lactancia", "Vestido de maternidad"), listed(home))

        click(home.findViewById(R.id.chipFilter))
        val sheet = dialog()!!
        layout(sheet.window!!.decorView)
        // Spinner positions, not texts: department 2 is Antioquia, category 3 is maternity wear
        // and order 1 is most expensive first, as the chip assertions below confirm. City 0 sets
        // no city, so chipCity stays gone.
        select(sheet.findViewById(R.id.depLabelSpinner), 2)
        select(sheet.findViewById(R.id.citiesLabelSpinner), 0)
        select(sheet.findViewById(R.id.categorieLabelSpinner), 3)
        select(sheet.findViewById(R.id.subcategorieLabelSpinner), 0)
        select(sheet.findViewById(R.id.orderLabelSpinner), 1)
        click(sheet.findViewById(R.id.applyButton))

        // Only the two Antioquia maternity items are left, sorted by price from highest to lowest:
        // 80000 before 30000.
        assertEquals(listOf("Vestido de maternidad", "Blusa de lactancia"), listed(home))
        val chipDep = home.findViewById<Chip>(R.id.chipDep)
        assertEquals("Antioquia", chipDep.text.toString())
        assertEquals("Ropa maternidad y lactancia", home.findViewById<Chip>(R.id.chipCategories).text.toString())
        assertEquals("Más caro primero", home.findViewById<Chip>(R.id.chipOrder).text.toString())
        assertEquals(View.GONE, home.findViewById<Chip>(R.id.chipCity).visibility)

        // Clearing the department empties prefs.dep, but the list does not change because the
        // category filter still excludes the Chía toy.
        chipDep.performCloseIconClick()
        idle()
        assertEquals("", prefs.dep)
        assertEquals(listOf("Vestido de maternidad", "Blusa de lactancia"), listed(home))
        home.findViewById<Chip>(R.id.chipCategories).performCloseIconClick()
        idle()
        // Once the category chip is closed the toy returns, and the price order still applies:
        // 80000, 30000, 10000.
        assertEquals(listOf("Vestido de maternidad", "Blusa de lactancia", "Carro de juguete"), listed(home))

        (menu(home).findItem(R.id.search).actionView as SearchView).setQuery("blusa", false)
        // The name filter finishes off the main thread, so this polls up to 200 times with 10 ms
        // between tries. If the list never shrinks, until returns quietly and the next assertion
        // reports the failure.
        TestApp.until { listed(home).size == 1 }
        assertEquals(listOf("Blusa de lactancia"), listed(home))

        // A fresh layout after filtering is needed, or position 0 has no view holder and the !!
        // throws.
        layout(home)
        click(home.findViewById<RecyclerView>(R.id.recycler_view_product).findViewHolderForAdapterPosition(0)!!.itemView)
        val item = next(home)
        assertEquals(ProduktActivity::class.java.name, item.component!!.className)
        // Product id "1" is the blouse, the only item left after the query.
        assertEquals("1", item.getStringExtra("productId"))

        menu(home).performIdentifierAction(R.id.favs, 0)
        assertEquals(FavsActivity::class.java.name, next(home).component!!.className)
    }

    @Test
    fun savedFiltersThatMeanEverythingDoNotLimit() {
        catalog()
        val home = home()
        prefs.saveDep("Toda Colombia")
        prefs.saveCity("Toda Colombia")
        prefs.saveExchange("Todos los productos")
        prefs.saveGenero("Todos los generos")
        search(home)
        assertEquals(3, listed(home).size)
    }

    @Test
    fun exchangeGenderAndSizeFiltersKeepOnlyMatchingItems() {
        catalog()
        product("4", "Body de niña", "Antioquia", "Medellín", "Ropa infantil", "15000", genero = "Niña", size = "Talla 2")
        product("5", "Pijama unisex", "Antioquia", "Medellín", "Ropa infantil", "20000", genero = "Niño", size = "Talla 2", unisex = "true")
        product("6", "Chaqueta de niño", "Antioquia", "Medellín", "Ropa infantil", "40000", genero = "Niño", size = "Talla 4")
        val home = home()
        prefs.saveExchange("Solo para intercambio")
        search(home)
        assertEquals(listOf("Vestido de maternidad"), listed(home))

        prefs.saveExchange("Todos los productos")
        prefs.saveCategory("Ropa infantil")
        prefs.saveGenero("Niña")
        prefs.saveSize("Talla 2")
        search(home)
        assertEquals(listOf("Body de niña", "Pijama unisex"), listed(home))
    }

    @Test
    fun childrensClothesGenderLoadsItsSubcategoriesAndSizes() {
        val home = search(home())
        click(home.findViewById(R.id.chipFilter))
        val sheet = dialog()!!
        layout(sheet.window!!.decorView)
        select(sheet.findViewById(R.id.categorieLabelSpinner), 1)
        select(sheet.findViewById(R.id.generoLabelSpinner), 1)
        val subcategories = sheet.findViewById<Spinner>(R.id.subcategorieLabelSpinner)
        select(subcategories, 2)
        select(sheet.findViewById(R.id.sizeLabelSpinner), 1)

        val r = home.resources
        assertEquals(r.getStringArray(R.array.tcat011RopaNina).size, subcategories.adapter.count)
        assertEquals("Ropa infantil", prefs.category)
        assertEquals("Niña", prefs.genero)
        assertEquals(r.getStringArray(R.array.tcat011RopaNina)[2], prefs.subcategory)
        assertEquals(r.getStringArray(R.array.tspinnerSizeRopa)[1], prefs.size)
        assertTrue(sheet.findViewById<View>(R.id.sizeLabelSpinner).visibility == View.VISIBLE)
    }

    // Opens the filter sheet and lays it out, as it shows on a phone
    private fun sheet(home: HomeActivity): android.app.Dialog {
        click(home.findViewById(R.id.chipFilter))
        return dialog()!!.also { layout(it.window!!.decorView) }
    }

    @Test
    fun bagGenderIsSavedAndWipedForAnotherSchoolSubcategory() {
        val sheet = sheet(search(home()))
        select(sheet.findViewById(R.id.categorieLabelSpinner), 6)
        val subcategories = sheet.findViewById<Spinner>(R.id.subcategorieLabelSpinner)
        select(subcategories, 3)
        layout(sheet.window!!.decorView)
        select(sheet.findViewById(R.id.generoSubcatLabelSpinner), 1)
        assertEquals(listOf("Maletines, Cartucheras, Loncheras", "Niña"), listOf(prefs.subcategory, prefs.genero))
        select(subcategories, 1)
        assertEquals(listOf("Libros y textos", ""), listOf(prefs.subcategory, prefs.genero))
    }

    @Test
    fun aClosedChipShowsAgainWhenItsFilterIsChosenAgain() {
        catalog()
        val home = search(home())
        repeat(2) {
            val sheet = sheet(home)
            select(sheet.findViewById(R.id.depLabelSpinner), 2)
            select(sheet.findViewById(R.id.citiesLabelSpinner), 0)
            click(sheet.findViewById(R.id.applyButton))
            assertTrue("Antioquia" in texts(home.findViewById(R.id.chipGroupFilter)))
            home.findViewById<Chip>(R.id.chipDep).performCloseIconClick()
            idle()
        }
    }
}
