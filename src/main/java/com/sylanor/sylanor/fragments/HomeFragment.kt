/*
 * Builds the home screen inside HomeActivity: a horizontal icon list, social profile links, a
 * share button, a rating link and an action-bar search box. At view creation it starts a Play
 * in-app review request and attaches a live listener to the signed-in user's node under "Users",
 * which copies uid, name and location into fields. Those fields are what saveDataShare writes
 * under "ShareWithFriends" when the user shares the app, so they hold empty strings until the
 * listener first delivers data. Submitting a search stores the query in UserPrefsApplication.prefs
 * and replaces this fragment with SearchFragment. onDestroyView detaches the user listener
 * attached in onCreateView.
 */
package com.sylanor.sylanor.fragments

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylanor.sylanor.AddActivity
import com.sylanor.sylanor.HomeActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.SettingsActivity
import com.sylanor.sylanor.UserPrefsApplication
import com.sylanor.sylanor.adapters.IconosAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.HashMap

class HomeFragment : Fragment() {

    /**
     * Inflated layout for this fragment; set in onCreateView and read through !! for every view
     * lookup there.
     */
    var fragmentView: View? = null
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var database: FirebaseDatabase
    private lateinit var referance: DatabaseReference
    private lateinit var shareWithFriend: DatabaseReference
    private lateinit var userRef: DatabaseReference
    /**
     * Kept so onDestroyView can remove the same listener instance that loadUserDetails attached.
     */
    private lateinit var userListener: ValueEventListener
    /**
     * Stays null until the review request started by activateReviewInfo completes successfully;
     * startReviewFlow refuses to run while it is null.
     */
    private var reviewInfo: ReviewInfo? = null
    private lateinit var bottomNav: BottomNavigationView
    /**
     * Assigned only when a search is submitted; reading it earlier would throw because it is
     * lateinit.
     */
    private lateinit var searchName : String
    /**
     * city, name and uid start empty and are overwritten on every change to the user's database
     * node.
     */
    private var city: String = ""
    private var name: String = ""
    private var uid: String = ""

    private lateinit var adapter: RecyclerView.Adapter<IconosAdapter.ViewHolder>
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        fragmentView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_home, container, false)
        requireActivity().title = ""
        (requireActivity() as AppCompatActivity).supportActionBar!!.elevation = 0f
        activateReviewInfo()
        // The cast requires the host to be HomeActivity; the bottom navigation lives in the
        // activity, not in this layout.
        bottomNav = (requireActivity() as HomeActivity).findViewById(R.id.bottom_navigation)
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView = fragmentView?.findViewById<RecyclerView>(R.id.recycler_view_buttons)!!
        mRecyclerView.layoutManager = layoutManager
        adapter = IconosAdapter()
        mRecyclerView.adapter = adapter

        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        referance = database.getReference("Users")
        shareWithFriend = database.getReference("ShareWithFriends")

        val startButton: Button = fragmentView?.findViewById<Button>(R.id.startButton)!!
        val facebookIcon: ImageView = fragmentView?.findViewById<ImageView>(R.id.facebookIcon)!!
        val instagramIcon: ImageView = fragmentView?.findViewById<ImageView>(R.id.instagramIcon)!!
        val twitterIcon: ImageView = fragmentView?.findViewById<ImageView>(R.id.twitterIcon)!!
        val reviewButton: TextView = fragmentView?.findViewById<TextView>(R.id.aCalificar)!!
        val shareIcon: ImageView = fragmentView?.findViewById<ImageView>(R.id.shareWithFriends)!!

        // Must run after referance and firebaseAuth are assigned, because loadUserDetails reads
        // both.
        loadUserDetails()

        shareIcon.setOnClickListener {
            try{
                val intent = Intent()
                val link = "https://play.google.com/store/apps/details?id=com.sylanor.sylanor"
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "Tienes que probarla")
                intent.putExtra(Intent.EXTRA_TEXT, "Haz visto la nueva App para mamás $link")
                context?.startActivity(Intent.createChooser(intent, "Compartir via"))
                // The share is recorded as soon as the chooser is launched, whether or not a
                // target is then picked.
                saveDataShare()
            }catch (e:Exception){
                Toast.makeText(context, "Error al compartir", Toast.LENGTH_SHORT).show()
            }
        }
        startButton.setOnClickListener{
            val intent = Intent(activity, AddActivity::class.java)
            // Start the next activity
            activity?.startActivity(intent)
        }

        facebookIcon.setOnClickListener{
            val uriUrl: Uri = Uri.parse("https://www.facebook.com/example.profile/")
            val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
            val uriPage: Uri = Uri.parse("https://www.facebook.com/example.profile/")
            val webPage = Intent(Intent.ACTION_VIEW, uriPage)
            // An explicit component sends the link straight to the social app; if that app is not
            // installed, startActivity throws ActivityNotFoundException.
            launchBrowser.setComponent(
                ComponentName(
                    "com.facebook.android",
                    "com.facebook.android.activity.UrlHandlerActivity"
                )
            )
            try {
                startActivity(launchBrowser)
            } catch (e: ActivityNotFoundException) {
                // The fallback intent has no component, so the system resolves it to any app that
                // can view the URL, such as a browser.
                startActivity(webPage)
            }
        }

        instagramIcon.setOnClickListener{
            val uriUrl: Uri = Uri.parse("https://www.instagram.com/example.profile/")
            val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
            val uriPage: Uri = Uri.parse("https://www.instagram.com/example.profile/")
            val webPage = Intent(Intent.ACTION_VIEW, uriPage)
            // Same app-first, then-browser pattern as the previous icon.
            launchBrowser.setComponent(
                ComponentName(
                    "com.instagram.android",
                    "com.instagram.android.activity.UrlHandlerActivity"
                )
            )
            try {
                startActivity(launchBrowser)
            } catch (e: ActivityNotFoundException) {
                startActivity(webPage)
            }
        }

        twitterIcon.setOnClickListener{
            val uriUrl: Uri = Uri.parse("https://twitter.com/ExampleProfile/")
            val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
            val uriPage: Uri = Uri.parse("https://twitter.com/ExampleProfile/")
            val webPage = Intent(Intent.ACTION_VIEW, uriPage)
            // Same app-first, then-browser pattern as the previous icons.
            launchBrowser.setComponent(
                ComponentName(
                    "com.twitter.android",
                    "com.twitter.android.activity.UrlHandlerActivity"
                )
            )
            try {
                startActivity(launchBrowser)
            } catch (e: ActivityNotFoundException) {
                startActivity(webPage)
            }
        }

        reviewButton.setOnClickListener {
            startReviewFlow()
        }
        return fragmentView
    }


    /**
     * Requests review info asynchronously at view creation, so it is usually ready before the user
     * taps the rating link; a failed request leaves reviewInfo null and shows an error toast.
     */
    private fun activateReviewInfo(){
        val manager = ReviewManagerFactory.create(requireContext())
        val request = manager.requestReviewFlow()

        request.addOnCompleteListener {
            if (it.isSuccessful){
                reviewInfo = it.result
            }else{
                Toast.makeText(requireContext(), "Error al calificar la App", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Shows the in-app review dialog using the cached reviewInfo; a tap before the request has
     * completed, or after it failed, only shows the error toast.
     */
    private fun startReviewFlow() {
        val manager = ReviewManagerFactory.create(requireContext())
        val info = reviewInfo
        if (info == null) {
            Toast.makeText(requireContext(), "Error al calificar la App", Toast.LENGTH_LONG).show()
            return
        }
        // launchReviewFlow needs an Activity, so this also relies on the host being HomeActivity.
        val flow = manager.launchReviewFlow(activity as HomeActivity, info)
        flow.addOnCompleteListener {
            if (it.isSuccessful) {
                Toast.makeText(requireContext(), "Operación Exitosa", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Requires a signed-in user, because the !! on firebaseAuth.uid throws when nobody is logged
     * in. The listener stays attached and fires again on every change to the node.
     */
    private fun loadUserDetails(){
        userRef = referance.child(firebaseAuth.uid!!)
        userListener = userRef.addValueEventListener(object: ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // A string template turns a missing child's null value into the text "null", so
                // absent fields become "null" rather than empty.
                uid = "${dataSnapshot.child("uid").value}"
                name = "${dataSnapshot.child("name").value}"
                city = "${dataSnapshot.child("location").value}"
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("TAG", "Failed to read value.", databaseError.toException())
            }
        })
    }


    /**
     * Writes the cached user details under the current uid. If loadUserDetails has not delivered
     * data yet, all three values are empty strings.
     */
    private fun saveDataShare(){

        val hashMap: HashMap<String, String> = HashMap()
        hashMap["uid"] = "$uid"
        hashMap["name"] = "$name"
        hashMap["location"] = "$city"

        // setValue replaces the whole node for this uid, so repeated shares overwrite one entry
        // instead of adding new ones.
        shareWithFriend.child(firebaseAuth.uid!!).setValue(hashMap)
            .addOnCompleteListener {
            Log.d("ShareWithFriends", "onSuccess: shared")
        }.addOnFailureListener{
            Log.d("ShareWithFriends", "onFailure: did not share app")
        }
    }


    override fun onDestroyView() {
        // userRef is lateinit and is assigned in onCreateView, so this relies on onCreateView
        // having run first.
        userRef.removeEventListener(userListener)
        super.onDestroyView()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this flag the fragment never receives onCreateOptionsMenu, so the search box
        // would not be wired up.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu resource file.
        inflater.inflate(R.menu.main_menu, menu)

        val favsItem: MenuItem = menu.findItem(R.id.favs)
        // The shared main_menu carries items this screen hides; favs and group are made invisible
        // here.
        favsItem.isVisible = false

        val groupItem : MenuItem = menu.findItem(R.id.group)
        groupItem.isVisible = false

        val search: MenuItem? = menu.findItem(R.id.search)
        // Casting through a nullable item fails if the menu has no search item or its action view
        // is not a SearchView.
        val searchView = search?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // The stored product is wiped first, so only the newest query is kept. Example:
                // submitting "  milk " saves "milk", since trim removes the surrounding spaces.
                UserPrefsApplication.prefs.wipeProduct()
                searchName = query.toString().trim()
                UserPrefsApplication.prefs.saveProduct(searchName)
                // Move to fragment of search
                val nextScreen = SearchFragment()
                // Marks the search tab as checked so the bottom navigation matches the fragment
                // being shown.
                bottomNav.menu.findItem(R.id.ic_search).isChecked = true
                val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
                val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.fl_wrapper, nextScreen)
                // Adding to the back stack lets the back button return from SearchFragment to this
                // screen.
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
                return false
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection.
        when (item.itemId) {
            // Consumed here because the search item's action view handles input itself.
            R.id.search ->
                return true

            // After starting SettingsActivity, control still reaches the super call below, which
            // decides the returned value.
            R.id.settings ->{
                val intent = Intent(activity, SettingsActivity::class.java)
                // Start the next activity
                activity?.startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
