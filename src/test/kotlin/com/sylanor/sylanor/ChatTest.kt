/*
 * Robolectric tests for ChatActivity between Ana, who opens the chat, and Bea. The helpers start
 * the screen for Bea and the item, type and send a message, collect every row of the message list,
 * and build the map that a Chats entry holds. Tests seed the database with write, drive the
 * screen, then read nodes back: Chats, ChatList, each user's Users/<uid>/Chat copy, BlockedUsers
 * and UsersRating. They also cover marking messages seen only while the screen is in front,
 * sending a gallery photo, and the notification POST, which goes to a MockWebServer whose URL is
 * passed through the sylanor.fcm.url system property.
 */
package com.sylanor.sylanor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.idle
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.texts
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.type
import com.sylanor.sylanor.TestApp.write
import com.sylanor.sylanor.TwoUsers.intent
import com.sylanor.sylanor.TwoUsers.product
import com.sylanor.sylanor.TwoUsers.signUpBoth
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * Application context, used for the cache dir holding test photos and for granting
     * permissions.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val item = "1700000000001"

    // Ana opens the chat with Bea about the item, as the product page does
    private fun chat(users: TwoUsers.Uids): ChatActivity {
        val chat = start(ChatActivity::class.java, intent(ChatActivity::class.java, users.bea, item))
        // Laid out so the message rows have view holders before rows() reads them.
        layout(chat)
        return chat
    }

    private fun send(chat: ChatActivity, text: String) {
        type(chat.findViewById(R.id.text_message), text)
        click(chat.findViewById(R.id.send_message_btn))
        // Laid out after sending so the new message's row gets a holder.
        layout(chat)
    }

    private fun rows(chat: ChatActivity): List<View> {
        val list = chat.findViewById<RecyclerView>(R.id.recycler_view_chats)
        // Every adapter position is mapped to its item view; the !! throws for a position that has
        // not been laid out.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    // Rows inflated from message_item_right (mine) have right_image_view
    private fun mine(row: View) = row.findViewById<View>(R.id.right_image_view) != null

    /**
     * Defaults describe an unseen text message about this item with no photo. Sending sets
     * messageId to the entry's own push key, which the first test adds before comparing.
     */
    private fun message(sender: String, receiver: String, text: String, productId: String = item, seen: Boolean = false) =
        mapOf("sender" to sender, "receiver" to receiver, "message" to text, "isseen" to seen, "url" to "",
            "messageId" to "", "productId" to productId)

    @Test
    fun chatShowsTheSellerAndItemAndSendsAMessage() {
        val users = signUpBoth()
        product(item, users.bea, "Muñeca")
        val chat = chat(users)
        assertEquals(listOf("Bea", "Muñeca", "Medellín"), texts(chat.findViewById<View>(R.id.username_mchat).parent as View))

        send(chat, "Hola")
        val chats = read("Chats") as Map<*, *>
        // single() also asserts that exactly one message was written.
        val key = chats.keys.single() as String
        assertEquals(message(users.ana, users.bea, "Hola") + ("messageId" to key), chats[key])
        // Ana's ChatList entry for Bea holds Bea's id and a child keyed by the item id; Bea's side
        // is only checked for Ana's id.
        assertEquals(mapOf("id" to users.bea, item to mapOf("id" to users.bea, "productId" to item)),
            read("ChatList/${users.ana}/${users.bea}"))
        assertEquals(users.ana, read("ChatList/${users.bea}/${users.ana}/id"))
        // Taken from the activity because the stored date depends on the day the test runs.
        val date = chat.date // today's, set when the chat opened
        val mineEntry = mapOf("productId" to item, "sender" to users.ana, "receiver" to users.bea, "productName" to "Muñeca",
            "productImage" to "", "date" to date, "senderName" to "Ana", "receiverName" to "Bea", "productDescription" to "Hola")
        assertEquals(mineEntry, read("Users/${users.ana}/Chat/$item${users.bea}"))
        // Bea's copy is keyed by item id plus Ana's uid and is Ana's entry with sender, receiver
        // and both names swapped.
        assertEquals(mineEntry + mapOf("sender" to users.bea, "receiver" to users.ana, "senderName" to "Bea", "receiverName" to "Ana"),
            read("Users/${users.bea}/Chat/$item${users.ana}"))

        val row = rows(chat).single()
        assertTrue(mine(row))
        // A sent, unread message shows its text and the status "enviado"; the next test shows
        // "visto" once it is seen.
        assertEquals(listOf("Hola", "enviado"), texts(row))
        assertEquals("", chat.findViewById<TextView>(R.id.text_message).text.toString())
    }

    @Test
    fun listShowsThisPairsMessagesAboutThisItemAndMarksThemSeen() {
        val users = signUpBoth()
        product(item, users.bea, "Muñeca")
        // Of the five seeded messages, only m1 (Bea to Ana) and m4 (Ana to Bea) are between this
        // pair about this item. m2 is about another item, and m3 and m5 involve "carla", so
        // exactly two rows are expected: m1 received with no status, and m4 sent with "visto".
        write("Chats/m1", message(users.bea, users.ana, "Hola Ana"))
        write("Chats/m2", message(users.bea, users.ana, "Otro artículo", productId = "1700000000009"))
        write("Chats/m3", message("carla", users.ana, "Soy Carla"))
        write("Chats/m4", message(users.ana, users.bea, "Hola Bea", seen = true))
        write("Chats/m5", message(users.ana, "carla", "Hola Carla"))

        val rows = rows(chat(users))
        assertEquals(listOf(listOf("Hola Ana"), listOf("Hola Bea", "visto")), rows.map { texts(it) })
        assertEquals(listOf(false, true), rows.map { mine(it) })
        // Opening the chat marks m1 seen because Ana is its receiver; m3 is also addressed to Ana
        // but comes from carla and stays unseen.
        assertEquals(true, read("Chats/m1/isseen"))
        assertEquals(false, read("Chats/m3/isseen"))
    }

    @Test
    fun leavingTheChatStopsMarkingMessagesSeenUntilItIsBack() {
        val users = signUpBoth()
        product(item, users.bea, "Muñeca")
        val screen = Robolectric.buildActivity(ChatActivity::class.java, intent(ChatActivity::class.java, users.bea, item)).setup()
        // buildActivity gives direct control of the lifecycle; after pause and stop, a message
        // written now must stay unseen.
        screen.pause().stop()
        write("Chats/m1", message(users.bea, users.ana, "Hola Ana"))
        assertEquals(false, read("Chats/m1/isseen"))
        // Coming back to the front and running idle marks the waiting message seen.
        screen.restart().resume()
        idle()
        assertEquals(true, read("Chats/m1/isseen"))
    }

    @Test
    fun aMessageAboutADeletedItemIsStillSent() {
        val users = signUpBoth()
        val chat = chat(users)
        // With no product seeded, the header shows the deleted-item text, yet sending still writes
        // Ana's chat entry.
        assertEquals("Artículo Eliminado", chat.findViewById<TextView>(R.id.productname_mchat).text.toString())
        send(chat, "Hola")
        assertEquals("Hola", read("Users/${users.ana}/Chat/$item${users.bea}/productDescription"))
        assertEquals(listOf("Hola", "enviado"), texts(rows(chat).single()))
    }

    @Test
    fun emptyTextIsRefusedAndABlockHidesTheInput() {
        val users = signUpBoth()
        product(item, users.bea, "Muñeca")
        val chat = chat(users)

        // An empty text only shows a toast, and the Chats node is never created.
        send(chat, "")
        assertEquals("Escribe primero el mensaje...", toast())
        assertNull(read("Chats"))

        val input = chat.findViewById<View>(R.id.relative_layout_bottom_chat)
        assertEquals(View.VISIBLE, input.visibility)
        write("Users/${users.bea}/BlockedUsers/${users.ana}", mapOf("uid" to users.ana))
        // The test checks right after Bea's block is written, with no idle call, that the input
        // row is hidden and the toast shown.
        assertEquals(View.GONE, input.visibility)
        assertEquals("Este usuario te ha bloqueado, no podrás enviarle mensajes", toast())

        // Ana blocks Bea too: Bea lifting her block leaves the input hidden until Ana lifts hers
        write("Users/${users.ana}/BlockedUsers/${users.bea}", mapOf("uid" to users.bea))
        // Writing null removes the node, here lifting Bea's block.
        write("Users/${users.bea}/BlockedUsers", null)
        assertEquals(View.GONE, input.visibility)
        write("Users/${users.ana}/BlockedUsers", null)
        assertEquals(View.VISIBLE, input.visibility)
    }

    @Test
    fun ratingTheBuyerStoresTheRatingAndTheAverage() {
        val users = signUpBoth()
        // Ana owns this product, so Bea is the buyer and the rating bar rates Bea.
        product(item, users.ana, "Cuna")
        val chat = chat(users)
        val bar = chat.findViewById<RatingBar>(R.id.ratingBarChat)
        bar.rating = 1f
        idle()
        // The test expects the rating set on the bar to be stored as the whole number 1 under
        // Bea's Clients/<ana>.
        assertEquals(mapOf("sender" to users.ana, "receiver" to users.bea, "rating" to 1L),
            read("UsersRating/${users.bea}/Clients/${users.ana}"))
        assertEquals(2L, read("UsersRating/${users.bea}/AverageRating/current"))
        // The bar keeps the value the user set after the average is written.
        assertEquals(1f, bar.rating)
    }

    // Ana's entry without a rating (she has not rated yet) and another client's half star
    @Test
    fun ratingsWithoutAValueOrWithAHalfStarAreRead() {
        val users = signUpBoth()
        product(item, users.ana, "Cuna")
        write("UsersRating/${users.bea}/Clients/carla", mapOf("sender" to "carla", "receiver" to users.bea, "rating" to 2.5f))
        // Ana's own entry has no rating, so the bar starts at 0, and carla's 2.5 is read as a
        // fractional value.
        write("UsersRating/${users.bea}/Clients/${users.ana}", mapOf("sender" to users.ana, "receiver" to users.bea))
        val bar = chat(users).findViewById<RatingBar>(R.id.ratingBarChat)
        assertEquals(0f, bar.rating)
        bar.rating = 2f
        idle()
        // The average 2.5 ends up stored as the whole number 2.
        assertEquals(2L, read("UsersRating/${users.bea}/AverageRating/current")) // (3 + 2.5 + 2) / 3
    }

    @Test
    fun sendsAPhotoFromTheGallery() {
        val users = signUpBoth()
        product(item, users.bea, "Muñeca")
        val photo = File(app.cacheDir, "foto.jpg")
        // An 8×8 JPEG is written to the cache dir so the later result Uri points to a file that
        // can be read.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        val chat = chat(users)

        click(chat.findViewById(R.id.attact_image_file))
        // While the storage permission is not granted, the first click only requests
        // WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(chat).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(chat.findViewById(R.id.attact_image_file))
        // A photo that can no longer be read closes the progress dialog
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "borrada.jpg"))))
        idle()
        assertFalse(dialog()!!.isShowing)
        assertNull(read("Chats"))

        click(chat.findViewById(R.id.attact_image_file))
        val gallery = next(chat)
        // The picker is a chooser wrapping an ACTION_GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        layout(chat)

        val sent = (read("Chats") as Map<*, *>).values.single() as Map<*, *>
        // A photo is sent with the text "enviando una foto" and a url that the test expects to
        // resolve to an existing local file.
        assertEquals("enviando una foto", sent["message"])
        assertEquals(users.bea, sent["receiver"])
        assertTrue(File(Uri.parse(sent["url"] as String).path!!).isFile)
        val row = rows(chat).single()
        // The photo row shows right_image_view, and its only text is the status.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.right_image_view).visibility)
        assertEquals(listOf("enviado"), texts(row))
    }

    @Test
    fun aMessagePostsANotificationToTheReceiversToken() {
        val users = signUpBoth()
        product(item, users.bea, "Muñeca")
        write("Tokens/${users.bea}", mapOf("token" to "token-de-bea"))
        val server = MockWebServer()
        // Two responses are queued, yet the test expects only one request within its time limits.
        server.enqueue(MockResponse().setBody("{\"success\":1}"))
        server.enqueue(MockResponse().setBody("{\"success\":1}"))
        server.start()
        // The previous value is saved so the finally block can restore it for other tests.
        val before = System.getProperty("sylanor.fcm.url")
        System.setProperty("sylanor.fcm.url", server.url("/").toString())
        try {
            send(chat(users), "Hola")
            // takeRequest waits up to ten seconds and returns null if no request arrives.
            val request = server.takeRequest(10, TimeUnit.SECONDS)
            assertNotNull(request)
            idle()
            assertEquals("/fcm/send", request!!.path)
            val body = JSONObject(request.body.readUtf8())
            assertEquals("token-de-bea", body.getString("to"))
            // The notification body is the sender's name and the text joined by ": ", and user
            // carries the sender's uid.
            assertEquals("Ana: Hola", body.getJSONObject("data").getString("body"))
            assertEquals(users.ana, body.getJSONObject("data").getString("user"))
            // A later token of Bea's does not send the message again
            write("Tokens/${users.bea}", mapOf("token" to "token-nuevo"))
            // Waits one second to confirm that a later change of Bea's token does not post the
            // message again.
            assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        } finally {
            System.setProperty("sylanor.fcm.url", before)
            server.shutdown()
        }
    }
}
