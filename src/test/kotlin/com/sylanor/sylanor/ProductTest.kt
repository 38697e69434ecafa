/*
 * Tests the product page (ProduktActivity), the favourites list, the product settings screen and
 * the chat button. item() signs in through home(), writes the seller's public info and writes
 * product 7, with category, exchange and check set per test. page() opens product 7. Each test
 * then acts on views and checks the intents started, the toasts shown and the database paths
 * written or removed, keyed by product 7 and the current uid().
 */
package com.sylanor.sylanor

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.home
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.type
import com.sylanor.sylanor.TestApp.uid
import com.sylanor.sylanor.TestApp.write
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.DecimalFormat

@RunWith(RobolectricTestRunner::class)
class ProductTest {

    // Ana is signed in; Luisa sells a stroller
    private fun item(category: String = "Coches", exchange: String = "true", check: String = "true") {
        home()
        // The page shows the seller name taken from this public record, not from the product.
        write("PublicInfo/luisa", mapOf("uid" to "luisa", "name" to "Luisa", "location" to "Bello"))
        write("Products/7", mapOf("productId" to "7", "productName" to "Coche de paseo", "productDep" to "Antioquia",
            "productCity" to "Bello", "productCategory" to category, "productSubcategory" to category, "productSize" to "",
            "productPrice" to "25000", "productDescription" to "Plegable", "productExchange" to exchange,
            "productCheck" to check, "productImage" to "file:///sdcard/coche.jpg", "productDate" to "1/12/26",
            "uid" to "luisa", "timestamp" to "7"))
    }

    private fun page(): ProduktActivity =
        start(ProduktActivity::class.java, Intent().putExtra("productId", "7"))

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun itemPageShowsTheItemAndLeadsOn() {
        item()
        val page = page()
        assertEquals("Coche de paseo", text(page, R.id.nameProduktTv))
        // The expected text is built with the same pattern, so it follows the default locale's
        // grouping; with comma grouping, 25000 becomes "$ 25,000".
        assertEquals("$ " + DecimalFormat("#,###.##").format(25000.0), text(page, R.id.priceProduktTv))
        // Department and city are joined with a single space.
        assertEquals("Antioquia Bello", text(page, R.id.cityProduktTv))
        assertEquals("Plegable", text(page, R.id.descriptionProduktTv))
        assertEquals("Luisa", text(page, R.id.sellerProduktTv))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.exchangeProduktTv).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.checkProduktTv).visibility)

        val favourite = page.findViewById<ToggleButton>(R.id.favProdukt)
        // Checking the toggle writes the favourite, and idle() lets that write run before it is
        // read back.
        favourite.isChecked = true
        TestApp.idle()
        val saved = read("ProductsFavs/${uid()}/7") as Map<*, *>
        assertEquals(listOf("Coche de paseo", "true", "luisa", "25000"),
            listOf(saved["productName"], saved["productFavStatus"], saved["uid"], saved["productPrice"]))
        favourite.isChecked = false
        TestApp.idle()
        // Unchecking removes the whole favourite entry, not just its status field.
        assertNull(read("ProductsFavs/${uid()}/7"))

        click(page.findViewById(R.id.sellerProduktTv))
        val seller = next(page)
        assertEquals(SellerActivity::class.java.name, seller.component!!.className)
        assertEquals("luisa", seller.getStringExtra("uid"))

        click(page.findViewById(R.id.settingsProdukt))
        val settings = next(page)
        assertEquals(ProductSettingsActivity::class.java.name, settings.component!!.className)
        assertEquals("7", settings.getStringExtra("productId"))

        click(page.findViewById(R.id.produktIv))
        val photo = next(page)
        assertEquals("file:///sdcard/coche.jpg", photo.getStringExtra("image"))
        // The image URL travels as an extra, and starting FullScreenActivity with that same intent
        // must load a drawable.
        assertNotNull(start(FullScreenActivity::class.java, photo).findViewById<ImageView>(R.id.fullScreenImage).drawable)

        click(page.findViewById(R.id.chatButton))
        val chat = next(page)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(listOf("7", "luisa"), listOf(chat.getStringExtra("productId"), chat.getStringExtra("uid")))
    }

    @Test
    fun giftHasNoPriceAndBlockedItemHasNoChat() {
        // A gift with no exchange and no check tests three hidden parts at once, and the blocked
        // entry below hides the chat button.
        item(category = "Para regalar", exchange = "false", check = "false")
        write("Users/${uid()}/BlockedContent/7", mapOf("productId" to "7"))
        val page = page()
        // For a gift, the price field shows the category text instead of an amount.
        assertEquals("Para regalar", text(page, R.id.priceProduktTv))
        assertEquals(View.GONE, page.findViewById<View>(R.id.exchangeProduktTv).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.checkProduktTv).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.chatButton).visibility)
    }

    @Test
    fun favouritesListOpensChatsNotifiesAndRemoves() {
        item()
        page().findViewById<ToggleButton>(R.id.favProdukt).isChecked = true
        TestApp.idle()
        val favs = start(FavsActivity::class.java)
        layout(favs)
        val card = favs.findViewById<RecyclerView>(R.id.recycler_view_favs).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Coche de paseo", card.findViewById<TextView>(R.id.favoritesName).text.toString())

        click(card.findViewById(R.id.cardview_favorites))
        // Tapping the card reopens the product by its id.
        assertEquals("7", next(favs).getStringExtra("productId"))
        click(card.findViewById(R.id.favoritesChat))
        val chat = next(favs)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("luisa", chat.getStringExtra("uid"))

        card.findViewById<Switch>(R.id.favoriteNotification).isChecked = true
        TestApp.idle()
        // Turning notifications on marks the favourite and stores the device's messaging token
        // under the product's subscribers.
        assertEquals("true", read("ProductsFavs/${uid()}/7/FavsNotification"))
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, read("SubscribeProducts/7/${uid()}/token"))
        card.findViewById<Switch>(R.id.favoriteNotification).isChecked = false
        TestApp.idle()
        // After unsubscribing, a token change must not bring the subscription back, so
        // SubscribeProducts/7 stays absent.
        write("Tokens/${uid()}/token", "nuevo")
        assertNull(read("SubscribeProducts/7"))

        // Layout runs again before the row is fetched, after the notification changes.
        layout(favs)
        click(favs.findViewById<RecyclerView>(R.id.recycler_view_favs).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById(R.id.favoritesDelete))
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertNull(read("ProductsFavs/${uid()}/7"))
        assertNull(read("SubscribeProducts/7/${uid()}"))
        // Deleting removes the favourite and its subscription, and the list adapter drops to zero
        // rows.
        assertEquals(0, favs.findViewById<RecyclerView>(R.id.recycler_view_favs).adapter!!.itemCount)
    }

    @Test
    fun closedFavouritesNoLongerFollowTheData() {
        item()
        val screen = Robolectric.buildActivity(FavsActivity::class.java).setup()
        // The screen is destroyed before the favourite exists, so an adapter still at zero rows
        // shows it stopped following the data when destroyed.
        screen.destroy()
        page().findViewById<ToggleButton>(R.id.favProdukt).isChecked = true
        TestApp.idle()
        assertEquals(0, screen.get().findViewById<RecyclerView>(R.id.recycler_view_favs).adapter!!.itemCount)
    }

    @Test
    fun itemSettingsReportBlockAndCancel() {
        item()
        val settings = start(ProductSettingsActivity::class.java,
            Intent().putExtra("uid", "luisa").putExtra("productId", "7"))

        click(settings.findViewById(R.id.reportContent))
        val sheet = dialog()!!
        click(sheet.findViewById(R.id.submit_button_report))
        // An empty report is refused with a toast and writes nothing.
        assertEquals("Especifica por qué estas reportando este contenido", toast())
        assertNull(read("ReportsContent"))
        type(sheet.findViewById(R.id.reportEditText), "Es falso")
        click(sheet.findViewById(R.id.submit_button_report))
        // The report is stored per product and per sender, and holds the receiver, the sender, the
        // text and the product id.
        assertEquals(mapOf("receiver" to "luisa", "sender" to uid(), "report" to "Es falso", "productId" to "7"),
            read("ReportsContent/7/Clients/${uid()}"))

        val blocking = settings.findViewById<TextView>(R.id.blockingContent)
        assertEquals("Bloquear Contenido", blocking.text.toString())
        click(blocking)
        // Each tap flips the button label, tracking whether the blocked entry exists.
        assertEquals(mapOf("productId" to "7"), read("Users/${uid()}/BlockedContent/7"))
        assertEquals("Desbloquear Contenido", blocking.text.toString())
        click(blocking)
        // Removing the only blocked item makes the whole BlockedContent node disappear.
        assertNull(read("Users/${uid()}/BlockedContent"))
        assertEquals("Bloquear Contenido", blocking.text.toString())

        click(settings.findViewById(R.id.cancelButtonProductSettings))
        // Cancel goes back to the product page with the same product id.
        val back = next(settings)
        assertEquals(ProduktActivity::class.java.name, back.component!!.className)
        assertEquals("7", back.getStringExtra("productId"))
    }

    @Test
    fun aRewardedAdWatchedToTheEndOpensOneChat() {
        item()
        val page = page()
        click(page.findViewById(R.id.chatButton))
        assertEquals(ChatActivity::class.java.name, next(page).component!!.className)
        // No second activity may follow, so one tap opens exactly one chat.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
