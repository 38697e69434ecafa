/*
 * Wraps one private preferences file as string properties, each with its own save and wipe calls.
 * Every read goes back to the file, and an absent key reads as an empty string. Writes use apply,
 * so they reach memory at once and disk later.
 */
package com.sylanor.sylanor

import android.content.Context
import android.content.SharedPreferences

// Saved search filters (department, city, category...), the searched product name and the user's phone
class Prefs(val context: Context) {
    private val storage: SharedPreferences = context.getSharedPreferences("SylanorPrefs", Context.MODE_PRIVATE)

    val dep: String get() = read("dep")
    val city: String get() = read("city")
    val category: String get() = read("category")
    val subcategory: String get() = read("subcategory")
    val genero: String get() = read("genero")
    val size: String get() = read("size")
    val price: String get() = read("price")
    val order: String get() = read("order")
    val exchange: String get() = read("exchange")
    val product: String get() = read("product")
    val phone: String get() = read("phone")

    fun saveDep(dep: String) = save("dep", dep)
    fun saveCity(city: String) = save("city", city)
    fun saveCategory(category: String) = save("category", category)
    fun saveSubcategory(subcategory: String) = save("subcategory", subcategory)
    fun saveGenero(genero: String) = save("genero", genero)
    fun saveSize(size: String) = save("size", size)
    fun saveOrder(order: String) = save("order", order)
    fun saveExchange(exchange: String) = save("exchange", exchange)
    fun saveProduct(product: String) = save("product", product)

    /**
     * Wiping stores an empty string rather than removing the key, and both read back as empty.
     */
    fun wipeDep() = save("dep", "")
    fun wipeCity() = save("city", "")
    fun wipeCategorie() = save("category", "")
    fun wipeSubcategorie() = save("subcategory", "")
    fun wipeGenero() = save("genero", "")
    fun wipeSize() = save("size", "")
    fun wipePrice() = save("price", "")
    fun wipeOrder() = save("order", "")
    fun wipeExchange() = save("exchange", "")
    fun wipeProduct() = save("product", "")

    // Clears every saved filter
    fun wipe() {
        // clear removes every key in the file, including product and phone, not only the filters.
        storage.edit().clear().apply()
    }

    /**
     * getString returns the "" default for an absent key, so the !! holds for keys written only
     * through save.
     */
    private fun read(key: String): String = storage.getString(key, "")!!

    private fun save(key: String, value: String) {
        storage.edit().putString(key, value).apply()
    }
}
