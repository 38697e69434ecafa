/*
 * Tests the seller page with two accounts from TwoUsers. Ana, who signs up last, is the current
 * user viewing Bea's page. Products, the rating and block entries are written to the database
 * before SellerActivity starts with Bea's uid. The tests then check what the page shows and the
 * database paths that following and unblocking change.
 */
package com.sylanor.sylanor

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import android.widget.ToggleButton
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.texts
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.write
import com.sylanor.sylanor.TwoUsers.intent
import com.sylanor.sylanor.TwoUsers.product
import com.sylanor.sylanor.TwoUsers.signUpBoth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SellerTest {

    @Test
    fun sellerPageShowsTheSellerAndFollowsAndShares() {
        val users = signUpBoth()
        // Two of Bea's products and one of Ana's. The page must list only Bea's products, in the
        // order Muñeca then Cuna.
        product("1700000000001", users.bea, "Muñeca")
        product("1700000000002", users.ana, "Coche")
        product("1700000000003", users.bea, "Cuna")
        // The rating is stored as the string "2" and must come out as a 2.0 rating.
        write("UsersRating/${users.bea}/AverageRating/current", "2")

        val seller = start(SellerActivity::class.java, intent(SellerActivity::class.java, users.bea))
        layout(seller)
        assertEquals("Bea", seller.findViewById<TextView>(R.id.nameSellerTv).text.toString())
        assertEquals(2.0f, seller.findViewById<RatingBar>(R.id.ratingBarSeller).rating)
        val items = texts(seller.findViewById(R.id.recycler_view_seller))
        // Rows also show other texts, such as prices, so only the three product names are kept
        // before comparing.
        assertEquals(listOf("Muñeca", "Cuna"), items.filter { it in listOf("Muñeca", "Coche", "Cuna") })
        assertEquals(View.GONE, seller.findViewById<View>(R.id.blockSeller).visibility)

        click(seller.findViewById<ToggleButton>(R.id.followSeller))
        // The record holds Bea's name and the city she chose at sign-up (default spinner positions
        // give Medellín), with status flags as strings.
        assertEquals(mapOf("sellerName" to "Bea", "sellerCity" to "Medellín", "uid" to users.bea,
            "sellerFavStatus" to "true", "notificationStatus" to "false"), read("UsersFavs/${users.ana}/${users.bea}"))
        assertTrue(seller.findViewById<ToggleButton>(R.id.followSeller).isChecked)
        click(seller.findViewById<ToggleButton>(R.id.followSeller))
        // Bea was Ana's only followed seller, so unfollowing leaves no UsersFavs node for Ana at
        // all.
        assertNull(read("UsersFavs/${users.ana}"))

        click(seller.findViewById(R.id.shareSeller))
        val share = next(seller)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the actual share intent in EXTRA_INTENT, and that intent's text must
        // begin with the seller's name.
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Bea"))
    }

    @Test
    fun blockedSellerShowsTheUnblockButton() {
        val users = signUpBoth()
        // Puts Bea on Ana's block list before the page opens, so the page starts in its blocked
        // state.
        write("Users/${users.ana}/BlockedUsers/${users.bea}", mapOf("uid" to users.bea))

        val seller = start(SellerActivity::class.java, intent(SellerActivity::class.java, users.bea))
        val unblock = seller.findViewById<View>(R.id.blockSeller)
        assertEquals(View.VISIBLE, unblock.visibility)
        click(unblock)
        // Bea was the only blocked user, so unblocking removes Ana's BlockedUsers node completely.
        assertNull(read("Users/${users.ana}/BlockedUsers"))
        assertEquals("Usuario desbloqueado...", toast())
        assertEquals(View.GONE, unblock.visibility)
    }
}
