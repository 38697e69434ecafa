/*
 * Shows a fixed set of category tiles, each an icon with a title, and turns a tap into a fresh
 * category search. onCreateViewHolder picks up the host's bottom navigation bar. The listener set
 * in onBindViewHolder resets the saved search filters in UserPrefsApplication.prefs and stores the
 * tapped title as the category. It then marks the search tab as checked and swaps SearchFragment
 * into the activity's container.
 */
package com.sylanor.sylanor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.HomeActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication
import com.sylanor.sylanor.fragments.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class IconosAdapter : RecyclerView.Adapter<IconosAdapter.ViewHolder>()  {
    //Adapter for the category icons

        private val itemImages:IntArray = intArrayOf(
            R.drawable.cat_1,
            R.drawable.cat_2,
            R.drawable.cat_3,
            R.drawable.cat_4,
            R.drawable.cat_5,
            R.drawable.cat_6,
            R.drawable.cat_7,
            R.drawable.cat_8,
            R.drawable.cat_9,
            R.drawable.cat_15,
            R.drawable.cat_10,
            R.drawable.cat_11,
            R.drawable.cat_12,
            R.drawable.cat_14
        )

    private val itemTitles = arrayOf(
        "Ropa infantil",
        "Zapatos infantiles",
        "Ropa maternidad y lactancia",
        "Mobiliario para habitación",
        "Utensilios para bebé",
        "Útiles escolares",
        "Juguetes",
        "Sillas para carro",
        "Coches",
        "Accesibilidad",
        "Decoración para fiestas",
        "Otros",
        "Para regalar",
        "Para alquilar"
    )

    /**
     * Reassigned on every onCreateViewHolder call; a tile can only be tapped after its holder was
     * created, so it is set by then.
     */
    private lateinit var bottomNav : BottomNavigationView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cardview_icon, parent, false)
        val activity = v!!.context as? AppCompatActivity
        //get Bottom Navigation reference
        bottomNav = (activity as HomeActivity).findViewById(R.id.bottom_navigation)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textTitle.text = itemTitles[position]
        holder.image.setImageResource(itemImages[position])

        // Captured at bind time, so each listener keeps the title of the position it was bound to.
        // Rebinding a recycled holder replaces both the text and the listener.
        var category = holder.textTitle.text.toString()

        //Set on click listener
        holder.itemView.setOnClickListener {
            //wipe saved search filters
            UserPrefsApplication.prefs.wipeDep()
            UserPrefsApplication.prefs.wipeCategorie()
            UserPrefsApplication.prefs.wipeSubcategorie()
            UserPrefsApplication.prefs.wipeSize()
            // The sort order is not wiped but set back to this fixed value.
            UserPrefsApplication.prefs.saveOrder("Más barato primero")
            UserPrefsApplication.prefs.wipeExchange()
            UserPrefsApplication.prefs.wipeGenero()

            UserPrefsApplication.prefs.saveCategory(category)
            // Setting isChecked only changes the menu's checked state; the fragment swap is done
            // here by hand.
            bottomNav.menu.findItem(R.id.ic_search).isChecked = true
            val activity = it!!.context as? AppCompatActivity
            activity?.supportFragmentManager?.commit {
                // A SearchFragment instance is built only to read its class for the back-stack
                // name. replace creates its own instance from the class.
                addToBackStack(SearchFragment()::class.toString())
                setReorderingAllowed(true)
                replace(R.id.fl_wrapper, SearchFragment::class.java, null) }
        }

    }

    override fun getItemCount(): Int {
        return itemTitles.size
    }

    inner class ViewHolder( itemView: View): RecyclerView.ViewHolder(itemView) {
        var image: ImageView
        var textTitle: TextView

        init {
            image = itemView.findViewById(R.id.categoriaIcon)
            textTitle = itemView.findViewById(R.id.categoriaText)
        }
    }
}
