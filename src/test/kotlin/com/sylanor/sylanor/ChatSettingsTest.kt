/*
 * Robolectric tests for ChatSettingsActivity as reached from a chat. The settings helper signs up
 * both users, seeds Bea's product, opens ChatActivity for Bea and the item, clicks the settings
 * button and starts the settings screen from the intent that click fires. It also fills users,
 * which the tests use to build database paths. The tests cover the block toggle under
 * Users/<ana>/BlockedUsers, the report sheet that refuses an empty reason, and the links to Bea's
 * profile and back to the chat.
 */
package com.sylanor.sylanor

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.type
import com.sylanor.sylanor.TwoUsers.intent
import com.sylanor.sylanor.TwoUsers.product
import com.sylanor.sylanor.TwoUsers.signUpBoth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {

    private val item = "1700000000001"
    /**
     * Set by settings(); each test must call it first.
     */
    private lateinit var users: TwoUsers.Uids

    // Ana opens the chat with Bea about Bea's item, then its settings
    private fun settings(): ChatSettingsActivity {
        users = signUpBoth()
        product(item, users.bea, "Muñeca")
        // The chat is opened the way the product page does, with the other user's uid and the item
        // id.
        val chat = start(ChatActivity::class.java, intent(ChatActivity::class.java, users.bea, item))
        click(chat.findViewById(R.id.chatSettings))
        // next(chat) is the intent fired by the settings click, so the settings screen gets
        // whatever that intent carries.
        return start(ChatSettingsActivity::class.java, next(chat))
    }

    @Test
    fun blockAndUnblockTheOtherUser() {
        val settings = settings()
        val label = settings.findViewById<TextView>(R.id.blockingUser)
        assertEquals("Bloquear Usuario", label.text.toString())

        // The first click blocks: it writes {uid: bea} under Ana's BlockedUsers/<bea> and flips
        // the label to the unblock text.
        click(label)
        assertEquals(mapOf("uid" to users.bea), read("Users/${users.ana}/BlockedUsers/${users.bea}"))
        assertEquals("Desbloquear Usuario", label.text.toString())
        assertEquals("Usuario bloqueado...", toast())

        click(label)
        // The second click removes the entry; it was the only one, so the whole BlockedUsers node
        // reads back as null.
        assertNull(read("Users/${users.ana}/BlockedUsers"))
        assertEquals("Bloquear Usuario", label.text.toString())
        assertEquals("Usuario desbloqueado...", toast())
    }

    @Test
    fun reportNeedsAReason() {
        val settings = settings()
        click(settings.findViewById(R.id.reportUser))
        val sheet = dialog()!!
        // Submitting with no reason only shows a toast; nothing is written under Reports and the
        // sheet stays open.
        click(sheet.findViewById<Button>(R.id.submit_button_report))
        assertEquals("Especifica por qué estas reportando esta persona", toast())
        assertNull(read("Reports"))
        assertTrue(sheet.isShowing)

        // The typed text ends in a space and the stored report is "No respondió" without it, so
        // the test expects the reason trimmed.
        type(sheet.findViewById<EditText>(R.id.reportEditText), "No respondió ")
        click(sheet.findViewById<Button>(R.id.submit_button_report))
        // Reports are keyed by the reported user, then under Clients by the reporter.
        assertEquals(mapOf("receiver" to users.bea, "sender" to users.ana, "report" to "No respondió"),
            read("Reports/${users.bea}/Clients/${users.ana}"))
        assertEquals("Operación exitosa", toast())
        assertFalse(sheet.isShowing)
    }

    @Test
    fun profileLinkOpensTheSellerAndCancelReturnsToTheChat() {
        val settings = settings()
        click(settings.findViewById(R.id.goToProfilUser))
        // The profile link opens SellerActivity for the other user in the chat, Bea.
        val seller = start(SellerActivity::class.java, next(settings))
        assertEquals("Bea", seller.findViewById<TextView>(R.id.nameSellerTv).text.toString())

        // Cancel starts ChatActivity again rather than only finishing; the checks below show its
        // intent still carries Bea and the item.
        click(settings.findViewById(R.id.cancelButtonSettings))
        val chat = start(ChatActivity::class.java, next(settings))
        assertEquals("Bea", chat.findViewById<TextView>(R.id.username_mchat).text.toString())
        assertEquals("Muñeca", chat.findViewById<TextView>(R.id.productname_mchat).text.toString())
    }
}
