/*
 * Shows the image at the address given in the "image" intent extra, fitted to the screen, with a
 * placeholder while it loads and if it fails.
 */
package com.sylanor.sylanor

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

// Shows a product or chat photo at full screen
class FullScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.hide()

        val imageUrl = intent.getStringExtra("image")
        Glide.with(this)
            .load(imageUrl)
            .fitCenter()
            .placeholder(R.drawable.ic_image)
            .error(R.drawable.ic_image)
            .into(findViewById<ImageView>(R.id.fullScreenImage))
    }
}
