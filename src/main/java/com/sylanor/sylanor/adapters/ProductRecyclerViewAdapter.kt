/*
 * Binds product records into clickable cards showing name, city, date, category, size, price,
 * image and two status badges, and opens ProduktActivity for the tapped product. Rows come from
 * list. getFilter hands a lazily built FilterSearch the list object held at construction plus this
 * adapter. Each card's views are looked up once in Holder and refilled in bind whenever a position
 * is shown.
 */
package com.sylanor.sylanor.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.FilterSearch
import com.sylanor.sylanor.ProduktActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.models.ProductModel
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.text.DecimalFormat

class ProductRecyclerViewAdapter(private val context: Context, var list: ArrayList<ProductModel>) : RecyclerView.Adapter<ProductRecyclerViewAdapter.Holder>(), Filterable {
    // init vars
    private lateinit var firebaseAuth : FirebaseAuth

    private lateinit var database : FirebaseDatabase
    private lateinit var refProduct : DatabaseReference
    private lateinit var refFavsProduct : DatabaseReference
    /**
     * Shared by all holders and overwritten in every bind, so it holds the id of the most recently
     * bound product.
     */
    private lateinit var productId : String
    var favStatus : Boolean = false

    var child : FragmentManager? = null

    // filtered model variable
    private var filter: FilterSearch? = null
    /**
     * Starts as the same ArrayList object as list; reassigning list later does not change it.
     */
    private var filterList: ArrayList<ProductModel> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.cardview_product, parent, false)

        // init firebase
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")
        refFavsProduct = database.getReference("ProductsFavs")

        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        holder.bind(model, context)
    }

    // view holder class
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemImage   : ImageView? = itemView.findViewById(R.id.productImage)
        val itemCity    : TextView? = itemView.findViewById(R.id.productCity)
        val itemDate    : TextView? = itemView.findViewById(R.id.productDate)
        val itemProduct : TextView? = itemView.findViewById(R.id.productName)
        val itemCategorie : TextView? = itemView.findViewById(R.id.productDescription)
        val itemSize : TextView? = itemView.findViewById(R.id.productSize)
        val itemPrice : TextView? = itemView.findViewById(R.id.productPrice)
        val itemExchange : ImageView? = itemView.findViewById(R.id.productExchange)
        val cardviewProduct : CardView? = itemView.findViewById(R.id.cardviewProduct)
        val itemCheck : ImageView? = itemView.findViewById(R.id.productCheck)

        fun bind(model: ProductModel, context: Context) {
            itemCity?.text = model.productCity
            itemProduct?.text = model.productName
            val productSize = model.productSize
            val productCategory = model.productCategory
            val productSubcategory = model.productSubcategory

            // With equal category and subcategory only one name is shown; with category "A" and
            // subcategory "B" the text is "A - B".
            if(productCategory == productSubcategory){itemCategorie?.text = model.productSubcategory}
            if(productCategory != productSubcategory){itemCategorie?.text = "$productCategory - $productSubcategory"}
            // Size visibility is set both ways because holders are recycled and would otherwise
            // keep the previous row's state.
            if (productSize != "") {itemSize?.isVisible = true; itemSize?.text = model.productSize}
            if(productSize == "") {itemSize?.isVisible = false}
            // Gift items show a label instead of a price. Every other category needs productPrice
            // to parse as a double, and a null or non-numeric value throws here.
            if(productCategory == "Para regalar") {itemPrice?.text = "Para regalar"}
            if(productCategory != "Para regalar") {
                val productPrice = model.productPrice!!.toDouble()
                // Groups thousands and keeps up to two decimals: 1234.567 becomes "1,234.57" and
                // 50.0 becomes "50", with separators from the default locale. The text shown is
                // then "$ 1,234.57".
                val formatter = DecimalFormat("#,###.##")
                val strPrice = formatter.format(productPrice)
                itemPrice?.text = "$ $strPrice"
            }

            itemDate?.text = model.productDate

            val productExchange = model.productExchange
            // Values other than "true" or "false" leave the badge as the recycled view had it.
            if(productExchange == "true") { itemExchange!!.visibility = View.VISIBLE}
            if(productExchange == "false") { itemExchange!!.visibility = View.GONE}

            // Templating turns a null URL into the text "null", which Glide treats as a load
            // source rather than a null model.
            val productImage = "${model.productImage}"
            productId = "${model.productId}"

            // Failures during the load itself do not reach this catch; Glide shows the error
            // drawable for them.
            try {

                Glide.with(context)
                    .load(productImage)
                    .fitCenter()
                    .override(180, 180)
                    .centerCrop()
                    .placeholder(R.drawable.ic_image)
                    .error(R.drawable.ic_image)
                    .fallback(R.drawable.ic_image)
                    .into(itemImage!!)
            } catch (e: Exception) {
                itemImage!!.setImageResource(R.drawable.ic_image)
            }

            // Hidden first so that any productCheck value other than "true" ends up hidden.
            itemCheck!!.visibility = View.GONE
            try {
                val productCheck = model.productCheck
                if(productCheck == "true") {
                    itemCheck.visibility = View.VISIBLE
                }
                if(productCheck == "false") {
                    itemCheck.visibility = View.GONE
                }
            } catch (e: Exception) {
                itemCheck.visibility = View.GONE
            }

            // The listener captures this bind's model, so the extra carries the tapped card's id
            // even after productId was overwritten by another row.
            cardviewProduct!!.setOnClickListener{
                // move to ProduktActivity
                val intent = Intent(context, ProduktActivity::class.java)
                intent.putExtra("productId", model.productId)
                context.startActivity(intent)
            }
        }

    }
    // return search filter
    override fun getFilter(): Filter {
        // Built on the first call and returned on every later call.
        if (filter == null) { filter = FilterSearch(filterList, this)
        }
        return filter as FilterSearch
    }
}
