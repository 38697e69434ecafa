/*
 * Shows a one-to-one chat between the signed-in user and another user about a single product,
 * where the user can send text or photo messages, rate the other user and open chat settings.
 * onCreate reads the other user's uid and the productId from the intent. It then attaches live
 * Firebase Realtime Database listeners for the header name, the sender's own name, the product
 * card, ratings and both block directions. A send writes a message under Chats with a pushed key,
 * creates the ChatList entries for both sides if they are absent, and may trigger a notification.
 * Photos are first copied, rotated and recompressed locally, then uploaded to Firebase Storage.
 */
package com.sylanor.sylanor

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.RatingBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylanor.sylanor.models.Chat
import com.sylanor.sylanor.models.ChatsAdapter
import com.sylanor.sylanor.notifications.APIService
import com.sylanor.sylanor.notifications.Client
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask

import kotlinx.android.synthetic.main.activity_chat.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class ChatActivity : AppCompatActivity() {

    /**
     * The signed-in user, read once in onCreate; later code dereferences it with !!, so every path
     * assumes someone is signed in.
     */
    var firebaseUser: FirebaseUser? = null
    /**
     * uid of the other participant, from the "uid" intent extra; it keys the PublicInfo, rating,
     * block and ChatList paths.
     */
    var userIdVisit: String = ""
    /**
     * Points at the Chats node; onPause uses it to detach seenListener, which seenMessage
     * registers on the same path.
     */
    var reference: DatabaseReference? = null
    /**
     * Set true by the send button and the photo picker; sendMessageToUser and sendImageToUser send
     * a notification only while it is true and reset it to false afterwards.
     */
    var notify = false
    /**
     * Messages of this conversation only, cleared and refilled on every Chats change in
     * retrieveMessages.
     */
    var mChatList: MutableList<Chat>? = null
    /**
     * Registered in onResume and removed in onPause, so messages are marked seen only while this
     * screen is in the foreground.
     */
    var seenListener: ValueEventListener? = null
    /**
     * Owner uid of the product, copied from the Products snapshot.
     */
    var uidSeller: String = ""
    /**
     * Product the conversation is about; the message filter, every new message and both ChatList
     * entries include it, so the same two users can hold separate chats per product.
     */
    var productId: String = ""
    /**
     * The signed-in user's name from Users, passed as the name argument of sendNotification.
     */
    internal var senderName: String = ""
    /**
     * productName and productImage mirror the Products snapshot; chatName holds the other user's
     * PublicInfo name shown in the header.
     */
    internal var productName: String = ""
    internal var productImage: String = ""
    internal var chatName: String = ""

    /**
     * Short localized date of today; dateFromToday assigns it only on API 26 and above.
     */
    internal lateinit var date: String

    //Views
    lateinit var recycler_view_chat: RecyclerView
    /**
     * Replaced by a new adapter around the same mChatList on each data change in retrieveMessages.
     */
    var chatsAdapter: ChatsAdapter? = null

    //Api Service
    var apiService: APIService? = null

    /**
     * First the picked content Uri, then replaced by a file Uri of the local recompressed copy
     * that is uploaded.
     */
    private var image_uri: Uri? = null
    private lateinit var refSender: DatabaseReference
    private lateinit var refProduct: DatabaseReference
    private lateinit var refPublicInfo: DatabaseReference
    /**
     * blockedByMe means the signed-in user lists the other user in BlockedUsers; blockedMe is the
     * reverse. Each block listener shows the input bar only when the other flag is false too.
     */
    private var blockedByMe = false
    private var blockedMe = false
    /**
     * Source of the signed-in uid for the rating key and both block queries.
     */
    internal lateinit var firebaseAuth: FirebaseAuth

    /**
     * The layout must be set before the synthetic views and findViewById are used, and userIdVisit
     * and productId must be read before any database path is built from them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        supportActionBar!!.hide()
        dateFromToday()
        firebaseAuth = FirebaseAuth.getInstance()
        //Get Data from intent
        userIdVisit = intent.getStringExtra("uid").toString().trim()
        firebaseUser = FirebaseAuth.getInstance().currentUser

        productId = intent.getStringExtra("productId").toString().trim()
        recycler_view_chat = findViewById(R.id.recycler_view_chats)
        recycler_view_chat.setHasFixedSize(true)
        // stackFromEnd anchors the list to the bottom so the newest messages are visible when it
        // loads.
        var linearLayoutManager = LinearLayoutManager(applicationContext)
        linearLayoutManager.stackFromEnd = true
        recycler_view_chat.layoutManager = linearLayoutManager

        // Builds the APIService from the client returned for the push-messaging base URL; a null
        // client makes the !! throw during onCreate.
        apiService = Client.Client.getClient("https://fcm.googleapis.com/")!!.create(
            APIService::class.java
        )

        reference = FirebaseDatabase.getInstance().reference.child("Chats")

        refPublicInfo = FirebaseDatabase.getInstance().reference.child("PublicInfo").child(userIdVisit)
        refPublicInfo.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Concatenating with an empty string turns a missing name into the text "null",
                // which is then shown in the header.
                chatName = "" + snapshot.child("name").value
                username_mchat.text = chatName
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        // Starts the live message listener for this pair of users and productId.
        retrieveMessages(firebaseUser!!.uid, userIdVisit)

        refSender = FirebaseDatabase.getInstance().reference
            .child("Users").child(firebaseUser!!.uid)
        refSender.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                senderName = "" + snapshot.child("name").value
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })


        refProduct = FirebaseDatabase.getInstance().reference.child("Products").child(productId)
        refProduct.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // When the product is gone, the chat stays usable but the card shows a fixed
                // title, no city and the placeholder icon.
                if (snapshot.exists()) {
                    var uid = "" + snapshot.child("uid").value
                    var productName = "" + snapshot.child("productName").value
                    var productImage = "" + snapshot.child("productImage").value
                    var productCity = "" + snapshot.child("productCity").value

                    // The seller uid and product fields are kept on the activity so later code
                    // sees the latest snapshot.
                    uidSeller = uid
                    this@ChatActivity.productName = productName
                    this@ChatActivity.productImage = productImage
                    productcity_mchat.text = productCity
                    productname_mchat.text = productName

                    // Glide shows the placeholder on load errors or null input; the catch uses the
                    // same icon if starting the load throws.
                    try {
                        Glide
                            .with(this@ChatActivity)
                            .load(productImage)
                            .fitCenter()
                            .centerCrop()
                            .placeholder(R.drawable.ic_image)
                            .error(R.drawable.ic_image)
                            .fallback(R.drawable.ic_image)
                            .into(product_image_mchat)
                    } catch (e: Exception) {
                        product_image_mchat.setImageResource(R.drawable.ic_image)
                    }
                } else {
                    productname_mchat.text = "Artículo Eliminado"
                    productcity_mchat.text = ""
                    product_image_mchat.setImageResource(R.drawable.ic_image)
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })

        // ClientsRatingListener gets this activity and is called on every change to the ratings
        // other users left for userIdVisit.
        val refUserRate: DatabaseReference = FirebaseDatabase.getInstance().getReference("UsersRating")
        refUserRate.child(userIdVisit).child("Clients")
            .addValueEventListener(ClientsRatingListener(this@ChatActivity))

        // Every change writes a rating, whatever fromUser is; the bar is then made read-only, so
        // the user rates at most once per visit to this screen.
        ratingBarChat.setOnRatingBarChangeListener(object: RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(bar: RatingBar?, rating: Float, fromUser: Boolean) {
                val hashMap: HashMap<String, Any> = HashMap()
                hashMap["sender"] = firebaseUser!!.uid
                hashMap["receiver"] = userIdVisit
                hashMap["rating"] = rating

                // The child key is the rater's uid, so rating again replaces that rater's earlier
                // value instead of adding another.
                val reference = FirebaseDatabase.getInstance().getReference("UsersRating").child(userIdVisit).child("Clients").child(firebaseAuth.uid!!)

                reference.setValue(hashMap)

                // Recomputes and stores the average from all ratings under Clients.
                submitRating()

                ratingBarChat.setIsIndicator(true)
            }

        })

        // Both block listeners stay attached for the activity's life and together decide whether
        // the message input bar is visible.
        checkIsBlocked()
        imBlockedOrNot()

        send_message_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // notify is set before the check, but only a call to sendMessageToUser reads and
                // resets it.
                notify = true
                var message = text_message.text.toString()
                // Only an exactly empty field is rejected; the field is cleared in both branches.
                if (message == ""){
                    Toast.makeText(this@ChatActivity, "Escribe primero el mensaje...",
                        Toast.LENGTH_LONG).show()
                } else{
                    sendMessageToUser(firebaseUser!!.uid, userIdVisit, message)
                }
                text_message.setText("")
            }
        })

        attact_image_file.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
               // Either opens the picker at once or goes through the permission request first.
               checkearPermisos()
            }
        })

        chatSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?){
                // Passes the same productId and other user's uid so the settings screen addresses
                // this conversation.
                var intent = Intent(this@ChatActivity, ChatSettingsActivity::class.java)
                intent.putExtra("productId",productId)
                intent.putExtra("uid", userIdVisit)
                startActivity(intent)
            }
        })
    }

    /**
     * Goes straight to the picker when WRITE_EXTERNAL_STORAGE is already granted; otherwise asks
     * for it.
     */
    private fun checkearPermisos() {
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            pedirPermisos()
        } else {
            choosePhotoFromGallary()
        }
    }



    private fun pedirPermisos() {
        // If a rationale is due for READ_EXTERNAL_STORAGE, only a toast is shown and no dialog
        // appears; otherwise WRITE_EXTERNAL_STORAGE is requested with PERMISSION_CODE, answered in
        // onRequestPermissionsResult.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)){
            Toast.makeText(this,"Permisos rechazados", Toast.LENGTH_LONG).show()
        } else{
            ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == PERMISSION_CODE){
            // An empty grant array means the request was interrupted, and it is handled like a
            // denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permisos rechazados por primera vez",Toast.LENGTH_LONG).show()
            } else {
                choosePhotoFromGallary()
            }
        }
    }

    fun choosePhotoFromGallary() {
        // Sets notify so the photo send path will notify the receiver; the chooser result returns
        // to onActivityResult with IMAGE_PICK_GALLERY_CODE.
        notify = true
        val i = Intent()
        i.action = Intent.ACTION_GET_CONTENT
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "Selecciona una imagen"), IMAGE_PICK_GALLERY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries a content Uri goes on; a cancelled pick does
        // nothing.
        if (requestCode == IMAGE_PICK_GALLERY_CODE && resultCode == RESULT_OK && data != null && data.data != null) {
            val progressBar = ProgressDialog(this)
            progressBar.setMessage("Enviando foto...")
            progressBar.show()
            val uri: Uri = data.data!!
            this.image_uri = uri
            try {
                // Copies the picked content into an app-specific temp file so it can be read by
                // path for EXIF and rewritten.
                val file = uriToFile(this, uri, "sylanor_image_from_gallery")
                file?.let {
                    // File saved successfully
                    val filePath = it.absolutePath
                    // compressImage writes over the same file, so the upload sends the rotated,
                    // recompressed JPEG aimed at 0.5 MB.
                    compressImage(filePath, 0.5)
                    image_uri = Uri.fromFile(file)
                    Log.d("TAG", "File Saved::--->" + image_uri!!)
                    // The dialog is handed on so the upload callbacks can dismiss it on success or
                    // failure.
                    sendImageToUser(progressBar, image_uri!!)
                } ?: run {
                    // Reached when the resolver gave no stream; the dialog is closed here because
                    // no upload will close it.
                    progressBar.dismiss()
                    Toast.makeText(this, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                progressBar.dismiss()
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Function to create a new file in the app's external files directory
    private fun createImageFile(fileName: String = "temp_image"): File {
        // createTempFile adds a random part between the prefix and ".jpg", so repeated picks get
        // distinct files; a null directory falls back to the system temp directory.
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(fileName, ".jpg", storageDir)
    }

    // Function to convert Uri to File
    private fun uriToFile(context: Context, uri: Uri, fileName: String): File? {
        // Returns null when the resolver gives no stream; otherwise copies every byte into a new
        // temp file and returns it.
        val inputStream = context.contentResolver.openInputStream(uri)
        inputStream?.let {
            val file = createImageFile(fileName)
            val fileOutputStream = FileOutputStream(file)
            it.copyTo(fileOutputStream)
            it.close()
            fileOutputStream.close()
            return file
        }
        return null
    }

    // Function to rotate the image upright and recompress it toward a target size
    private fun compressImage(filePath: String, targetMB: Double = 1.0) {
        // The whole image is decoded into memory; the EXIF orientation is read from the same file
        // before it gets overwritten.
        val bitmap = BitmapFactory.decodeFile(filePath)

        // Loading the exif data to load the orientation
        val ei = ExifInterface(filePath)
        // A missing orientation tag counts as normal, which maps to 0 degrees.
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL)

        // Rotate the image to the right orientation
        val rotatedBitmap = rotateImage(bitmap, exifOrientationToDegrees(orientation).toFloat())

        try {
            // Size is taken in whole KB and then MB. Example: 3,145,728 bytes gives 3072 KB, i.e.
            // 3.0 MB; with a target of 0.5 the quality is (0.5 / 3.0) * 100 = 16. Files at or
            // under the target are written at quality 100.
            val inFileSize : Double = (File(filePath).length() / 1024).toDouble()
            val outFileSize : Double = inFileSize / 1024

            val outQuality: Int
            if (outFileSize > targetMB){
                outQuality = ((targetMB / outFileSize) * 100).toInt()
            } else{
                outQuality = 100
            }
            // Opening the output stream empties the source file, so the re-encoded bitmap replaces
            // it in place.
            val outStream = FileOutputStream(filePath)

            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, outQuality, outStream)
            outStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a new bitmap drawn through the rotation matrix with filtering; for 90 or 270 degrees
     * the width and height come out swapped.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun dateFromToday() {
        val today: LocalDateTime = LocalDateTime.now()
        // date is assigned only inside this check, so below API 26 it remains unassigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            date = today.format(
                DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.SHORT)
            )
        }
    }

    private fun exifOrientationToDegrees(exifOrientation: Int): Int {
        // Only pure rotations are mapped; flip and transpose values fall to 0 and stay as they
        // are.
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    private fun sendImageToUser( progressBar: ProgressDialog, uriFile: Uri) {
        // One pushed key serves both as the Storage file name and as the Chats child key, so a
        // photo message and its image share an id.
        val storageReference = FirebaseStorage.getInstance().reference.child("Chat Images")
        val ref = FirebaseDatabase.getInstance().reference
        val messageId = ref.push().key
        val filePath = storageReference.child("$messageId.jpg")

        // Upload and download-URL fetch are chained; a failed upload rethrows inside the
        // continuation, which fails the chained task and leads to the else branch below.
        filePath.putFile(uriFile).continueWithTask(Continuation <UploadTask.TaskSnapshot, Task<Uri>>{ task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    progressBar.dismiss()
                    throw it
                }
            }
            return@Continuation filePath.downloadUrl
        }).addOnCompleteListener(OnCompleteListener<Uri> { task ->
            if (task.isSuccessful) {
                val downloadUrl = task.result
                val url = downloadUrl.toString()

                val messageHashMap = HashMap<String, Any?>()
                messageHashMap["sender"] = firebaseUser!!.uid
                // The text body is a fixed caption; the image itself is reached through url.
                messageHashMap["message"] = "enviando una foto"
                messageHashMap["receiver"] = userIdVisit
                messageHashMap["isseen"] = false
                messageHashMap["url"] = url
                messageHashMap["messageId"] = messageId
                messageHashMap["productId"] = productId

                ref.child("Chats").child(messageId!!).setValue(messageHashMap).addOnCompleteListener(
                    object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if(task.isSuccessful){
                            progressBar.dismiss()

                            //Implementar el ID del sender y receiver para agregar al chatsList
                            var reference = FirebaseDatabase.getInstance().reference
                                .child("ChatList")
                            // Each side gets a ChatList entry under owner, partner and product.
                            // One read writes id and productId only when nothing is there, so
                            // later messages leave existing entries alone.
                            var chatListReceiverRef = reference
                                .child(userIdVisit)
                                .child(firebaseUser!!.uid)
                                .child(productId)
                            chatListReceiverRef.addListenerForSingleValueEvent(object :
                                ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    if (!dataSnapshot.exists()) {
                                        // The receiver's entry points back at the sender.
                                        chatListReceiverRef.child("id").setValue(firebaseUser!!.uid)
                                        chatListReceiverRef.child("productId").setValue(productId)
                                    }
                                }

                                override fun onCancelled(databaseError: DatabaseError) {}
                            })

                            var chatListSenderRef = reference
                                .child(firebaseUser!!.uid)
                                .child(userIdVisit)
                                .child(productId)
                            chatListSenderRef.addListenerForSingleValueEvent(object :
                                ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    if (!dataSnapshot.exists()) {
                                        // The sender's entry points at the other user.
                                        chatListSenderRef.child("id").setValue(userIdVisit)
                                        chatListSenderRef.child("productId").setValue(productId)
                                    }
                                }

                                override fun onCancelled(databaseError: DatabaseError) {}
                            })
                        } else {
                            progressBar.dismiss()
                            Toast.makeText(this@ChatActivity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                        }
                    }
                })
            } else {
                progressBar.dismiss()
                Toast.makeText(this@ChatActivity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
            }
        })

        // Runs as soon as the upload has been started, without waiting for its callbacks; notify
        // is then reset so another send needs a new trigger.
        if (notify) {
            sendNotification(userIdVisit, senderName, "enviando una foto")
        }
        notify = false
    }

    /**
     * Builds a text message with the same fields as a photo message but an empty url, keyed by a
     * fresh pushed id.
     */
    private fun sendMessageToUser(senderId: String, receiverId: String, message: String) {

        val reference = FirebaseDatabase.getInstance().reference
        val messageKey = reference.push().key

        val messageHashMap = HashMap<String, Any?>()
        messageHashMap["sender"] = senderId
        messageHashMap["message"] = message
        messageHashMap["receiver"] = receiverId
        messageHashMap["isseen"] = false
        messageHashMap["url"] = ""
        messageHashMap["messageId"] = messageKey
        messageHashMap["productId"] = productId

        // SendMessageListener is given this activity, both ids and the text. The second listener
        // creates the ChatList entries, only when the write succeeded.
        reference.child("Chats").child(messageKey!!).setValue(messageHashMap).addOnCompleteListener(SendMessageListener(this, senderId, receiverId, message)).addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                if(task.isSuccessful){
                    //Implementar el ID del sender y receiver para agregar al chatsList
                    var reference = FirebaseDatabase.getInstance().reference
                        .child("ChatList")
                    // Created once per receiver, sender and product, pointing back at the sender.
                    var chatListReceiverRef = reference
                        .child(receiverId)
                        .child(senderId)
                        .child(productId)
                    chatListReceiverRef.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (!dataSnapshot.exists()) {
                                chatListReceiverRef.child("id").setValue(senderId)
                                chatListReceiverRef.child("productId").setValue(productId)
                            }
                        }
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })

                    // The sender's own entry, pointing at the receiver for the same product.
                    var chatListSenderRef = reference
                        .child(senderId)
                        .child(receiverId)
                        .child(productId)
                    chatListSenderRef.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (!dataSnapshot.exists()) {
                                chatListSenderRef.child("id").setValue(receiverId)
                                chatListSenderRef.child("productId").setValue(productId)
                            }
                        }
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }
            }
        })

        // Runs right after the write is started, not after it completes, and only when notify was
        // set by the send button.
        if (notify) {
            sendNotification(receiverId, senderName, message)
        }
        notify = false
    }

    private fun sendNotification(receiverId: String, userName: Any?, message: String?) {
        val ref = FirebaseDatabase.getInstance().reference.child("Tokens")
        // A single read of the Tokens entry whose key is the receiver's uid;
        // ChatNotificationListener gets this activity, the name and the text.
        val query: Query = ref.orderByKey().equalTo(receiverId)

        query.addListenerForSingleValueEvent(ChatNotificationListener(this@ChatActivity, userName, message))

    }

    /**
     * Keeps messages in either direction between the two users for this product. Because && binds
     * tighter than ||, each direction carries its own product check. Example: with senderId A,
     * receiverId B and product P, B to A about P and A to B about P are kept, but A to B about
     * another product is skipped.
     */
    private fun retrieveMessages(senderId: String, receiverId: String) {
        mChatList = ArrayList()
        val reference = FirebaseDatabase.getInstance().reference.child("Chats")
        reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Cleared first so each change rebuilds the list instead of appending duplicates.
                mChatList!!.clear()
                for (snapshot in dataSnapshot.children) {
                    val chat = snapshot.getValue(Chat::class.java)!!
                    if (chat.receiver.equals(senderId) && chat.sender.equals(receiverId)
                        && chat.productId.equals(productId)
                        || chat.receiver.equals(receiverId) && chat.sender.equals(senderId)
                        && chat.productId.equals(productId)
                    ) {
                        mChatList!!.add(chat)
                    }

                    // Set inside the loop, so after the last child the list holds every match;
                    // when Chats has no children the adapter is not replaced.
                    chatsAdapter = ChatsAdapter(this@ChatActivity, mChatList!!)
                    recycler_view_chat.adapter = chatsAdapter
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
    }

    private fun seenMessage(userId: String) {
        val reference = FirebaseDatabase.getInstance().reference.child("Chats")
        // Each Chats change marks as seen every message the other user sent to the signed-in user,
        // across all products; updateChildren touches only isseen.
        seenListener = reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children) {
                    val chat = snapshot.getValue(Chat::class.java)!!
                    if (chat.receiver.equals(firebaseUser!!.uid) && chat.sender.equals(userId)) {
                        val hashMap = HashMap<String, Any>()
                        hashMap["isseen"] = true
                        snapshot.ref.updateChildren(hashMap)
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause: each resume registers a fresh seen listener.
        seenMessage(userIdVisit)
    }

    override fun onPause() {
        super.onPause()
        // Detaches from the Chats reference set in onCreate, the same path seenMessage listens on.
        reference!!.removeEventListener(seenListener!!)
    }

    /**
     * Reads all ratings once and stores their mean as an integer. Example: ratings 5, 4 and 4 give
     * 13 / 3 = 4.33, stored as 4. With no ratings the stored value is 0.
     */
    fun submitRating() {
        try {
            val db = FirebaseDatabase.getInstance().reference
            val ratingsReference: DatabaseReference = db.child("UsersRating").child(userIdVisit).child("Clients")
            ratingsReference.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    var totalStars = 0f
                    var count = 0
                    var average = 0
                    for (snapshot in dataSnapshot.children) {
                        val ratingItem = snapshot.child("rating")
                        // Parsed from the value's text form, so a stored 4 and 4.0 both become
                        // 4.0f.
                        totalStars += ratingItem.value.toString().toFloat()
                        count++
                        average = (totalStars / count).toInt()
                    }

                    //update average into the visited user's rating
                    val reference = db.child("UsersRating").child(userIdVisit).child("AverageRating")
                    // The average is stored under AverageRating/current of the rated user.
                    reference.child("current").setValue(average)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            })
        } catch (e: Exception) {
            // Covers only exceptions thrown while the read is being set up, not failures inside
            // the callback.
            Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Live query on the signed-in user's BlockedUsers for an entry whose uid is the other user;
     * unblocking fires it again and can show the bar.
     */
    private fun checkIsBlocked() {
        val ref: DatabaseReference = FirebaseDatabase.getInstance().getReference("Users")
        ref.child(firebaseAuth.uid!!).child("BlockedUsers").orderByChild("uid").equalTo(userIdVisit)
            .addValueEventListener(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    blockedByMe = dataSnapshot.exists()
                    // Any match hides the input bar.
                    for(ds in dataSnapshot.children) {
                        relative_layout_bottom_chat.visibility = View.GONE
                    }
                    if (dataSnapshot.exists()){
                    } else if (!blockedMe) {
                        relative_layout_bottom_chat.visibility = View.VISIBLE
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
    }


    /**
     * Mirror of checkIsBlocked: looks in the other user's BlockedUsers for the signed-in uid.
     */
    private fun imBlockedOrNot() {
        val ref: DatabaseReference = FirebaseDatabase.getInstance().getReference("Users")

        ref.child(userIdVisit).child("BlockedUsers").orderByChild("uid").equalTo(firebaseAuth.uid!!)
            .addValueEventListener(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    blockedMe = dataSnapshot.exists()
                    if (dataSnapshot.exists()){
                        relative_layout_bottom_chat.visibility = View.GONE
                        // Hides the bar and repeats this toast each time the data changes while
                        // the block exists.
                        Toast.makeText(this@ChatActivity, "Este usuario te ha bloqueado, no podrás enviarle mensajes", Toast.LENGTH_LONG).show()
                    } else if (!blockedByMe) {
                        // Shown again only when neither side blocks the other.
                        relative_layout_bottom_chat.visibility = View.VISIBLE
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
    }

    /**
     * The request codes link requestPermissions and startActivityForResult to their result
     * callbacks; TAG labels the rating read failure log.
     */
    companion object {
        private const val TAG = "ChatActivity"

        private const val PERMISSION_CODE = 100
        private const val IMAGE_PICK_GALLERY_CODE = 400
    }

}
