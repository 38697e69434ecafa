/*
 * Drives HomeActivity under Robolectric and checks what its screens do. The tests check which
 * fragment sits in the fl_wrapper container after each bottom-navigation choice, and how a
 * category icon or a toolbar query hands over to the search screen. They also check the intents,
 * database records and toasts that the home buttons and the settings menu produce. Each test
 * builds its own activity with home() and uses the TestApp helpers to idle the looper, click, take
 * the next started intent and read the database, so tests share no state through fields.
 */
package com.sylanor.sylanor

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.home
import com.sylanor.sylanor.TestApp.idle
import com.sylanor.sylanor.TestApp.layout
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.uid
import com.sylanor.sylanor.fragments.ChatFragment
import com.sylanor.sylanor.fragments.HomeFragment
import com.sylanor.sylanor.fragments.ProfileFragment
import com.sylanor.sylanor.fragments.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Returns the fragment the activity currently shows, or null if nothing has been committed to
     * the container yet.
     */
    private fun shown(home: HomeActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.fl_wrapper)

    // The toolbar's menu, as the shown screen fills it
    private fun menu(home: HomeActivity): Menu = home.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu

    /**
     * Tests use this to check that the bottom bar also moved to the search tab, not only that the
     * fragment was swapped.
     */
    private fun searchChecked(home: HomeActivity) =
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.ic_search).isChecked

    @Test
    fun bottomNavigationSwitchesTheFourScreens() {
        val home = home()
        assertTrue(shown(home) is HomeFragment)
        val navigation = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The order is search, chat, profile, then home, so every step changes the tab and the
        // last one checks that returning to home puts HomeFragment back.
        for ((item, screen) in listOf(R.id.ic_search to SearchFragment::class.java, R.id.ic_chat to ChatFragment::class.java,
                R.id.ic_profile to ProfileFragment::class.java, R.id.ic_home to HomeFragment::class.java)) {
            navigation.selectedItemId = item
            // Fragment transactions are committed asynchronously, so the looper runs before the
            // container is inspected.
            idle()
            assertTrue(screen.isInstance(shown(home)))
        }
    }

    @Test
    fun categoryIconOpensSearchForThatCategory() {
        val home = home()
        layout(home)
        val icons = home.findViewById<RecyclerView>(R.id.recycler_view_buttons)
        // The third icon (adapter position 2) must set the maternity category with cheapest-first
        // order in the shared preferences. layout() runs first so that this view holder exists;
        // otherwise the !! fails.
        click(icons.findViewHolderForAdapterPosition(2)!!.itemView)

        assertEquals("Ropa maternidad y lactancia", UserPrefsApplication.prefs.category)
        assertEquals("Más barato primero", UserPrefsApplication.prefs.order)
        assertTrue(shown(home) is SearchFragment)
        assertTrue(searchChecked(home))
    }

    @Test
    fun toolbarSearchOpensSearchWithTheText() {
        val home = home()
        val searchView = menu(home).findItem(R.id.search).actionView as SearchView
        // Passing true submits the query, as the keyboard's search key would.
        searchView.setQuery("coche", true)
        idle()

        assertTrue(shown(home) is SearchFragment)
        assertTrue(searchChecked(home))
        val searchMenu = menu(home).findItem(R.id.search)
        // Expanding the item again shows the query the search screen kept in the toolbar, "coche"
        // here.
        searchMenu.expandActionView()
        assertEquals("coche", (searchMenu.actionView as SearchView).query.toString())
    }

    @Test
    fun publishShareSocialRateAndSettings() {
        val home = home()
        click(home.findViewById(R.id.startButton))
        assertEquals(AddActivity::class.java.name, next(home).component!!.className)

        click(home.findViewById(R.id.shareWithFriends))
        assertEquals(Intent.ACTION_CHOOSER, next(home).action)
        // Sharing also records the user's uid, name and location under ShareWithFriends, keyed by
        // uid.
        assertEquals(mapOf("uid" to uid(), "name" to "Ana", "location" to "Medellín"), read("ShareWithFriends/${uid()}"))

        click(home.findViewById(R.id.instagramIcon))
        val social = next(home)
        assertEquals(Intent.ACTION_VIEW, social.action)
        assertEquals("https://www.instagram.com/example.profile/", social.dataString)

        click(home.findViewById(R.id.aCalificar))
        assertEquals("Operación Exitosa", toast())

        // The settings item lives in the toolbar menu, so it is triggered through the menu rather
        // than by a view click.
        menu(home).performIdentifierAction(R.id.settings, 0)
        assertEquals(SettingsActivity::class.java.name, next(home).component!!.className)
    }

    @Test
    fun rateTappedBeforeTheReviewIsReadyShowsTheError() {
        val home = home()
        val navigation = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.selectedItemId = R.id.ic_search
        idle()
        navigation.selectedItemId = R.id.ic_home
        // Pending transactions run so that HomeFragment's views exist, and performClick taps rate
        // before idle() is called after the tab switch. The first tap therefore comes too early
        // and must show the error toast, while the tap after idle() succeeds.
        home.supportFragmentManager.executePendingTransactions()
        home.findViewById<View>(R.id.aCalificar).performClick()
        assertEquals("Error al calificar la App", toast())
        idle()
        click(home.findViewById(R.id.aCalificar))
        assertEquals("Operación Exitosa", toast())
    }
}
