/*
 * Tests the signed-in user's item list on the profile tab and the edit screen it opens. items()
 * seeds two products, one of them the user's with a photo uploaded to Storage, and stores the
 * HomeActivity in the home field, so it must run before mine(), card() or edit(). mine() switches
 * to the profile tab and returns the list. edit() taps the first card's edit button and starts
 * EditActivity from the intent that tap produced. The tests then check the list contents, the row
 * actions (share, reserve, delete), saving in place, upload failure, missing fields and row
 * recycling.
 */
package com.sylanor.sylanor

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.home
import com.sylanor.sylanor.TestApp.idle
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.pickPhoto
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.uid
import com.sylanor.sylanor.TestApp.write
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyItemsTest {

    /**
     * Set by items(), and read by every helper below.
     */
    private lateinit var home: HomeActivity

    // Ana has a girl's body on sale, with its photo in Storage; Luisa has a toy
    private fun items(): String {
        home = home()
        // The file is three bytes long, so a later file longer than that proves the photo was
        // replaced.
        val photo = File(home.cacheDir, "body.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Blocking on result makes the upload and its download URL available before the product
        // that points at them is written.
        val stored = FirebaseStorage.getInstance().getReference("product_images/8").putFile(Uri.fromFile(photo)).result.storage
        val url = stored.downloadUrl.result.toString()
        val r = home.resources
        // Values come from the app's own string arrays so that the edit screen's spinners can find
        // and select them.
        write("Products/8", mapOf("productId" to "8", "productName" to "Body", "productDep" to "Antioquia",
            "productCity" to r.getStringArray(R.array.tcities02Antioquia)[1], "productCategory" to "Ropa infantil",
            "productSubcategory" to r.getStringArray(R.array.tcat011RopaNina)[1], "productGenero" to "Niña",
            "productSize" to r.getStringArray(R.array.tspinnerSizeRopa)[2], "productPrice" to "15000",
            "productDescription" to "Algodón", "productExchange" to "true", "productUnisex" to "true",
            "productCheck" to "false", "productImage" to url, "productDate" to "1/12/26", "uid" to uid(), "timestamp" to "8"))
        // This product belongs to another user, so the list must leave it out.
        write("Products/9", mapOf("productId" to "9", "productName" to "Peluche", "productCategory" to "Juguetes",
            "productSubcategory" to "Juguetes", "productPrice" to "5000", "uid" to "luisa", "timestamp" to "9"))
        // Returned so that tests can compare the stored productImage and locate the file behind
        // it.
        return url
    }

    private fun mine(): RecyclerView {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.ic_profile
        idle()
        // layout() runs after idle() so that the list has view holders for card() to find.
        layout(home)
        return home.findViewById(R.id.recycler_view_products)
    }

    /**
     * Takes the first row only; the !! fails the test if position 0 has no view holder yet.
     */
    private fun card(list: RecyclerView): View = list.findViewHolderForAdapterPosition(0)!!.itemView

    // Edit, as My items opens it
    private fun edit(): EditActivity {
        click(card(mine()).findViewById(R.id.productsEdit))
        val edit = start(EditActivity::class.java, next(home))
        // Several layout passes run before any spinner is read, because the assertions expect each
        // dependent spinner to already hold the stored value.
        repeat(3) { layout(edit) }
        return edit
    }

    /**
     * Compares by the selected item's text, so picking the wrong array entry shows up as a wrong
     * string.
     */
    private fun chosen(edit: EditActivity, id: Int) = edit.findViewById<Spinner>(id).selectedItem.toString()

    @Test
    fun myItemsListsOnlyMineAndSharesReservesAndDeletes() {
        val url = items()
        val list = mine()
        // Two products exist but only one belongs to uid(), so a count of 1 shows that Luisa's toy
        // is filtered out.
        assertEquals(1, list.adapter!!.itemCount)
        val card = card(list)
        assertEquals("Body", card.findViewById<TextView>(R.id.productsName).text.toString())

        click(card.findViewById(R.id.productsShare))
        val share = next(home)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the real share intent. Its stream must be a FileProvider content URI
        // with the app's authority rather than the raw file.
        val stream = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.sylanor.sylanor.fileprovider", stream.authority)

        // Reserving shows the reserved badge on this card, and activating hides it again on the
        // same view.
        click(card.findViewById(R.id.productsReserved))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.productsImageReserved).visibility)
        click(card.findViewById(R.id.productsActiv))
        assertEquals(View.GONE, card.findViewById<View>(R.id.productsImageReserved).visibility)

        click(card.findViewById(R.id.productsDelete))
        // Deletion happens only through the positive button of the confirmation dialog.
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(null, read("Products/8"))
        // The download URL's path is a local file here, so its absence shows the Storage photo was
        // deleted along with the record.
        assertFalse(File(Uri.parse(url).path!!).exists())
        assertEquals("Producto eliminado exitosamente", toast())

        val menu = home.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu
        // Settings and group come from the toolbar menu that the profile screen fills.
        menu.performIdentifierAction(R.id.settings, 0)
        assertEquals(SettingsActivity::class.java.name, next(home).component!!.className)
        menu.performIdentifierAction(R.id.group, 0)
        assertEquals(GroupActivity::class.java.name, next(home).component!!.className)
    }

    @Test
    fun editLoadsTheItemAndSavesItInPlace() {
        items()
        val edit = edit()
        val r = edit.resources
        assertEquals("Body", edit.findViewById<EditText>(R.id.nameEditEt).text.toString())
        assertEquals("Antioquia", chosen(edit, R.id.depSpinnerEdit))
        assertEquals(r.getStringArray(R.array.tcities02Antioquia)[1], chosen(edit, R.id.citiesSpinnerEdit))
        assertEquals("Ropa infantil", chosen(edit, R.id.categoriesSpinnerEdit))
        assertEquals("Niña", chosen(edit, R.id.generoSpinnerEdit))
        assertEquals(r.getStringArray(R.array.tcat011RopaNina)[1], chosen(edit, R.id.subcategoriesSpinnerEdit))
        assertEquals(r.getStringArray(R.array.tspinnerSizeRopa)[2], chosen(edit, R.id.sizeSpinnerEdit))
        assertEquals("15000", edit.priceEditEt.text.toString())
        assertEquals("Algodón", edit.findViewById<EditText>(R.id.descriptionEditEt).text.toString())
        assertTrue(edit.findViewById<Switch>(R.id.switchExchangeProductEdit).isChecked)
        assertTrue(edit.findViewById<CheckBox>(R.id.checkboxUnisexEdit).isChecked)

        edit.findViewById<EditText>(R.id.nameEditEt).setText("Body de algodón")
        edit.priceEditEt.setText("12000")
        click(edit.findViewById(R.id.submitButtonEdit))
        // The record keeps its key 8, so saving rewrites it in place. Fields left untouched
        // (gender, exchange, owner uid) keep their loaded values.
        val product = read("Products/8") as Map<*, *>
        assertEquals(listOf("Body de algodón", "12000", "Niña", "true", uid()),
            listOf(product["productName"], product["productPrice"], product["productGenero"], product["productExchange"], product["uid"]))
        // Without a new photo the success toast reads "Operación exitosa", which differs from the
        // "Operacion Exitosa" asserted on the photo path.
        assertTrue(ShadowToast.showedToast("Operación exitosa"))
        // Saving also writes a NotProduct entry for the item with its new name, owner and id.
        assertEquals(mapOf("productName" to "Body de algodón", "uid" to uid(), "productId" to "8"), read("NotProduct/8"))
    }

    @Test
    fun editWithANewPhotoUploadsIt() {
        val before = items()
        val edit = edit()
        pickPhoto(edit, edit.findViewById(R.id.pickImagesBtnEdit))
        click(edit.findViewById(R.id.submitButtonEdit))
        val image = read("Products/8/productImage") as String
        // The new photo goes to the same Storage path, so the URL is unchanged while the file
        // behind it grows beyond the original three bytes.
        assertEquals(before, image)
        assertTrue(File(Uri.parse(image).path!!).length() > 3)
        assertTrue(ShadowToast.showedToast("Operacion Exitosa"))
    }

    // An item stored without its check field saves; a change made elsewhere keeps what the user typed
    @Test
    fun editKeepsTypedValuesAndSavesAnItemWithoutCheck() {
        items()
        // Writing null removes the field, which leaves the item without productCheck.
        write("Products/8/productCheck", null)
        val edit = edit()
        edit.priceEditEt.setText("12000")
        // A change to the record while the form is open must not reload the fields over the typed
        // price.
        write("Products/8/productDate", "2/12/26")
        assertEquals("12000", edit.priceEditEt.text.toString())
        click(edit.findViewById(R.id.submitButtonEdit))
        assertEquals("12000", read("Products/8/productPrice"))
    }

    @Test
    fun editWithAFailedPhotoUploadEndsTheWaitWithAnError() {
        items()
        val edit = edit()
        pickPhoto(edit, edit.findViewById(R.id.pickImagesBtnEdit))
        // The picked photo is copied into the external Pictures folder, so deleting it there makes
        // the upload fail.
        edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.forEach { it.delete() }
        click(edit.findViewById(R.id.submitButtonEdit))
        // On failure the progress dialog must be dismissed, not left open.
        assertFalse(dialog()!!.isShowing)
        assertEquals("Algo salió mal, intenta de nuevo", toast())
    }

    @Test
    fun editWithAMissingFieldSavesNothing() {
        items()
        val edit = edit()
        edit.priceEditEt.setText("")
        click(edit.findViewById(R.id.submitButtonEdit))
        assertEquals("El precio del producto es necesario", toast())
        // Validation stops the save, so the stored price is still 15000.
        assertEquals("15000", read("Products/8/productPrice"))
    }

    @Test
    fun anItemChangedAfterLeavingMyItemsDoesNotCrash() {
        items()
        mine()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.ic_home
        idle()
        // There is no assertion: the test passes if this change, delivered after the profile list
        // was left, throws nothing.
        write("Products/8/productName", "Body blanco")
    }

    @Test
    fun aRowReusedAfterReservingShowsItsOwnItemAsActive() {
        items()
        // Twenty more of the user's items make 21 rows in all, enough that scrolling recycles row
        // views.
        for (i in 10..29) write("Products/$i", mapOf("productId" to "$i", "productName" to "Cosa $i",
            "productCategory" to "Para regalar", "productSubcategory" to "Para regalar", "uid" to uid(), "timestamp" to "$i"))
        val list = mine()
        // Only the first row, Body, is marked reserved.
        click(card(list).findViewById(R.id.productsReserved))
        // Twelve scrolls of 300 px each move through the list. After each scroll, every visible
        // row other than Body must hide the badge, so a recycled row may not keep Body's reserved
        // state.
        repeat(12) {
            list.scrollBy(0, 300)
            layout(home)
            for (row in (0 until list.childCount).map { list.getChildAt(it) }) {
                if (row.findViewById<TextView>(R.id.productsName).text != "Body")
                    assertEquals(View.GONE, row.findViewById<View>(R.id.productsImageReserved).visibility)
            }
        }
    }
}
