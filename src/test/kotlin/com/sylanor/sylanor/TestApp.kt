package com.sylanor.sylanor

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import java.io.File
import java.io.FileOutputStream
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// What the tests share: the looper, the database, the views and the app's own sign-up
object TestApp {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Waits for work that finishes on another thread (a list filter) and comes back to the main looper
    fun until(condition: () -> Boolean) {
        // Up to 200 tries 10 ms apart, about 2 s; it returns quietly on timeout, leaving the
        // caller's assert to report it.
        for (i in 0 until 200) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        // setup() runs create, start, resume and makes the window visible.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun read(path: String): Any? {
        var value: Any? = null
        // The value is filled in only if the callback runs during the idle below; a missing node
        // or a cancelled read gives null.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.value
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle()
    }

    /**
     * This throws when no user is signed in.
     */
    fun uid(): String = FirebaseAuth.getInstance().uid!!

    /**
     * This is the latest toast shown so far, so it can be left over from an earlier step.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun type(view: View, text: String) {
        (view as EditText).setText(text)
    }

    // Selects an item and lets the spinner tell its listener, as a user's choice does
    fun select(spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        // The spinner tells its listener from layout, not from setSelection, so it is given a size
        // and laid out.
        spinner.measure(0, 0)
        spinner.layout(0, 0, 100, 100)
        idle()
    }

    // The texts a view shows, its hidden children left out
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // Lays out an activity's views at a phone's size, as a frame would
    fun layout(activity: Activity) = layout(activity.window.decorView)

    fun layout(decor: View) {
        // 480 × 1600 px, exact, like a phone-sized frame.
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, 480, 1600)
        idle()
    }

    // The next activity the given one started
    fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    // Picks a photo the test makes, as the gallery hands it back to the activity that asked for it
    fun pickPhoto(activity: Activity, button: View): Uri {
        val app = activity.application
        // Permissions are granted first so the button goes straight to the picker instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        click(button)
        // The result is sent back against this same request, so the activity matches its own
        // request code.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The nanoTime suffix keeps each picked file distinct.
        val file = File(app.cacheDir, "foto${System.nanoTime()}.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        return Uri.fromFile(file)
    }

    // Signs up through the app's own sign-up screen; returns the sign-up screen, which started Home
    fun signUp(name: String, email: String, department: Int = 1, city: Int = 0): SignUpActivity {
        val activity = start(SignUpActivity::class.java)
        type(activity.findViewById(R.id.nameEditSignUp), name)
        type(activity.findViewById(R.id.emailEditSignUp), email)
        // Every account gets the same password.
        type(activity.findViewById(R.id.passwordEditSignUp), "secreto123")
        select(activity.depSpinner, department)
        select(activity.citiesSpinner, city)
        // Save signs up the user and starts Home; the caller takes that intent with next().
        click(activity.findViewById(R.id.saveButtonSignUp))
        return activity
    }

    // Signs up and opens Home as the sign-up screen asks
    fun home(name: String = "Ana", email: String = "ana@correo.co"): HomeActivity {
        val signUp = signUp(name, email)
        return start(HomeActivity::class.java, next(signUp))
    }
}
