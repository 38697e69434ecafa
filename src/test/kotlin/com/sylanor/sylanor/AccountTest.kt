package com.sylanor.sylanor

import android.content.Intent
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.idle
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.fragments.RulesDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun launcherShowsSignUpFormAndRulesDialog() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SignUpActivity::class.java.name, launch.component!!.className)
        val activity = start(SignUpActivity::class.java, launch)

        assertTrue(activity.application is UserPrefsApplication)
        assertTrue(activity.findViewById<android.view.View>(R.id.saveButtonSignUp).isShown)
        val rules = activity.supportFragmentManager.findFragmentByTag("rulesDialog") as RulesDialogFragment
        assertTrue(rules.dialog!!.isShowing)

        click(rules.requireView().findViewById(R.id.closeIntro))
        assertNull(activity.supportFragmentManager.findFragmentByTag("rulesDialog"))
    }
}
