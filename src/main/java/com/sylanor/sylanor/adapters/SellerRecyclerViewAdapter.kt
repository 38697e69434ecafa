package com.sylanor.sylanor.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.ProduktActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.SellerActivity
import com.sylanor.sylanor.models.ProductModel
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.text.DecimalFormat

/**
 * Binds a fixed list of products to product cards; opening a card starts ProduktActivity from the
 * given SellerActivity.
 */
class SellerRecyclerViewAdapter(val context: SellerActivity, val list: List<ProductModel>) : RecyclerView.Adapter<SellerRecyclerViewAdapter.Holder>() {

    var child: FragmentManager?=null
    var favStatus = false
    /**
     * Shared by every holder and overwritten on each bind, so it holds the last bound product, not
     * the tapped one.
     */
    private lateinit var productId:String//Guardara el id del producto
    private lateinit var firebaseAuth: FirebaseAuth//Usuario autenticado actualmente
    private lateinit var database : FirebaseDatabase//Referencia donde estaran los datos
    private lateinit var refProduct: DatabaseReference//Referencia a los datos de los productos
    private lateinit var refFavsProduct: DatabaseReference


    //Esto se ejecutara cuando se vaya a crear el diseño del adaptador con nuestro LayoutInflater
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : Holder{
        // These Firebase fields are lateinit and only assigned here, so they are unusable until
        // the first holder has been created.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.cardview_product, parent, false)//Aqui haremos el diseño del layout base para los productos
        firebaseAuth = FirebaseAuth.getInstance()//Iniciamos la autenticación
        database =  FirebaseDatabase.getInstance()//Iniciamos la referencia donde estaran los datos
        refProduct = database.getReference("Products")//Referencia a todos los datos de los productos
        refFavsProduct = database.getReference("ProductsFavs")//Referencia a todos los datos de favoritos de productos
        return Holder(view)//retornamos el diseño
    }

    //Esto se ejecutara con el diseño ya creado para llenar los datos a esos elementos que son las ventas
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]//Guarda el producto actual de la lista de adatador
        holder.bind(model, context)//Llama al metodo de BINDING, y le envia el producto, y el contexto donde esta
    }

    //Retornara el tamaño de la lista con la que estamos tratando, por ejemplo 10 elementos
    override fun getItemCount(): Int {
        return list.size//Regresa el tamaño actual de elementos de la lista
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){

        /**
         * Nullable because the layout may lack an id; bind still uses !! on the exchange icon,
         * image and card, so those three must exist.
         */
        val itemImage: ImageView? = itemView.findViewById(R.id.productImage)//Agrega la imagen del item a su valor correspondiente
        val itemCity: TextView? = itemView.findViewById(R.id.productCity)//Agrega la ciudad del producto a su valor correspondiente
        val itemDate: TextView? = itemView.findViewById(R.id.productDate)//Agrega el tiempo del producto a su valor correspondiente
        val itemProduct: TextView? = itemView.findViewById(R.id.productName)//Agrega el nombre del producto a su valor correspondiente
        val itemCategorie: TextView? = itemView.findViewById(R.id.productDescription)//Agrega la categoria del producto a su valor correspondiente
        val itemPrice: TextView? = itemView.findViewById(R.id.productPrice)//Agrega el precio del producto a su valor correspondiente
        val cardviewProduct: CardView? = itemView.findViewById(R.id.cardviewProduct)//Agrega los datos del cardview a su valor correspondiente
        val itemExchange: ImageView? = itemView.findViewById(R.id.productExchange)//Agrega el valor del intercambio a su valor correspondiente
        val itemSize: TextView? = itemView.findViewById(R.id.productSize)//Agrega el tamaño del producto a su valor correspondiente

        //Llena los elementos de la tarjeta con los datos del producto
        fun bind(model: ProductModel, context: Context){

            //Si la vista de la ciudad es diferente a null, coloca la ciudad del producto
            if(itemCity != null) {
                itemCity.text = model.productCity
            }

            //Muestra el nombre del producto
            itemProduct?.text = model.productName
            var categoria = model.productCategory
            var subcategoria = model.productSubcategory
            //Si la categoria y la subcategoria son iguales, solo se muestra la subcategoria
            if (categoria == subcategoria){
                itemCategorie?.text = model.productSubcategory
            }

            if (categoria != subcategoria){
                //Si son diferentes se muestran ambas separadas por un guion
                itemCategorie?.text = categoria + " - " + subcategoria
            }

            itemSize?.text = model.productSize

            //Si la categoria es igual a "PARA REGALAR" entonces colocara en del precio del producto "PARA REGALAR"
            if(categoria == "Para regalar"){
                itemPrice?.text = "Para regalar"
            }

            //Si la categoria no es era igual a "PARA REGALAR" entonces colocara el precio del producto
            if(categoria != "Para regalar"){
                //Make a valur for change the price type to a format price
                val price = model.productPrice
                //Variable to put the structure as we want it to look
                val formatter = DecimalFormat("#,###.##")
                //Collect the price variable and set it to the formatter we declare before
                var formatear: String = formatter.format(price!!.toDouble())
                //Put the variable to the textview so anyone can see the price
                itemPrice?.text = "$ " + formatear

            }
            //Muestra la fecha del producto
            itemDate?.text = model.productDate

            var exchange = model.productExchange
            //If the product accepts exchange, the exchange icon is shown
            if(exchange == "true"){
                itemExchange!!.visibility = View.VISIBLE
            }
            //If the product doesn't accept exchange, the exchange icon is hidden
            if(exchange == "false"){
                itemExchange!!.visibility = View.GONE
            }
            //Change the image to a string
            var image = model.productImage.toString()
            //Keep the ProductID as a string
            productId = model.productId.toString()

            //Try it to get the image
            try {
                //Build the Glide request that loads the image
                val imageRequest = Glide.with(context).load(image).fitCenter().override(180, 180).centerCrop()
                    //.placeholder(): Is the image that we will have while we got the image
                    .placeholder(R.drawable.ic_image)
                    //.error(): If the image can't be loaded it will show this image instead
                    .error(R.drawable.ic_image)
                    //If the image is null it will show this image instead
                    .fallback(R.drawable.ic_image)
                //Load the image into the ImageView
                imageRequest.into(itemImage!!)
            }catch(e: Exception) {
                //If loading fails, show the default image
                itemImage!!.setImageResource(R.drawable.ic_image)
            }

            //Opens the product screen when the card is tapped
            cardviewProduct!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent = Intent(context, ProduktActivity::class.java)
                    // Reads the product id from this bind's model rather than the shared productId
                    // field, so the tapped card opens its own product.
                    intent.putExtra("productId", model.productId)
                    context.startActivity(intent)
                }
            })

        }

    }

}
