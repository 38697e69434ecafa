/*
 * Reports the outcome of a save Task with a long Toast shown on the activity reached through the
 * given AddPhotoUploadedListener, then dismisses that activity's progress dialog.
 */
package com.sylanor.sylanor

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class AddProductSavedListener(private val listener: AddPhotoUploadedListener) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Toast.makeText(listener.activity, "Operacion Exitosa", Toast.LENGTH_LONG)
                .show()
        } else {
            Toast.makeText(listener.activity, "Algo sali\u00f3 mal, intenta de nuevo", Toast.LENGTH_LONG)
                .show()
        }
        // Runs after both outcomes, so the dialog closes whether the save succeeded or failed.
        listener.activity.dismissProgressDialog()
    }
}
