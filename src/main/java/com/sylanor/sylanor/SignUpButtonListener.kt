/*
 * Click handler for the sign-up button that acts only when the email, password and name fields are
 * all non-empty. It then creates a Firebase email/password account. On success it hands back to
 * SignUpActivity to show home and save the user's data; on failure it asks the activity for an
 * alert.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth

class SignUpButtonListener(private val activity: SignUpActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        // If any field is empty, the click does nothing and shows no message.
        if(activity.findViewById<EditText>(R.id.emailEditSignUp).text.isNotEmpty() &&
            activity.findViewById<EditText>(R.id.passwordEditSignUp).text.isNotEmpty() &&
            activity.findViewById<EditText>(R.id.nameEditSignUp).text.isNotEmpty()) {
            //Funcion para realizar el registro hacia firebase para almacenar el correo al usuario
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(
                activity.findViewById<EditText>(R.id.emailEditSignUp).text.toString(),
                activity.findViewById<EditText>(R.id.passwordEditSignUp).text.toString()
            ).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val email = task.result?.user?.email ?: ""
                    activity.showHome(email, ProviderType.BASIC)
                    activity.saverFirebaseData()
                    activity.saveFirebaseCloud()
                } else {
                    activity.showAlert()
                }
            }
        }
    }
}
