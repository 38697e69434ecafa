/*
 * Main screen after sign-in. It saves the email and provider from the intent to the app's
 * preferences file. It then swaps four tab fragments into one container as bottom-navigation items
 * are picked. Each tap builds a new fragment that replaces whatever fl_wrapper holds, so a tab's
 * state is not kept between switches.
 */
package com.sylanor.sylanor

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.sylanor.sylanor.fragments.ChatFragment
import com.sylanor.sylanor.fragments.HomeFragment
import com.sylanor.sylanor.fragments.ProfileFragment
import com.sylanor.sylanor.fragments.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Guarda la sesión para que el próximo inicio vaya directo a Home
        val email = intent.getStringExtra("email")
        val provider = intent.getStringExtra("provider")
        val prefs = getSharedPreferences(getString(R.string.prefs_file), Context.MODE_PRIVATE).edit()
        // A missing extra arrives as null, and putString with null removes that key.
        prefs.putString("email", email)
        prefs.putString("provider", provider)
        prefs.apply()

        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNav.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.ic_home -> makeCurrentFragment(HomeFragment())
                R.id.ic_search -> makeCurrentFragment(SearchFragment())
                R.id.ic_chat -> makeCurrentFragment(ChatFragment())
                R.id.ic_profile -> makeCurrentFragment(ProfileFragment())
            }
            // Returning true marks the tapped item as selected.
            true
        }
        // After a recreation the fragment manager restores the previous fragment itself, so Home
        // is added only on a first start.
        if (savedInstanceState == null) {
            makeCurrentFragment(HomeFragment())
        }
    }

    private fun makeCurrentFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fl_wrapper, fragment).commit()
    }
}
