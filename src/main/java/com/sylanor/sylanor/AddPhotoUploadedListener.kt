/*
 * Turns a finished image upload into a saved product listing. When the upload succeeds, onSuccess
 * gets the image's download URL, writes an optional check entry under refCheck, then writes the
 * product's fields under refProduct, keyed by productId. Most field values are read from the host
 * AddActivity at that moment. Three values are read from shared AtomicReferences when the listener
 * runs, not when it is built. Both branches clear the activity's form as soon as the database
 * write has started, and every end path the code handles closes the progress dialog.
 */
package com.sylanor.sylanor

import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.UploadTask
import com.google.firebase.storage.ktx.storage
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the listing values captured when the upload began; activity is internal, so
 * AddProductSavedListener can reach it through this instance.
 */
class AddPhotoUploadedListener(
    internal val activity: AddActivity,
    private val myUid: String,
    private val productId: String,
    private val productCategory: AtomicReference<String?>,
    private val productCity: String,
    private val productDate: String,
    private val productDep: String,
    private val productDescription: String,
    private val productGenero: AtomicReference<String?>,
    private val productName: String,
    private val productPrice: String,
    private val productSize: AtomicReference<String?>,
    private val productSubcategory: String,
) : OnSuccessListener<UploadTask.TaskSnapshot> {
    /**
     * The non-null assertion throws if the snapshot is null, before anything is written or any
     * dialog is dismissed.
     */
    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot?) {
        //imagen cargada correctamente
        //obtener url imagen
        val uriTask: Task<Uri> = taskSnapshot!!.storage.downloadUrl
        // The Task from downloadUrl is checked at once, with no listener, so it counts as
        // successful only if it had already finished at this moment; otherwise the else branch
        // requests the URL again and waits for it.
        if (uriTask.isSuccessful) {
            /*Succed link image
            Now save post info to firebase
        */
            val downloadImageUri = uriTask.result.toString()
            Log.d("AddActivity", "primer intento$downloadImageUri")
            // The check entry is written only when the checkbox is set, and its write result is
            // not observed.
            if (activity.checkbox) {
                //in case user enabled the checkbox=true then add the data to
                //the check sub-section in the seller's post
                //this is a hashmap
                var hashMap = HashMap<String?, String?>()
                // Prefixing with "" turns every value into text, so a null becomes the string
                // "null" and true becomes "true".
                hashMap["uid"] = "" + myUid
                hashMap["productCheck"] = "" + true
                hashMap["productId"] = "" + activity.timestamp.trim()
                //add data
                activity.refCheck.child(productId).setValue(hashMap)
            }

            //setup data to save
            var hashMap = HashMap<String, String>()
            hashMap["uid"] = "" + myUid
            // The AtomicReferences are read now, so a value set after the upload started is still
            // saved; an unset one is stored as "null".
            hashMap["productCategory"] = "" + productCategory.get()
            // The main record always stores productCheck as "false", even when the check entry
            // above says "true".
            hashMap["productCheck"] = "" + false
            hashMap["productCity"] = "" + productCity
            hashMap["productDate"] = "" + productDate
            hashMap["productDep"] = "" + productDep
            hashMap["productDescription"] = "" + productDescription
            hashMap["productExchange"] = "" + activity.switchresult.toString().trim()
            hashMap["productGenero"] = "" + productGenero.get()
            // productId and timestamp both hold the trimmed activity timestamp, but the database
            // key is the productId passed to the constructor.
            hashMap["productId"] = "" + activity.timestamp.trim()
            hashMap["productImage"] = "" + downloadImageUri
            hashMap["productName"] = "" + productName
            hashMap["productPrice"] = "" + productPrice
            hashMap["productSize"] = "" + productSize.get()
            hashMap["productSubcategory"] = "" + productSubcategory
            hashMap["productUnisex"] = "" + activity.checkBoxUnisexresult.toString().trim()
            hashMap["timestamp"] = "" + activity.timestamp.trim()

            // The outcome of this write, and closing the dialog, are left to
            // AddProductSavedListener.
            activity.refProduct.child(productId).setValue(hashMap)
                .addOnCompleteListener(AddProductSavedListener(this))

            // Runs right after the write starts, not after it ends. The map has already been
            // filled, so clearing the form does not change what is saved.
            activity.clearData()

        } else {
            // download URL not ready yet: request it again from the uploaded file's path
            val storageRef = Firebase.storage.reference.child("product_images/" + activity.timestamp)
            storageRef.downloadUrl.addOnSuccessListener {
                // A null URL is treated as a failure: it shows the error toast and closes the
                // dialog.
                if (it != null) {
                    val downloadImageUri = it.toString()
                    Log.d("AddActivity", "segundo intento$downloadImageUri")
                    if (activity.checkbox) {
                        //in case user enabled the checkbox=true then add the data to
                        //the check sub-section in the seller's post
                        //this is a hashmap
                        var hashMap = HashMap<String?, String?>()
                        hashMap["uid"] = "" + myUid
                        hashMap["productCheck"] = "" + true
                        hashMap["productId"] = "" + activity.timestamp.trim()
                        //add data
                        activity.refCheck.child(productId).setValue(hashMap)
                    }

                    //setup data to save
                    var hashMap = HashMap<String, String>()
                    hashMap["uid"] = "" + myUid
                    hashMap["productCategory"] = "" + productCategory.get()
                    hashMap["productCheck"] = "" + false
                    hashMap["productCity"] = "" + productCity
                    hashMap["productDate"] = "" + productDate
                    hashMap["productDep"] = "" + productDep
                    hashMap["productDescription"] = "" + productDescription
                    hashMap["productExchange"] = "" + activity.switchresult.toString().trim()
                    hashMap["productGenero"] = "" + productGenero.get()
                    hashMap["productId"] = "" + activity.timestamp.trim()
                    hashMap["productImage"] = "" + downloadImageUri
                    hashMap["productName"] = "" + productName
                    hashMap["productPrice"] = "" + productPrice
                    hashMap["productSize"] = "" + productSize.get()
                    hashMap["productSubcategory"] = "" + productSubcategory
                    hashMap["productUnisex"] = "" + activity.checkBoxUnisexresult.toString().trim()
                    hashMap["timestamp"] = "" + activity.timestamp.trim()

                    // Unlike the first branch, this write's outcome is handled inline: a toast for
                    // success or failure, then the dialog closes in either case.
                    activity.refProduct.child(productId).setValue(hashMap).addOnCompleteListener {
                        if (it.isSuccessful) {
                            Toast.makeText(activity, "Operacion Exitosa", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(activity, "Algo sali\u00f3 mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                        }
                        activity.dismissProgressDialog()
                    }

                    activity.clearData()
                } else {
                    Toast.makeText(activity, "Algo sali\u00f3 mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                    activity.dismissProgressDialog()
                }
            }.addOnFailureListener {
                Toast.makeText(activity, "Algo sali\u00f3 mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                activity.dismissProgressDialog()
            }

        }
    }

}
