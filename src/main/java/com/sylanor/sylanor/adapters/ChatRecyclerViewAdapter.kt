/*
 * Shows a list of chat summaries as cards and lets the signed-in user open or delete each one.
 * onBindViewHolder hands each ChatModel to Holder.bind, which fills the texts and image and
 * attaches two click listeners. A card tap opens ChatActivity for the product and the other
 * participant. A delete tap asks for confirmation, removes the item from the shared list,
 * refreshes the whole adapter and calls deleteInfo. deleteInfo relies on the Firebase references
 * that onCreateViewHolder sets up.
 */
package com.sylanor.sylanor.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.sylanor.sylanor.ChatActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.models.ChatModel
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class ChatRecyclerViewAdapter(val context: Context, val list: MutableList<ChatModel>): RecyclerView.Adapter<ChatRecyclerViewAdapter.Holder>() {
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var referance: DatabaseReference
    private lateinit var refChat: DatabaseReference
    private lateinit var database: FirebaseDatabase
    /**
     * Read once when the adapter is built, so a user must already be signed in; with no current
     * user the !! throws.
     */
    var firebaseUser: FirebaseUser = FirebaseAuth.getInstance().currentUser!!
    private lateinit var refProduct: DatabaseReference
    inner class Holder(view: View):RecyclerView.ViewHolder(view){
        val chatImage = view.findViewById<ImageView>(R.id.chatImage)
        val chatName = view.findViewById<TextView>(R.id.chatName)
        val chatProduct = view.findViewById<TextView>(R.id.chatProduct)
        val chatDescription = view.findViewById<TextView>(R.id.chatDescription)
        val chatDate = view.findViewById<TextView>(R.id.chatDate)
        val chatDelete = view.findViewById<ImageView>(R.id.chatDelete)
        val cardView = view.findViewById<CardView>(R.id.cardviewChat)

        fun bind(chat:ChatModel, context: Context){
            // Kotlin's nullable toString yields the text "null" for a missing field, so such
            // fields show that word instead of a blank.
            chatName?.text =  chat.receiverName.toString().trim()
            chatProduct?.text = chat.productName.toString().trim()
            chatDescription?.text = chat.productDescription.toString().trim()
            chatDate?.text = chat.date.toString().trim()
            val imageUrl = chat.productImage.toString().trim()
            // Glide shows ic_image while loading, on a load error and for a null model; the catch
            // covers only exceptions thrown synchronously while building the request.
            try{
                Glide.with(context).load(imageUrl).fitCenter().override(90,90)
                    .centerCrop().placeholder(R.drawable.ic_image).error(R.drawable.ic_image).fallback(R.drawable.ic_image).into(chatImage!!)
            }catch (e:Exception){
                chatImage!!.setImageResource(R.drawable.ic_image)
            }

            cardView!!.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(context,ChatActivity::class.java)
                    intent.putExtra("productId",chat.productId)
                    // Picks the other participant: if the current user sent the chat, pass the
                    // receiver, otherwise the sender. ChatActivity always gets the other party's
                    // uid under "uid".
                    if(chat.sender==firebaseUser.uid){
                        intent.putExtra("uid",chat.receiver)
                    }else{
                        intent.putExtra("uid",chat.sender)
                    }
                    context.startActivity(intent)
                }

            })

            chatDelete!!.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    AlertDialog.Builder(context)
                        .setTitle("Eliminar")
                        .setMessage("Esta seguro de eliminar el chat?")
                        .setPositiveButton("ELIMINAR",object: DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // The list is shared with the adapter's caller, so the item leaves
                                // that caller's list too; notifyDataSetChanged then redraws every
                                // row.
                                list.removeAt(position)
                                notifyDataSetChanged()
                                deleteInfo(chat)
                                Toast.makeText(context,"Chat eliminado exitosamente",Toast.LENGTH_LONG).show()
                            }

                        })
                        .setNegativeButton("CANCELAR", object : DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                                Toast.makeText(context,"Acción cancelada", Toast.LENGTH_SHORT).show()
                            }

                        })
                        .show()
                }

            })
        }
    }

    /**
     * Passes the adapter's context rather than the parent's, so Glide and startActivity use the
     * context given to the constructor.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position], context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.cardview_chat,parent,false)
            // These references are set on each holder creation, and deleteInfo reads them. It is
            // reached only from a bound holder, so they are initialised by then.
            firebaseAuth= FirebaseAuth.getInstance()
            database = FirebaseDatabase.getInstance()
            referance = database.getReference("Users")
            refChat = database.getReference("Chat")
            refProduct = database.getReference("Products")
            return Holder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // Records the deletion for the current user and removes the chat from the user's chat list
    fun deleteInfo(chat: ChatModel){
        // Writes {"uid": currentUid} at DeleteChats/productId/currentUid; a repeated delete
        // overwrites the same node.
        database.getReference("DeleteChats").child(chat.productId!!).child(firebaseAuth.uid!!).setValue(HashMap<String,String>().apply {
            put("uid","${firebaseAuth.uid!!}")
        })
        // The chat key concatenates productId and receiver with no separator, e.g. productId "p1"
        // and receiver "u2" give "p1u2". The receiver is used even when the current user is not
        // the sender.
        referance.child(firebaseAuth.uid!!).child("Chat").child("${chat.productId!!}${chat.receiver!!}").removeValue()
    }
}
