/*
 * Builds the data for tests that need a second user. Both accounts are made through the real
 * sign-up screen, each uid is read right after its sign-up, products are written as full records,
 * and intents carry a user and an optional product.
 */
package com.sylanor.sylanor

import android.content.Intent
import com.sylanor.sylanor.TestApp.next
import com.sylanor.sylanor.TestApp.signUp
import com.sylanor.sylanor.TestApp.uid
import com.sylanor.sylanor.TestApp.write
import org.robolectric.RuntimeEnvironment

// Two accounts made through the app's sign-up: Bea (the other side) first, then Ana, the current user
object TwoUsers {

    class Uids(val bea: String, val ana: String)

    /**
     * uid() reads whoever is signed in, so Bea's uid must be taken before Ana signs up, which
     * leaves Ana current. next() removes the Home intent each sign-up started from the queue.
     */
    fun signUpBoth(): Uids {
        next(signUp("Bea", "bea@correo.co"))
        val bea = uid()
        next(signUp("Ana", "ana@correo.co"))
        return Uids(bea, uid())
    }

    // A product stored as publishing stores it
    fun product(id: String, seller: String, name: String, price: String = "20000") = write("Products/$id", mapOf(
        "uid" to seller, "productCategory" to "Juguetes", "productCheck" to "false", "productCity" to "Medellín",
        "productDate" to "1/1/25", "productDep" to "Antioquia", "productDescription" to "Como nuevo",
        "productExchange" to "false", "productGenero" to "Niña", "productId" to id, "productImage" to "",
        "productName" to name, "productPrice" to price, "productSize" to "Talla única", "productSubcategory" to "Muñecas",
        "productUnisex" to "false", "timestamp" to id))

    /**
     * Always carries "uid"; "productId" is added only when one is given.
     */
    fun intent(type: Class<*>, uid: String, productId: String? = null): Intent =
        Intent(RuntimeEnvironment.getApplication(), type).putExtra("uid", uid).apply {
            if (productId != null) putExtra("productId", productId)
        }
}
