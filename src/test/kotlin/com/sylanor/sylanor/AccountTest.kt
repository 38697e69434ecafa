/*
 * Robolectric tests of the account flow: sign-up, saved session and log-out, the settings screen,
 * help and deletion requests, and profile editing with GPS. Each test drives real activities
 * through the TestApp helpers. It then checks the stored records under paths such as Users/uid,
 * the Firestore users document keyed by email, the session preferences, toasts, dialogs and the
 * next started activity. Tests that act on an existing account call home() first. The two geocoder
 * shadows replace the platform Geocoder only in the tests whose Config names them.
 */
package com.sylanor.sylanor

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import com.sylanor.sylanor.TestApp.click
import com.sylanor.sylanor.TestApp.dialog
import com.sylanor.sylanor.TestApp.home
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.read
import com.sylanor.sylanor.TestApp.select
import com.sylanor.sylanor.TestApp.signUp
import com.sylanor.sylanor.TestApp.start
import com.sylanor.sylanor.TestApp.texts
import com.sylanor.sylanor.TestApp.toast
import com.sylanor.sylanor.TestApp.type
import com.sylanor.sylanor.TestApp.uid
import com.sylanor.sylanor.TestApp.write
import com.sylanor.sylanor.fragments.RulesDialogFragment
import com.sylanor.sylanor.fragments.TermDialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * The Robolectric application is used for resources, the package manager, permissions and the
     * location service.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The file name comes from R.string.prefs_file, so this reads the same store the app fills
     * with email and provider.
     */
    private fun session() = app.getSharedPreferences(app.getString(R.string.prefs_file), Context.MODE_PRIVATE)

    /**
     * Signs in through home() before starting SettingsActivity, because the settings tests act on
     * the current account's uid and session.
     */
    private fun settings(): SettingsActivity {
        home()
        return start(SettingsActivity::class.java)
    }

    @Test
    fun launcherShowsSignUpFormAndRulesDialog() {
        // The launch intent must resolve to SignUpActivity, which makes the sign-up form the app's
        // entry point.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SignUpActivity::class.java.name, launch.component!!.className)
        val activity = start(SignUpActivity::class.java, launch)

        assertTrue(activity.application is UserPrefsApplication)
        assertTrue(activity.findViewById<View>(R.id.saveButtonSignUp).isShown)
        val rules = activity.supportFragmentManager.findFragmentByTag("rulesDialog") as RulesDialogFragment
        assertTrue(rules.dialog!!.isShowing)

        // Closing the rules dialog with closeIntro must remove its fragment, not just hide it, so
        // the tag lookup afterwards returns null.
        click(rules.requireView().findViewById(R.id.closeIntro))
        assertNull(activity.supportFragmentManager.findFragmentByTag("rulesDialog"))
    }

    @Test
    fun signUpWritesTheAccountAndOpensHome() {
        val activity = signUp("Ana", "ana@correo.co", department = 1, city = 1)
        val uid = uid()
        // With department 1 and city 1, the expected location is row 1 of tcities02Antioquia.
        val city = app.resources.getStringArray(R.array.tcities02Antioquia)[1]

        // Users holds exactly these five keys with an empty phone. PublicInfo keeps only uid, name
        // and location.
        assertEquals(mapOf("uid" to uid, "name" to "Ana", "email" to "ana@correo.co", "location" to city, "phone" to ""),
            read("Users/$uid"))
        // A new account starts with rating 3, stored as a string. It appears both as the current
        // average and as a self-rating where sender and receiver are the same uid.
        assertEquals("3", read("UsersRating/$uid/AverageRating/current"))
        assertEquals(mapOf("sender" to uid, "receiver" to uid, "rating" to "3"), read("UsersRating/$uid/Clients/$uid"))
        assertEquals(mapOf("uid" to uid, "name" to "Ana", "location" to city), read("PublicInfo/$uid"))
        // The Firestore copy is stored in the users collection under the email as document id, not
        // under the uid.
        val cloud = FirebaseFirestore.getInstance().collection("users").document("ana@correo.co").get().result
        assertEquals(mapOf("email" to "ana@correo.co", "location" to city, "name" to "Ana", "phone" to "", "uid" to uid), cloud.data)

        val home = next(activity)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("ana@correo.co", home.getStringExtra("email"))
        // Email sign-up passes provider BASIC to HomeActivity, and the sign-up activity finishes.
        assertEquals("BASIC", home.getStringExtra("provider"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun departmentFillsItsCities() {
        val activity = start(SignUpActivity::class.java)
        // Each pair maps a department position to the cities array its spinner must then show; for
        // example, position 4 must fill cities05Bogota. Every adapter row is compared to the
        // resource in order.
        for ((position, cities) in listOf(0 to R.array.tcities01Amazonas, 4 to R.array.cities05Bogota,
                11 to R.array.tcities11Cesar, 32 to R.array.tcities32Vichada)) {
            select(activity.depSpinner, position)
            val adapter = activity.citiesSpinner.adapter
            assertEquals(app.resources.getStringArray(cities).toList(), (0 until adapter.count).map { adapter.getItem(it).toString() })
        }
    }

    @Test
    fun signUpWithAnEmptyFieldDoesNothing() {
        val activity = start(SignUpActivity::class.java)
        // Only name and email are filled in. Saving must therefore create no Firebase user, start
        // no activity and write nothing under Users.
        type(activity.findViewById(R.id.nameEditSignUp), "Ana")
        type(activity.findViewById(R.id.emailEditSignUp), "ana@correo.co")
        click(activity.findViewById(R.id.saveButtonSignUp))

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(read("Users"))
    }

    @Test
    fun signUpWithARegisteredEmailShowsTheError() {
        // The first sign-up is completed with next() before the second one reuses the same email.
        next(signUp("Ana", "ana@correo.co"))
        val again = signUp("Otra", "ana@correo.co")

        // The failure appears as a dialog whose text contains Error, and no activity is started.
        assertTrue("Error" in texts(dialog()!!.window!!.decorView))
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun savedSessionGoesStraightHomeUntilLogOut() {
        home()
        assertEquals("ana@correo.co", session().getString("email", null))
        assertEquals("BASIC", session().getString("provider", null))

        val restarted = start(SignUpActivity::class.java)
        // With a saved session, SignUpActivity makes authLayout INVISIBLE and goes straight to
        // HomeActivity.
        assertEquals(View.INVISIBLE, restarted.findViewById<View>(R.id.authLayout).visibility)
        assertEquals(HomeActivity::class.java.name, next(restarted).component!!.className)

        val settings = start(SettingsActivity::class.java)
        // Logging out must clear the session email, sign out of FirebaseAuth and return to
        // sign-up, where the form is visible again.
        click(settings.findViewById(R.id.logOutButtonSettings))
        assertNull(session().getString("email", null))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(SignUpActivity::class.java.name, next(settings).component!!.className)
        assertEquals(View.VISIBLE, start(SignUpActivity::class.java).findViewById<View>(R.id.authLayout).visibility)
    }

    @Test
    fun settingsOpensProfileTermsAndRatesTheApp() {
        val settings = settings()
        click(settings.findViewById(R.id.settingsUser))
        assertEquals(EditProfilActivity::class.java.name, next(settings).component!!.className)

        click(settings.findViewById(R.id.termsAndConditionsUser))
        assertTrue(settings.supportFragmentManager.findFragmentByTag("termDialog") is TermDialogFragment)

        click(settings.findViewById(R.id.rateMyApp))
        assertEquals("Operación Exitosa", toast())
    }

    @Test
    fun rateBeforeTheReviewIsReadyShowsTheError() {
        home()
        // The activity is only created, not started or resumed. The first tap is expected to fail
        // and the second to succeed.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).create().get()
        click(settings.findViewById(R.id.rateMyApp))
        assertEquals("Error al calificar la App", toast())
        click(settings.findViewById(R.id.rateMyApp))
        assertEquals("Operación Exitosa", toast())
    }

    @Test
    fun helpRequestIsSavedOnlyWithText() {
        val settings = settings()
        click(settings.findViewById(R.id.helpUser))
        val sheet = dialog()!!
        // Submitting an empty help text only shows a prompt and writes nothing under Help.
        click(sheet.findViewById(R.id.submit_button_help))
        assertEquals("Especifica en qué necesitas ayuda", toast())
        assertNull(read("Help"))

        type(sheet.findViewById(R.id.helpEditText), "No puedo publicar")
        click(sheet.findViewById(R.id.submit_button_help))
        assertEquals("Operación exitosa", toast())
        // The request is stored under the sender's uid as key, with the uid repeated as sender.
        assertEquals(mapOf("sender" to uid(), "help" to "No puedo publicar"), read("Help/${uid()}"))
    }

    @Test
    fun accountDeletionIsRequestedOnlyAfterConfirming() {
        val settings = settings()
        val uid = uid()
        click(settings.findViewById(R.id.deleteUser))
        // Cancelling the confirmation must leave DeleteUser empty and keep the session.
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE))
        assertNull(read("DeleteUser"))
        assertEquals("ana@correo.co", session().getString("email", null))

        click(settings.findViewById(R.id.deleteUser))
        click((dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        // The request date is today's date in the default locale's SHORT format, so the expected
        // value is built the same way instead of hard-coded.
        val today = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))
        assertEquals(mapOf("uid" to uid, "productDate" to today), read("DeleteUser/$uid"))
        assertNull(session().getString("email", null))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(SignUpActivity::class.java.name, next(settings).component!!.className)
    }

    @Test
    fun editProfileLoadsAndSavesTheProfile() {
        home()
        // Phone and showPhone are written before the screen starts, so loading must fill both
        // fields. showPhone is stored as the string true.
        write("Users/${uid()}/phone", "3001234567")
        write("Users/${uid()}/showPhone", "true")
        val profile = start(EditProfilActivity::class.java)
        assertEquals("Ana", profile.findViewById<EditText>(R.id.nameEdit).text.toString())
        assertEquals("3001234567", profile.findViewById<EditText>(R.id.phoneEdit).text.toString())
        assertTrue(profile.findViewById<Switch>(R.id.showPhone).isChecked)

        type(profile.findViewById(R.id.nameEdit), "Ana María")
        type(profile.findViewById(R.id.locationEdit), "Envigado")
        profile.findViewById<Switch>(R.id.showPhone).isChecked = false
        click(profile.findViewById(R.id.saveButton))

        val user = read("Users/${uid()}") as Map<*, *>
        // After saving, showPhone is stored as the string false, and the new name and location
        // reach Users, PublicInfo and the Firestore document.
        assertEquals(listOf("Ana María", "Envigado", "3001234567", "false"), listOf(user["name"], user["location"], user["phone"], user["showPhone"]))
        assertEquals(mapOf("uid" to uid(), "name" to "Ana María", "location" to "Envigado"), read("PublicInfo/${uid()}"))
        val cloud = FirebaseFirestore.getInstance().collection("users").document("ana@correo.co").get().result
        assertEquals(listOf("Ana María", "Envigado", "3001234567"), listOf(cloud.get("name"), cloud.get("location"), cloud.get("phone")))
        assertEquals("Operación exitosa", toast())
    }

    @Test
    fun saveBeforeTheProfileLoadsKeepsTheProfile() {
        home()
        // The activity is only created, so saving happens before the profile has loaded. It must
        // fail with the toast and leave the stored name unchanged in Users and PublicInfo.
        val profile = Robolectric.buildActivity(EditProfilActivity::class.java).create().get()
        click(profile.findViewById(R.id.saveButton))
        assertEquals("Algo salio mal, intenta de nuevo más tarde", toast())
        assertEquals("Ana", read("Users/${uid()}/name"))
        assertEquals("Ana", read("PublicInfo/${uid()}/name"))
    }

    // Grants the location and puts the device at the test's place, then taps the GPS button
    private fun locate(profile: EditProfilActivity) {
        // The permission is granted first, then an enabled GPS provider gets a last known
        // location, so a fix is available when the button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 6.2442
            longitude = -75.5812
        })
        click(profile.findViewById(R.id.gpsLocation))
    }

    // The platform geocoder, answering with the city of the test's location
    @Implements(Geocoder::class)
    class GeocoderInMedellin {
        /**
         * Replaces Geocoder.getFromLocation and ignores all its arguments, always returning one
         * address whose locality is Medellín.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.getDefault()).apply { locality = "Medellín" })
    }

    @Test
    @Config(shadows = [GeocoderInMedellin::class])
    fun gpsFillsTheCityOnlyWithPermission() {
        home()
        val profile = start(EditProfilActivity::class.java)
        // This tap happens before the permission is granted, so it must only request
        // ACCESS_FINE_LOCATION.
        click(profile.findViewById(R.id.gpsLocation))
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(profile).lastRequestedPermission.requestedPermissions)

        locate(profile)
        assertEquals("Medellín", profile.findViewById<EditText>(R.id.locationEdit).text.toString())
    }

    // The platform geocoder without a network
    @Implements(Geocoder::class)
    class GeocoderOffline {
        /**
         * Every lookup throws IOException, the checked error Geocoder.getFromLocation declares for
         * failed lookups.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            throw IOException("grpc failed")
    }

    @Test
    fun gpsWithoutAnAddressLeavesTheCityEmpty() {
        home()
        val profile = start(EditProfilActivity::class.java)
        // No geocoder shadow is configured here, and the test expects no address and an empty city
        // field.
        locate(profile)
        assertEquals("", profile.findViewById<EditText>(R.id.locationEdit).text.toString())
    }

    @Test
    @Config(shadows = [GeocoderOffline::class])
    fun gpsOfflineLeavesTheCityEmpty() {
        home()
        val profile = start(EditProfilActivity::class.java)
        // The thrown IOException must not reach the test, and the city field stays empty.
        locate(profile)
        assertEquals("", profile.findViewById<EditText>(R.id.locationEdit).text.toString())
    }
}
