/*
 * Tests the publish form AddActivity, opened from home's publish button. fill() sets every field
 * with parents before the spinners whose lists depend on them, and pickPhoto attaches a photo.
 * Submitting then uploads the photo and writes the product, check and notification records. Other
 * tests cover upload failure, the controls each category shows, the exclusion between exchange and
 * check, and the message for each missing field.
 */
package com.sylanor.sylanor

import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.home
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.pickPhoto
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.select
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.texts
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.type
import com.sylanor.sylanor.TestApp.uid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@RunWith(RobolectricTestRunner::class)
class PublishTest {

    // Home's publish button opens the form
    private fun form(): AddActivity {
        val home = home()
        click(home.findViewById(R.id.startButton))
        // The form is started from the intent the button produced, so it receives whatever extras
        // home passes.
        return start(AddActivity::class.java, next(home))
    }

    /**
     * The defaults fill every required text field; callers pass other values to vary one of them.
     */
    private fun fill(add: AddActivity, name: String = "Coche de paseo", price: String = "250000", description: String = "Casi nuevo") {
        type(add.findViewById(R.id.nameAddEt), name)
        // Parents are chosen first because choosing a parent refills its child list. Worked from
        // the publish assertion: department 1 is Antioquia and city 2 is tcities02Antioquia[2].
        // Category 0 is Ropa infantil and gender 1 is Niño, so subcategory 1 comes from
        // tcat012RopaNinoUnisex and size 3 from tspinnerSizeRopa.
        select(add.depSpinner, 1)
        select(add.citiesSpinner, 2)
        select(add.categoriesSpinner, 0)
        select(add.generoSpinner, 1)
        select(add.subcategoriesSpinner, 1)
        select(add.sizeSpinner, 3)
        type(add.priceAddEt, price)
        type(add.findViewById(R.id.descriptionAddEt), description)
    }

    /**
     * True only for VISIBLE; both GONE and INVISIBLE count as hidden.
     */
    private fun shown(add: AddActivity, id: Int) = add.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun publishUploadsThePhotoAndWritesTheItem() {
        val add = form()
        fill(add)
        add.findViewById<CheckBox>(R.id.checkboxUnisex).isChecked = true
        add.findViewById<CheckBox>(R.id.checkboxCheck).isChecked = true
        pickPhoto(add, add.findViewById(R.id.cameraImagesBtnAdd))
        click(add.findViewById(R.id.submitButtonAdd))

        val products = read("Products") as Map<*, *>
        assertEquals(1, products.size)
        // The single new key is the product id, which the record also uses as its timestamp.
        val id = products.keys.single() as String
        val product = products[id] as Map<*, *>
        val stored = File(add.filesDir, "firebase-storage/product_images/$id")
        assertTrue(stored.exists())
        val r = add.resources
        assertEquals(mapOf(
            "uid" to uid(), "productId" to id, "timestamp" to id, "productName" to "Coche de paseo",
            "productDep" to "Antioquia", "productCity" to r.getStringArray(R.array.tcities02Antioquia)[2],
            "productCategory" to "Ropa infantil", "productSubcategory" to r.getStringArray(R.array.tcat012RopaNinoUnisex)[1],
            "productGenero" to "Niño", "productSize" to r.getStringArray(R.array.tspinnerSizeRopa)[3],
            "productPrice" to "250000", "productDescription" to "Casi nuevo", "productImage" to stored.toURI().toString().replace("file:/", "file:///"),
            "productExchange" to "false", "productUnisex" to "true", "productCheck" to "false",
            "productDate" to LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))
        ), product)
        assertEquals(mapOf("uid" to uid(), "productCheck" to "true", "productId" to id), read("Checks/$id"))
        // Publishing also writes a NotUsers entry for the seller with the name, the uid and the
        // new product id.
        assertEquals(mapOf("sellerName" to "Ana", "uid" to uid(), "productId" to id), read("NotUsers/${uid()}"))

        assertEquals("Operacion Exitosa", toast())
        // After success the form is cleared for the next item.
        assertEquals("", add.findViewById<EditText>(R.id.nameAddEt).text.toString())
        assertEquals("", add.priceAddEt.text.toString())
    }

    // The copied photo is gone when it is uploaded: the wait ends with an error and no item is written
    @Test
    fun aFailedUploadEndsTheWaitWithAnError() {
        val add = form()
        fill(add)
        pickPhoto(add, add.findViewById(R.id.cameraImagesBtnAdd))
        // pickPhoto's copy sits in the external Pictures folder, so deleting it there makes the
        // upload fail.
        add.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.forEach { it.delete() }
        click(add.findViewById(R.id.submitButtonAdd))
        // The progress dialog must be closed and an error toast shown, while the products node
        // stays absent.
        assertFalse(dialog()!!.isShowing)
        assertEquals("Algo salió mal, intenta de nuevo", toast())
        assertNull(read("Products"))
    }

    @Test
    fun eachCategoryShowsTheChoicesItNeeds() {
        val add = form()
        select(add.categoriesSpinner, 0)
        // Category 0 (Ropa infantil) needs gender, size and the unisex box, and gender 0 then
        // lists tcat011RopaNina.
        assertTrue(shown(add, R.id.generoSpinner) && shown(add, R.id.sizeSpinner) && shown(add, R.id.checkboxUnisex))
        select(add.generoSpinner, 0)
        assertEquals(add.resources.getStringArray(R.array.tcat011RopaNina)[0], add.subcategoriesSpinner.selectedItem)

        // Category 2 drops gender but keeps size, and lists the maternity subcategories straight
        // away.
        select(add.categoriesSpinner, 2)
        assertTrue(!shown(add, R.id.generoSpinner) && shown(add, R.id.sizeSpinner))
        assertEquals(add.resources.getStringArray(R.array.tcat03RopaMaternidad)[0], add.subcategoriesSpinner.selectedItem)

        // In category 5, subcategory 2 ("Maletines, Cartucheras, Loncheras") shows the second
        // gender spinner and hides size.
        select(add.categoriesSpinner, 5)
        select(add.subcategoriesSpinner, 2)
        assertEquals("Maletines, Cartucheras, Loncheras", add.subcategoriesSpinner.selectedItem)
        assertTrue(shown(add, R.id.generoSpinnerSubcat) && !shown(add, R.id.sizeSpinner))

        // Category 12 forces the price to "0" and hides both the price field and the exchange
        // switch.
        select(add.categoriesSpinner, 12)
        assertEquals("0", add.priceAddEt.text.toString())
        assertTrue(!shown(add, R.id.priceAddEt) && !shown(add, R.id.switchExchangeProductAdd))
    }

    @Test
    fun exchangeAndCheckExcludeEachOther() {
        val add = form()
        val exchange = add.findViewById<Switch>(R.id.switchExchangeProductAdd)
        val check = add.findViewById<CheckBox>(R.id.checkboxCheck)

        // Ticking check shows the two-week warning and hides exchange.
        check.isChecked = true
        assertEquals("El Check puede tardar hasta dos semanas! ", toast())
        assertEquals(View.GONE, exchange.visibility)
        // Exchange is hidden but can still be toggled in code, and the form must refuse it with a
        // toast and leave check on.
        exchange.isChecked = true
        assertEquals("Los artículos de emprendedores no pueden intercambiarse!", toast())
        assertTrue(!exchange.isChecked && check.isChecked)

        // With check off, exchange shows again, and turning it on hides check and sets
        // switchresult.
        check.isChecked = false
        assertEquals(View.VISIBLE, exchange.visibility)
        exchange.isChecked = true
        assertEquals(View.GONE, check.visibility)
        assertTrue(add.switchresult)
    }

    @Test
    fun eachMissingFieldShowsItsMessageAndWritesNothing() {
        val add = form()
        // Filling everything first means each pass misses exactly one field.
        fill(add)
        for ((field, message) in listOf(R.id.nameAddEt to "El nombre del producto es necesario",
                R.id.priceAddEt to "El precio del producto es necesario",
                R.id.descriptionAddEt to "La descripción del producto es necesaria")) {
            val text = add.findViewById<EditText>(field)
            val before = text.text.toString()
            text.setText("")
            click(add.findViewById(R.id.submitButtonAdd))
            assertEquals(message, toast())
            // Besides the toast, a dialog whose views contain the text "Error" must be on screen.
            assertTrue("Error" in texts(dialog()!!.window!!.decorView))
            // The text is restored so that the next pass again misses only one field.
            text.setText(before)
        }
        // All text fields are filled now but no photo was picked, so the photo message follows.
        click(add.findViewById(R.id.submitButtonAdd))
        assertEquals("La foto del producto es necesaria", toast())
        assertNull(read("Products"))
        assertNull(read("NotUsers"))
    }
}
