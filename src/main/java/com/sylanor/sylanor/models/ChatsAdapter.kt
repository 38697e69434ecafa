/*
 * Binds a list of Chat messages to a RecyclerView, placing the signed-in user's messages on the
 * right and everyone else's on the left. getItemViewType compares each sender with the current
 * Firebase user's uid, and onCreateViewHolder inflates the matching bubble layout for that type.
 * onBindViewHolder then shows either the text or a Glide-loaded image that opens full screen when
 * tapped. It adds a sent or seen label only to the last message.
 */
package com.sylanor.sylanor.models

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylanor.sylanor.FullScreenActivity
import com.sylanor.sylanor.R
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class ChatsAdapter(
    private val mContext: Context,
    private val mChatList: MutableList<Chat>
) : RecyclerView.Adapter<ChatsAdapter.ViewHolder?>() {
    var firebaseUser: FirebaseUser

    init {
        // Read once at construction. currentUser!! throws if nobody is signed in, so the adapter
        // can only be created after sign-in, and later account changes are not picked up.
        firebaseUser = FirebaseAuth.getInstance().currentUser!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        // viewType 1 comes from getItemViewType for messages the current user sent, so those use
        // the right-hand layout. Any other value gets the left-hand one.
        if (viewType==1) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.message_item_right, parent, false)
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.message_item_left, parent, false)
            holder = ViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return mChatList.size
    }

    inner class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because findViewById returns null for ids absent from the inflated layout. The
         * bind code forces most of them with !! and uses ?. only on the two image views in the
         * text branch.
         */
        var show_text_message: TextView?
        var left_image_view: ImageView?
        var text_seen: TextView?
        var right_image_view: ImageView?

        init {
            show_text_message = itemView.findViewById(R.id.show_text_message)
            left_image_view = itemView.findViewById(R.id.left_image_view)
            text_seen = itemView.findViewById(R.id.text_seen)
            right_image_view = itemView.findViewById(R.id.right_image_view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chat = mChatList[position]
        // A row is treated as a photo only when the text equals the marker string and a url is
        // present. For example, the marker with an empty url falls through and is shown as plain
        // text.
        if (chat.message == "enviando una foto" && chat.url != "") { //imagen enviada
            if (chat.sender == firebaseUser.uid) { //imagen derecha si el que envio es el curruser
                holder.show_text_message!!.visibility = View.GONE
                holder.right_image_view!!.visibility = View.VISIBLE

                val request = Glide.with(mContext)
                    .asBitmap()
                    .load(chat.url)
                    .fitCenter()
                    .centerCrop()

                request.into(holder.right_image_view!!)

                // Tapping opens FullScreenActivity with the image url under the extra key "image".
                holder.right_image_view!!.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext,  FullScreenActivity::class.java)

                        intent.putExtra("image", chat.url)

                        mContext.startActivity(intent)
                    }

                })

            } else if (chat.sender != firebaseUser.uid) {
                //imagen izquierda si recibi el mensaje
                holder.show_text_message!!.visibility = View.GONE
                holder.left_image_view!!.visibility = View.VISIBLE

                val request = Glide.with(mContext)
                    .asBitmap()
                    .load(chat.url)
                    .fitCenter()
                    .centerCrop()

                request.into(holder.left_image_view!!)

                holder.left_image_view!!.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext,  FullScreenActivity::class.java)

                        intent.putExtra("image", chat.url)

                        mContext.startActivity(intent)
                    }

                })
            }
        } else {
            //imagen no enviada
            holder.show_text_message!!.visibility = View.VISIBLE
            // Both image views are hidden here because holders are reused, and a holder that last
            // showed a photo would otherwise keep it visible.
            holder.left_image_view?.visibility = View.GONE
            holder.right_image_view?.visibility = View.GONE
            holder.show_text_message!!.text = chat.message
        }

        // Only the final row shows the status label. With five messages, position 4 shows it and
        // positions 0 to 3 hide it.
        if (position == mChatList.size - 1) { //ultimo mensaje
            holder.text_seen!!.visibility = View.VISIBLE
            // Margins are reset to zero first, because a reused holder may still carry the photo
            // offset set below.
            holder.text_seen!!.layoutParams = (holder.text_seen!!.layoutParams as RelativeLayout.LayoutParams).apply { setMargins(0, 0, 0, 0) }
            if (chat.isIsSeen()) {
                holder.text_seen!!.text = "visto"
                if (chat.message == "enviando una foto" && chat.url != "") {
                    // For a photo row the label gets a top margin of 245 and a right margin of 10.
                    // setMargins takes left, top, right and bottom in pixels.
                    val params = holder.text_seen!!.layoutParams as RelativeLayout.LayoutParams
                    params.setMargins(0, 245, 10, 0)
                    holder.text_seen!!.layoutParams = params
                }
            } else {
                holder.text_seen!!.text = "enviado"

                if (chat.message == "enviando una foto" && chat.url != "") {
                    val params = holder.text_seen!!.layoutParams as RelativeLayout.LayoutParams
                    params.setMargins(0, 245, 10, 0)
                    holder.text_seen!!.layoutParams = params
                }
            }
        } else {
            holder.text_seen!!.visibility = View.GONE
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returns 1 for the current user's own messages and 0 for all others, which
        // onCreateViewHolder turns into the right or left layout.
        return if (mChatList[position].sender == firebaseUser.uid) {
            1
        } else {
            0
        }
    }
}
