/*
 * Shows the signed-in user's chat list from the Realtime Database node Users/<uid>/Chat and saves
 * this device's messaging token under Tokens/<uid>. onCreateView builds the adapter over a mutable
 * list that the fragment owns, then attaches a value listener that refills that list and switches
 * between the RecyclerView and an empty-state text. The same reference and listener are kept in
 * fields so that onDestroyView can detach them. The options menu reuses main_menu with four of its
 * items hidden.
 */
package com.sylanor.sylanor.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.R
import com.sylanor.sylanor.adapters.ChatRecyclerViewAdapter
import com.sylanor.sylanor.models.ChatModel
import com.sylanor.sylanor.notifications.Token
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging

class ChatFragment : Fragment(){

    private lateinit var adapter: ChatRecyclerViewAdapter
    /**
     * Shared with the adapter: the listener changes this list in place and then notifies the
     * adapter, so it must not be replaced after the adapter is built.
     */
    private lateinit var list: MutableList<ChatModel>
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTextView: TextView
    private lateinit var referance: DatabaseReference
    private lateinit var database : FirebaseDatabase
    private lateinit var firebaseAuth: FirebaseAuth
    var fragmentView : View? = null
    private lateinit var myRef: DatabaseReference
    private var chatListener: ValueEventListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activityInflater = LayoutInflater.from(activity)
        fragmentView = activityInflater.inflate(R.layout.fragment_chat, container, false)
        requireActivity().title = "Chats"
        firebaseAuth = FirebaseAuth.getInstance()
        database =  FirebaseDatabase.getInstance()
        referance = database.getReference("Users")
        list = mutableListOf()
        adapter = ChatRecyclerViewAdapter(requireContext(), list)
        mRecyclerView = fragmentView?.findViewById<RecyclerView>(R.id.recycler_view_chat)!!
        mTextView = fragmentView?.findViewById<TextView>(R.id.nullChats)!!
        mRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = linearLayoutManager
        // The uid is dereferenced with !!, so a user must be signed in before this view is
        // created.
        myRef = referance.child(firebaseAuth.uid!!).child("Chat")
        // The listener fires once with the current data and again on every later change under this
        // node, for as long as it stays attached.
        chatListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    // Each snapshot carries the whole Chat node, so the list is cleared before it
                    // is refilled; without this, every update would append duplicate entries.
                    list.clear()
                    mTextView.visibility = View.GONE
                    mRecyclerView.visibility = View.VISIBLE
                    for (values : DataSnapshot in snapshot.children){
                        // Every child must map to ChatModel; a child that yields null throws here.
                        var model = values.getValue(ChatModel::class.java)!!
                        list.add(model)
                    }
                    adapter.notifyDataSetChanged()
                    // The adapter is attached only once a snapshot contains data, so an empty node
                    // never sets it.
                    mRecyclerView.adapter = adapter
                } else {
                    // A missing or empty Chat node shows the nullChats text in place of the list.
                    mTextView.visibility = View.VISIBLE
                    mRecyclerView.visibility = View.GONE
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("ChatFragment", "Failed to read value.", error.toException())
            }
        })

        //Stores the current messaging token of this device
        val firebase = FirebaseMessaging.getInstance()
        // A failed token request is not handled and writes nothing.
        firebase.token.addOnCompleteListener(object : OnCompleteListener<String> {
            override fun onComplete(task: Task<String>) {
                if(task.isSuccessful){
                    updateToken(task.result.toString())
                }
            }
        })

        return fragmentView

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the same listener from the same reference it was added to. This relies on
        // onCreateView having assigned both fields.
        myRef.removeEventListener(chatListener!!)
    }

    private fun updateToken(token: String){
        var tokensRef = FirebaseDatabase.getInstance().reference.child("Tokens")
        // setValue replaces whatever token was stored for this user before, so each user keeps
        // only the most recent device's token.
        tokensRef.child(firebaseAuth.uid!!).setValue(Token(token))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_menu, menu)
        // Hides the search, settings, favs and group entries, so this screen shows only the menu's
        // other items.
        var item: MenuItem = menu.findItem(R.id.search)
        item.isVisible = false
        item = menu.findItem(R.id.settings)
        item.isVisible = false
        item = menu.findItem(R.id.favs)
        item.isVisible = false
        item = menu.findItem(R.id.group)
        item.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

}
