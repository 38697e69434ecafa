// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database SDK);
// not the real library. Called on the main thread with the data at a location / query.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
