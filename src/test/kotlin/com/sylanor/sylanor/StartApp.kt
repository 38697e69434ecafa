/*
 * Finds the launcher activity through the package manager and runs it through setup() under
 * Robolectric. It then drains the main looper so posted work has run. Finally it prints the
 * window's visible texts and, after that, those of every DialogFragment whose dialog exists.
 */
package com.sylanor.sylanor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Not a test: starts the manifest's launcher activity, as a user starting the app here does, and prints
// what its first screen shows. Run it with: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        println("== ${activity.title} (${launcher.simpleName})")
        print(activity.window.decorView, "  ")
        // The cast throws if the launcher is not an AppCompatActivity.
        for (fragment in (activity as AppCompatActivity).supportFragmentManager.fragments) {
            if (fragment is DialogFragment && fragment.dialog != null) {
                println("== dialog ${fragment.javaClass.simpleName}")
                print(fragment.dialog!!.window!!.decorView, "  ")
            }
        }
    }

    /**
     * A hidden view returns early, so its whole subtree is skipped, and the indent is never
     * deepened. EditText must be tested before TextView because it is a TextView, and Spinner
     * before ViewGroup because it is a ViewGroup. A spinner prints only its selected item, not its
     * children. Other views print nothing.
     */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> println("$indent[${view.hint ?: ""}: ${view.text}]")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.text}")
            is Spinner -> println("$indent<${view.selectedItem ?: ""}>")
            is ViewGroup -> for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
        }
    }
}
