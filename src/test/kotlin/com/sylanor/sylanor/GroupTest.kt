/*
 * Robolectric tests for GroupActivity, the list of sellers Ana follows, read from UsersFavs/<ana>.
 * The seller helper builds a followed-seller entry whose flags are the strings "true" and "false".
 * followedSellers signs both users up, seeds Bea, starts and lays out the screen and keeps it in
 * group, which card() reads. The tests cover opening SellerActivity with the seller's uid, the
 * notification switch that writes notificationStatus and a SubscribeUser/<seller>/<follower>
 * record, unfollowing through a confirmation dialog, and the list no longer updating after the
 * screen is destroyed.
 */
package com.sylanor.sylanor

import android.content.DialogInterface
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.texts
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.write
import com.sylanor.sylanor.TwoUsers.signUpBoth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupTest {

    /**
     * Set by followedSellers() or directly by a test; card() needs it set first.
     */
    private lateinit var group: GroupActivity

    // A followed seller as the seller page stores it
    private fun seller(uid: String, name: String, notify: String) = mapOf("sellerName" to name,
        "sellerCity" to "Medellín", "uid" to uid, "sellerFavStatus" to "true", "notificationStatus" to notify)

    // Ana follows Bea and opens "Vendedores que sigo"
    private fun followedSellers(): TwoUsers.Uids {
        val users = signUpBoth()
        write("UsersFavs/${users.ana}/${users.bea}", seller(users.bea, "Bea", "false"))
        group = start(GroupActivity::class.java)
        layout(group)
        return users
    }

    /**
     * The first card; the !! throws if the list has no laid-out row.
     */
    private fun card() = group.findViewById<RecyclerView>(R.id.recycler_view_group).findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun followedSellersListAndOpenTheSeller() {
        val users = followedSellers()
        // Texts are collected over the whole recycler: the seller's name, the city and the switch
        // label.
        assertEquals(listOf("Bea", "Medellín", "Notificaciones"), texts(group.findViewById(R.id.recycler_view_group)))

        click(card())
        val open = next(group)
        // The click fires an intent aimed at SellerActivity carrying the seller's uid under "uid".
        assertEquals(SellerActivity::class.java.name, open.component!!.className)
        assertEquals(users.bea, open.getStringExtra("uid"))
        val seller = start(SellerActivity::class.java, open)
        assertEquals("Bea", seller.findViewById<TextView>(R.id.nameSellerTv).text.toString())
    }

    @Test
    fun notificationSwitchSubscribesWithThisDevicesToken() {
        val users = followedSellers()
        val token = FirebaseMessaging.getInstance().token.result
        val switch = card().findViewById<Switch>(R.id.groupSwitchNotification)

        // Turning the switch on stores "true" and a subscription holding this device's FCM token,
        // the follower's uid and the seller's name.
        click(switch)
        layout(group)
        assertEquals("true", read("UsersFavs/${users.ana}/${users.bea}/notificationStatus"))
        val subscription = read("SubscribeUser/${users.bea}/${users.ana}") as Map<*, *>
        assertEquals(token, subscription["token"])
        assertEquals(users.ana, subscription["follower"])
        assertEquals("Bea", subscription["sellerName"])

        // Turning it off stores "false" and removes the subscription; it was Bea's only one, so
        // her whole node reads null.
        click(switch)
        layout(group)
        assertEquals("false", read("UsersFavs/${users.ana}/${users.bea}/notificationStatus"))
        assertNull(read("SubscribeUser/${users.bea}"))

        // A new token for Ana after switching off must not bring the subscription back.
        write("Tokens/${users.ana}/token", "nuevo")
        assertNull(read("SubscribeUser/${users.bea}"))
    }

    @Test
    fun unfollowingLeavesTheNextSellerOnTheReusedCardAlone() {
        val users = signUpBoth()
        // Two followed sellers, a1 with notifications on and a2 off; unfollowing the first card
        // must remove only a1 and leave a2's entry, including its "false" flag, unchanged.
        write("UsersFavs/${users.ana}", mapOf("a1" to seller("a1", "Bea", "true"), "a2" to seller("a2", "Carl", "false")))
        group = start(GroupActivity::class.java)
        layout(group)
        click(card().findViewById(R.id.groupUnfollow))
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        layout(group)
        assertEquals(mapOf("a2" to seller("a2", "Carl", "false")), read("UsersFavs/${users.ana}"))
    }

    @Test
    fun closedListNoLongerFollowsTheSellers() {
        val users = signUpBoth()
        val screen = Robolectric.buildActivity(GroupActivity::class.java).setup()
        // The screen is destroyed before the write, so the adapter is expected to stay at 0 rows.
        screen.destroy()
        write("UsersFavs/${users.ana}/${users.bea}", seller(users.bea, "Bea", "false"))
        assertEquals(0, screen.get().findViewById<RecyclerView>(R.id.recycler_view_group).adapter!!.itemCount)
    }

    @Test
    fun unfollowAsksAndRemovesTheSellerAndSubscription() {
        val users = followedSellers()
        write("SubscribeUser/${users.bea}/${users.ana}", mapOf("follower" to users.ana))

        click(card().findViewById(R.id.groupUnfollow))
        // The negative button cancels with a toast and leaves the followed seller in place.
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE))
        assertEquals("Acción cancelada", toast())
        assertEquals("Bea", read("UsersFavs/${users.ana}/${users.bea}/sellerName"))

        click(card().findViewById(R.id.groupUnfollow))
        // Confirming removes the seller and the subscription; Bea was the only seller followed, so
        // UsersFavs/<ana> reads null and the list ends empty.
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        layout(group)
        assertNull(read("UsersFavs/${users.ana}"))
        assertNull(read("SubscribeUser/${users.bea}"))
        assertEquals("El usuario se dejó de seguir exitosamente", toast())
        assertEquals(0, group.findViewById<RecyclerView>(R.id.recycler_view_group).adapter!!.itemCount)
    }
}
