/*
 * Runs after a product photo upload succeeds. It gets the image's download URL, builds a map of
 * every editable product field plus that URL, and writes the map over the product node under
 * activity.refProduct keyed by activity.productId. One path uses a URL task that has already
 * finished when the callback runs. The other asks storage for the URL again. Each completion
 * branch shows a toast and dismisses the activity's progress dialog. So productId and refProduct
 * must be set on the activity before the upload starts.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.UploadTask
import com.google.firebase.storage.ktx.storage
import java.util.concurrent.atomic.AtomicReference

/**
 * Gender and size arrive in AtomicReference holders and are read only when the map is built, so
 * the values current at that moment are the ones written.
 */
class EditPhotoUploadedListener(private val activity: EditActivity, private val productCategory: String, private val productCity: String, private val productDep: String, private val productDescription: String, private val productGenero: AtomicReference<String?>, private val productName: String, private val productPrice: String, private val productSize: AtomicReference<String?>, private val productSubcategory: String) :
    OnSuccessListener<UploadTask.TaskSnapshot> {

    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot?) {
        // The !! throws if the callback delivers no snapshot.
        val uriTask = taskSnapshot!!.storage.downloadUrl
        // isSuccessful is true only if the download-URL task has already finished successfully.
        // Otherwise the else branch asks storage again and waits for the answer.
        if (uriTask.isSuccessful){
            val uri = uriTask.result!!.toString()
            Log.d("EditActivity", "primer intento"+uri)
            val hashMap: HashMap<String, Any> = HashMap()
            hashMap["productCategory"] = "$productCategory"
            hashMap["productCity"] = "$productCity"
            hashMap["productDep"] = "$productDep"
            hashMap["productDescription"] = "$productDescription"
            // The exchange switch state is read from the activity when the map is built and stored
            // as its trimmed text. The unisex flag below is handled the same way.
            hashMap["productExchange"] = "${activity.switchresult.toString().trim()}"
            // A null in the holder is stored as the text "null".
            hashMap["productGenero"] = "${productGenero.get()}"
            hashMap["productImage"] = "$uri"
            hashMap["productName"] = "$productName"
            hashMap["productPrice"] = "$productPrice"
            hashMap["productSize"] = "${productSize.get()}"
            hashMap["productSubcategory"] = "$productSubcategory"
            hashMap["productUnisex"] = "${activity.checkresult.toString().trim()}"
            // updateChildren writes only these keys under the product node; any other children
            // stay as they are.
            activity.refProduct.child(activity.productId).updateChildren(hashMap)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        Toast.makeText(activity, "Operacion Exitosa", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                    }
                    // Dismissed after either outcome, so the dialog closes whether the write
                    // succeeded or failed.
                    activity.dismissProgressDialog()
                }
        } else {
            val storageRef = Firebase.storage.reference
            // The fallback finds the image under product_images/ followed by the product id, not
            // through the upload's own storage reference.
            val pathReference = storageRef.child("product_images/${activity.productId}")
            pathReference.downloadUrl.addOnSuccessListener { downloadUri ->
                if (downloadUri != null){
                    val uri = downloadUri.toString()
                    Log.d("EditActivity", "segundo intento"+uri)
                    val hashMap: HashMap<String, Any> = HashMap()
                    hashMap["productCategory"] = "$productCategory"
                    hashMap["productCity"] = "$productCity"
                    hashMap["productDep"] = "$productDep"
                    hashMap["productDescription"] = "$productDescription"
                    hashMap["productExchange"] = "${activity.switchresult.toString().trim()}"
                    hashMap["productGenero"] = "${productGenero.get()}"
                    hashMap["productImage"] = "${downloadUri.toString()}"
                    hashMap["productName"] = "$productName"
                    hashMap["productPrice"] = "$productPrice"
                    hashMap["productSize"] = "${productSize.get()}"
                    hashMap["productSubcategory"] = "$productSubcategory"
                    hashMap["productUnisex"] = "${activity.checkresult.toString().trim()}"
                    activity.refProduct.child(activity.productId).updateChildren(hashMap)
                        .addOnCompleteListener {
                            if (it.isSuccessful) {
                                Toast.makeText(activity, "Operacion Exitosa", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                            }
                            activity.dismissProgressDialog()
                        }
                } else {
                    // With no URL to store, nothing is written and the user is told to try again.
                    Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                    activity.dismissProgressDialog()
                }
            }.addOnFailureListener {
                // A failed URL lookup ends the same way, with no write.
                Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                activity.dismissProgressDialog()
            }
        }
    }
}
