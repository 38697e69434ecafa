/*
 * Robolectric tests for the chat tab of HomeActivity. The chats helper signs up Bea and then Ana,
 * seeds Bea's product and, optionally, one chat entry under Ana's Users/<ana>/Chat node, switches
 * the bottom navigation to the chat tab and lays the screen out. Each test then works on the first
 * card of the chat recycler: its texts and opening ChatActivity, the empty-list placeholder, and
 * deletion through a confirmation dialog. The bea and ana fields are only set inside chats, so
 * every test calls it before reading them.
 */
package com.sylanor.sylanor

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.home
import com.sylanor.sylanor.TestApp.idle
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.signUp
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.texts
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.uid
import com.sylanor.sylanor.TestApp.write
import com.sylanor.sylanor.TwoUsers.product
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    /**
     * The same id is used for the seeded product, the chat key and the DeleteChats/<item> path
     * checked after deletion.
     */
    private val item = "1700000000001"
    /**
     * Both lateinit uids are filled by chats(); reading them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bea: String
    private lateinit var ana: String

    // Bea signs up; Ana signs up, maybe has a chat with Bea about Bea's item (as sending stores it), and opens the chat tab
    private fun chats(withChat: Boolean = true): HomeActivity {
        next(signUp("Bea", "bea@correo.co"))
        // uid() is read once after Bea's sign-up and again after home(), so the two calls capture
        // different accounts; moving them would swap or merge the fields.
        bea = uid()
        val home = home()
        ana = uid()
        product(item, bea, "Muñeca")
        // The key is the item id followed by Bea's uid. The card shows receiverName, productName,
        // productDescription and date in that order, so this entry gives ["Bea", "Muñeca", "Hola",
        // "1/2/25"].
        if (withChat) write("Users/$ana/Chat/$item$bea", mapOf("productId" to item, "sender" to ana, "receiver" to bea,
            "productName" to "Muñeca", "productImage" to "", "date" to "1/2/25", "senderName" to "Ana",
            "receiverName" to "Bea", "productDescription" to "Hola"))
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.ic_chat
        // idle lets the tab switch run, and layout gives the rows view holders; without layout,
        // findViewHolderForAdapterPosition returns null and card() fails.
        idle()
        layout(home)
        return home
    }

    /**
     * The first row's view; the !! throws when the list has no laid-out row, so this only works
     * after chats() with a chat.
     */
    private fun card(home: HomeActivity) =
        home.findViewById<RecyclerView>(R.id.recycler_view_chat).findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun chatListShowsTheChatAndOpensIt() {
        val home = chats()
        assertEquals(listOf("Bea", "Muñeca", "Hola", "1/2/25"), texts(card(home)))
        // The test expects opening the tab to store this device's FCM token under Tokens/<ana>, as
        // a map with the single key token.
        assertEquals(mapOf("token" to FirebaseMessaging.getInstance().token.result), read("Tokens/$ana"))

        click(card(home))
        // next(home) is the intent fired by the card click, and start builds ChatActivity from it.
        val chat = start(ChatActivity::class.java, next(home))
        assertEquals("Bea", chat.findViewById<TextView>(R.id.username_mchat).text.toString())
        assertEquals("Muñeca", chat.findViewById<TextView>(R.id.productname_mchat).text.toString())
    }

    @Test
    fun withoutChatsTheListSaysSo() {
        val home = chats(withChat = false)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.nullChats).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.recycler_view_chat).visibility)
    }

    @Test
    fun deleteRemovesTheChatAndRecordsIt() {
        val home = chats()
        click(card(home).findViewById(R.id.chatDelete))
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        // The list is laid out again so the removed row and the placeholder show up.
        layout(home)
        assertNull(read("Users/$ana/Chat"))
        // Deleting leaves a record keyed by item and then by the deleting user's uid, holding that
        // uid.
        assertEquals(mapOf("uid" to ana), read("DeleteChats/$item/$ana"))
        assertEquals("Chat eliminado exitosamente", toast())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.nullChats).visibility)
    }
}
