/*
 * Shows one messenger channel as a scrolling chat and lets the user send text, photos, videos and
 * voice recordings into it. The view model comes from MessengerCoordinator and is bound in
 * onCreateView; onActivityCreated then builds the ChatKit adapter, wires the view model's
 * callbacks to it and loads the history, after which the view model is started and later stopped
 * in onDestroy. Media from the camera, the library or the recorder is read fully into memory,
 * wrapped as a multipart part plus a text part naming the media kind, and handed to the view model
 * only when a network is present. Each attachment choice first passes a runtime permission check
 * through EasyPermissions, whose grant callback resumes the chosen action.
 */
package taldarel.application.messages.chat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.taldarel.ptd.R
import com.taldarel.ptd.databinding.FragmentMessengerChatBinding
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import taldarel.coordinators.MessengerCoordinator
import taldarel.model.ChatContentChecker
import taldarel.model.ChatImageLoader
import taldarel.model.Message
import taldarel.model.User
import taldarel.model.UserType
import taldarel.shared.helpers.ImageUtils
import taldarel.shared.ui.ErrorDialog
import taldarel.shared.ui.ErrorType
import taldarel.store.UserPreferences
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Fragment that hosts the chat screen and receives EasyPermissions grant and denial callbacks for
 * its attachment actions.
 */
class MessengerChatFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    /**
     * True only when there is an active network whose capabilities include Wi-Fi, cellular or
     * Ethernet transport. A missing active network or missing capabilities returns false, and so
     * does a network that has none of those three transports. Both sending paths use this to
     * decide between posting and showing the offline dialog.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * Factory that returns a new fragment with an empty arguments bundle; the screen reads nothing
     * from it and gets its channel from the view model.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            MessengerChatFragment().apply {
                arguments = Bundle()
            }
    }

    /**
     * Request code passed to startActivityForResult by showMediaLibrary and matched in
     * onActivityResult.
     */
    private val SELECT_FILE = 100
    /**
     * Request code matched in onActivityResult; it is not passed to any launch call here.
     */
    private val REQUEST_PHOTO = 101
    /**
     * Request code matched in onActivityResult; it is not passed to any launch call here.
     */
    private val REQUEST_VIDEO = 102

    /**
     * Content Uri the camera is told to write into. showPhotoCamera sets it before launching, and
     * the takePicture callback reopens it, so it must be set before each launch.
     */
    private var imgFilePath: Uri? = null


    private lateinit var binding: FragmentMessengerChatBinding
    private lateinit var adapter: MessagesListAdapter<Message>
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var chatList: MessagesList

    private lateinit var viewModel: MessengerChatViewModel
    private lateinit var prefs: UserPreferences
    /**
     * Recorder dialog that is currently or was last shown. It is kept so that sendVoiceMessage and
     * onPause can dismiss it.
     */
    private var voiceMessageDialog: MessengerAudioRecordFragment? = null

    /**
     * Registered as a property initializer because activity result launchers have to be registered
     * before the fragment reaches the started state. On success it reads the image at imgFilePath.
     * It prefers the bytes returned by ImageUtils.fixOrientation and uses the stream's raw bytes
     * only if that returns null, then posts the result as a photo. On failure, or on a
     * FileNotFoundException, nothing is sent.
     */
    val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
                    // The descriptor and the stream are both opened on the same Uri.
                    // fixOrientation receives the descriptor together with the stream, and the use
                    // blocks close both.
                    val imageToSave: MultipartBody.Part? = try {
                        val parcelFileDescriptor = imgFilePath?.let { requireContext().contentResolver.openFileDescriptor(it, "r", null)!! }
                        parcelFileDescriptor?.use { pfd -> pfd.fileDescriptor?.let { fileDescriptor ->
                            val inputStream = imgFilePath?.let { requireContext().contentResolver.openInputStream(it) }
                            inputStream?.use {
                                val byteArrayOutputStream = ImageUtils.fixOrientation(fileDescriptor, it)
                                val orientedBody = byteArrayOutputStream?.toByteArray()?.toRequestBody("image/jpeg".toMediaType())
                                val rawBody = it.readBytes().toRequestBody("image/jpeg".toMediaType())
                                MultipartBody.Part.createFormData("send_message_file_upload",
                                    "chat-image.jpg",
                                    orientedBody ?: rawBody)
                            }
                        } }
                    }catch (e: FileNotFoundException){
                        println(e.localizedMessage)
                        null
                    }

            // Text part naming the media kind. It travels next to the file part so the server can
            // tell a photo from a video or audio upload.
            val mimeType = "image".toRequestBody("text/plain".toMediaType())

            imageToSave?.let { postMediaMessage(it, mimeType, prefs.currentUser, MessengerChatViewModel.MediaType.Photo) }
            }
        }

    /**
     * Listens on the local broadcast manager. For a matching action it passes the intent's "key"
     * extra to the view model's transcription request, and an intent without that extra is
     * ignored.
     */
    private val generateTranscript: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((intent?.action) == "") {
                intent?.getStringExtra("key")?.let { viewModel.didSelectTranscribe(it) }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for exactly
        // the fragment's lifetime rather than the view's.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(generateTranscript, IntentFilter(""))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(generateTranscript)
        // Pairs with viewModel.start in fetchChannelHistory. onActivityCreated needs the view
        // model, which is only assigned in onCreateView, so this assumes that method ran.
        viewModel.stop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_messenger_chat, container, false)
        // The view model is obtained from the coordinator rather than created per fragment. It
        // must be assigned here because onActivityCreated and onDestroy read it.
        viewModel = MessengerCoordinator.getMessengerChatViewModel()
        binding.viewModel = viewModel
        // Lets data-bound expressions in the layout observe lifecycle-aware values from the view
        // model.
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        prefs = UserPreferences()
        // Each registerContentType pairs a content-type id with incoming and outgoing holders and
        // layouts. A fresh ChatContentChecker decides, per message, whether that type applies.
        // Plain text and images use ChatKit's built-in slots configured below.
        val holders : MessageHolders = MessageHolders()
        holders.registerContentType(
            ChatContentChecker.CONTENT_TYPE_VIDEO,
            IncomingVideoMessageViewHolder::class.java,
            R.layout.item_incoming_video_message,
            OutcomingVideoMessageViewHolder::class.java,
            R.layout.item_outcoming_video_message,
            ChatContentChecker()
        )
        holders.registerContentType(ChatContentChecker.CONTENT_TYPE_VOICE_FEEDBACK,
            IncomingVoiceFeedbackMessageViewHolder::class.java,
            R.layout.item_incoming_voice_feedback_message,
            OutgoingVoiceFeedbackMessageViewHolder::class.java,
            R.layout.item_outgoing_voice_feedback_message,
            ChatContentChecker()
        )
        holders.registerContentType(
            ChatContentChecker.CONTENT_TYPE_VOICE,
            IncomingVoiceMessageViewHolder::class.java,
            R.layout.item_incoming_voice_message,
            OutgoingVoiceMessageViewHolder::class.java,
            R.layout.item_outgoing_voice_message,
            ChatContentChecker()
        )
        holders.registerContentType(
            ChatContentChecker.CONTENT_TYPE_FEEDBACK,
            IncomingFeedbackMessageViewHolder::class.java,
            R.layout.item_incoming_feedback_message,
            OutgoingFeedbackMessageViewHolder::class.java,
            R.layout.item_outgoing_feedback_message,
            ChatContentChecker()
        )

        // A null isGroup counts as a one-to-one channel, which uses the incoming text holder
        // without group styling.
        if (viewModel.channel.isGroup == true) {
            holders.setIncomingTextConfig(
                IncomingGroupTextMessageViewHolder::class.java,
                R.layout.item_icoming_group_text_message)
        } else {
            holders.setIncomingTextConfig(
                IncomingTextMessageViewHolder::class.java,
                R.layout.item_incoming_text_message)
        }

        holders.setOutcomingTextConfig(
            OutgoingTextMessageViewHolder::class.java,
            R.layout.item_outcoming_text_message)
        holders.setIncomingImageHolder(
            IncomingPhotoMessageViewHolder::class.java,
            R.layout.item_incoming_image_message)
        holders.setOutcomingImageConfig(
            OutgoingPhotoMessageViewHolder::class.java,
            R.layout.item_outcoming_image_message)

        val loader = ChatImageLoader()

        // ChatKit compares each message's author with viewModel.sender to choose the outgoing or
        // incoming holder. ChatImageLoader loads every image URL the holders request.
        adapter = MessagesListAdapter<Message>(viewModel.sender, holders, loader)
        // Checks run in order, photo then video then feedback, so a message with both an image and
        // a video URL opens as a photo. Feedback opens only when isDisabled is exactly false.
        adapter.setOnMessageClickListener {
            if (it.imageUrl != null) {
                viewModel.didSelectPhoto(it)
            } else if (it.videoURL != null) {
                viewModel.didSelectVideo(it)
            } else if (it.isFeedback && it.isDisabled == false) {
                viewModel.didSelectFeedback(it)
            }
        }

        chatList = binding.chatListView
        layoutManager = LinearLayoutManager(context)
        chatList.layoutManager = layoutManager
        chatList.adapter = adapter

        // The view model may invoke these callbacks from any thread. Posting to the main looper
        // keeps every adapter change on the UI thread.
        viewModel.didAddNewMessage = { message ->
            Handler(Looper.getMainLooper()).post {
                // New messages go to the start of the adapter and history goes to the end,
                // matching ChatKit's newest-first list, and true scrolls to the new message.
                adapter.addToStart(message, true)
            }
        }
        viewModel.didUpdateMessage = { message ->
            Handler(Looper.getMainLooper()).post {
                adapter.update(message)
            }
        }


        // Returning true tells ChatKit the message was accepted so the field is cleared. The text
        // goes to the view model with the current user as author.
        binding.input.setInputListener { input ->
            //validate and send message
            if (isNetworkAvailable()) {
                viewModel.postTextMessage(input.toString(), prefs.currentUser)
                binding.input.clearFocus()
                true
            } else {
                val alertDialog = AlertDialog.Builder(context)
                alertDialog.setTitle("No Internet Connection")
                alertDialog.setMessage("You are not currently connected to the internet. Please check your network settings and try again later.")
                alertDialog.setNeutralButton("Ok") { _, _ ->}
                val dialog = alertDialog.create()
                dialog.show()
                // Offline, the input keeps the text.
                false
            }
        }

        binding.input.setAttachmentsListener {
            chooseMediaDialog()
        }

        // In a disabled channel only users of type client lose the input bar; other user types
        // keep it.
        if (!viewModel.channel.enabled) {
            if (prefs.userType == UserType.client) {
                binding.input.visibility = View.GONE
            }
        }

        // findNavController throws IllegalStateException when the fragment is not inside a
        // navigation host. The fallback then pops the activity's fragment back stack instead.
        binding.toolbar.setNavigationOnClickListener {
            try {
                findNavController().navigateUp()
            } catch (e: IllegalStateException) {
                print("no nav controller")
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
        binding.toolbar.title = viewModel.channel.name

        // The view model reports transcription failures through this callback as a message string,
        // which is shown in a plain dialog.
        viewModel.transcribeError = { transcribeError(it) }

        // Runs last so the adapter and its callbacks exist before any history or live message
        // arrives.
        fetchChannelHistory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SELECT_FILE -> {

                    // The picker may return any file. A content type starting with video/ takes
                    // the video path; every other type, including an unknown one, is treated as an
                    // image.
                    data?.data?.let { uri ->
                        requireActivity().contentResolver.openInputStream(uri)?.use { inputStream ->
                            if (requireActivity().contentResolver.getType(uri)?.startsWith("video/") == true) {
                                val retriever = MediaMetadataRetriever()
                                retriever.setDataSource(context, uri)

                                // A missing duration falls back to "0", so such a video always
                                // passes the length check.
                                val duration: String =
                                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0"
                                retriever.release()
                                // The duration is in milliseconds and is truncated to whole
                                // seconds. For example "301000" gives 301 and is rejected with the
                                // VideoDuration error, while "300999" gives 300 and is uploaded.
                                if (TimeUnit.MILLISECONDS.toSeconds(duration.toLong()) > 300) {
                                    ErrorDialog.displayError(requireContext(), ErrorType.VideoDuration, "OK")
                                } else {
                                    // Uploaded as video/mp4 under the name chat-video.mp4 whatever
                                    // container the picker returned.
                                    val requestBody = inputStream.readBytes().toRequestBody("video/mp4".toMediaType())
                                    val mimeType = "video".toRequestBody("text/plain".toMediaType())
                                    val videoToSave = MultipartBody.Part.createFormData("send_message_file_upload", "chat-video.mp4", requestBody)
                                    postMediaMessage(videoToSave, mimeType, prefs.currentUser, MessengerChatViewModel.MediaType.Video)
                                }
                            } else {
                                // Same orientation handling as the camera path: the fixOrientation
                                // output is preferred and the raw stream bytes are used only when
                                // it returns null. The descriptor is closed before posting.
                                val parcelFileDescriptor = requireContext().contentResolver.openFileDescriptor(uri, "r", null)!!

                                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                                val byteArrayOutputStream = ImageUtils.fixOrientation(fileDescriptor, inputStream)
                                val orientedBody = byteArrayOutputStream?.toByteArray()?.toRequestBody("image/jpeg".toMediaType())
                                val rawBody = inputStream.readBytes().toRequestBody("image/jpeg".toMediaType())
                                val mimeType = "image".toRequestBody("text/plain".toMediaType())
                                val imageToSave = MultipartBody.Part.createFormData("send_message_file_upload", "chat-image.jpg", orientedBody ?: rawBody)
                                parcelFileDescriptor.close()
                                postMediaMessage(imageToSave, mimeType, prefs.currentUser, MessengerChatViewModel.MediaType.Photo)
                            }
                        }
                    }
                }
                REQUEST_PHOTO -> {
                }
                REQUEST_VIDEO -> {

                    val videoToSave: MultipartBody.Part? = data?.data?.let { uri ->
                        requireActivity().contentResolver.openInputStream(uri)?.let { inputStream ->
                            val requestBody = inputStream.readBytes().toRequestBody("video/mp4".toMediaType())
                            MultipartBody.Part.createFormData("send_message_file_upload", "chat-video.mp4", requestBody)
                        }
                    }

                    val mimeType = "video".toRequestBody("text/plain".toMediaType())

                }
            }
        }
    }

    /**
     * Dismissed before the fragment pauses so the recorder dialog is not left on screen over
     * another screen.
     */
    override fun onPause() {
        voiceMessageDialog?.dismiss()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * A denial needs no action; choosing the item again leads to the settings dialog path in
     * chooseMediaDialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) { }

    /**
     * Request codes match those used in chooseMediaDialog: 201 library, 202 video, 203 photo, 204
     * voice. A grant resumes the action the user originally picked.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            201 -> showMediaLibrary()
            202 -> showVideoCamera()
            203 -> showPhotoCamera()
            204 -> showVoiceMessageDialog()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            requireActivity().onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fetches the channel's history and adds it to the end of the list. Only after a successful
     * load is the view model started, so live messages follow the history. A failure shows a
     * loading error whose action retries this same method.
     */
    internal fun fetchChannelHistory() {
        viewModel.fetchChannelHistory() {
            // A reply for a chat that is gone starts and shows nothing.
            if (!isAdded) return@fetchChannelHistory
            if (it.isSuccess) {
                it.getOrNull()?.let { list -> adapter.addToEnd(list, true) }
                viewModel.start()
            } else {
                ErrorDialog.displayError(requireActivity(), ErrorType.Loading) { fetchChannelHistory() }
            }
        }
    }

    /**
     * Shared exit for photo, video and audio sends. Without a usable network the upload is
     * dropped, not queued, and only the offline dialog appears.
     */
    private fun postMediaMessage(file: MultipartBody.Part, mimeType: RequestBody, user: User, mediaType: MessengerChatViewModel.MediaType) {
        if (isNetworkAvailable()) {
            viewModel.postMediaMessage(file, mimeType, user, mediaType)
        } else {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle("No Internet Connection")
            alertDialog.setMessage("You are not currently connected to the internet. Please check your network settings and try again later.")
            alertDialog.setNeutralButton("Ok") { _, _ ->}
            val dialog = alertDialog.create()
            dialog.show()
        }
    }

    /**
     * List positions 0 to 3 follow the items array order. Each position checks its permission
     * first: when it is granted the action runs at once, when EasyPermissions reports an earlier
     * denial a dialog offers the app's system settings page, and otherwise a request is made with
     * the code that onPermissionsGranted maps back to the action.
     */
    private fun chooseMediaDialog() {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle("Choose Media")
        val items = arrayOf("Record Voice Message", "Take Photo", "Take Video", "Choose from Library")
        alertDialog.setItems(items) { dialog, which ->
            when (which) {
                0 -> {
                    if (!EasyPermissions.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
                        if (EasyPermissions.somePermissionDenied(this, Manifest.permission.RECORD_AUDIO)) {
                            val setingsAlertDialog = AlertDialog.Builder(context)
                            setingsAlertDialog.setTitle("Microphone Permissions")
                            setingsAlertDialog.setMessage("Microphone access is required so that you can capture voice messages to share with your trainer.")
                            setingsAlertDialog.setPositiveButton("Open Settings") { _, _ ->
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri: Uri = Uri.fromParts("package", requireContext().packageName, null)
                                intent.data = uri
                                startActivity(intent)
                            }
                            // show alert dialog
                            val dialog = setingsAlertDialog.create()
                            dialog.show()
                        } else {
                            val permissions = arrayOf(
                                Manifest.permission.RECORD_AUDIO)
                            EasyPermissions.requestPermissions(this,
                                "Microphone access is required so that you can capture voice messages to share with your trainer.",
                                204,
                                *permissions)
                        }
                    } else {
                        showVoiceMessageDialog()
                    }
                }
                1 -> {
                    if (!EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
                        if (EasyPermissions.somePermissionDenied(this, Manifest.permission.CAMERA)) {
                            val setingsAlertDialog = AlertDialog.Builder(context)
                            setingsAlertDialog.setTitle("Camera Permissions")
                            setingsAlertDialog.setMessage("Camera access is required so that you can capture photos & videos to share with your trainer.")
                            setingsAlertDialog.setPositiveButton("Open Settings") { _, _ ->
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri: Uri = Uri.fromParts("package", requireContext().packageName, null)
                                intent.data = uri
                                startActivity(intent)
                            }
                            // show alert dialog
                            val dialog = setingsAlertDialog.create()
                            dialog.show()
                        } else {
                            val permissions = arrayOf(
                                Manifest.permission.CAMERA)
                            EasyPermissions.requestPermissions(this,
                                "Camera access is required so that you can capture photos & videos to share with your trainer.",
                                203,
                                *permissions)
                        }
                    } else {
                        showPhotoCamera()
                    }
                }
                // Recording video checks only the camera permission here; the recording itself is
                // started by the view model.
                2 -> {
                    if (!EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
                        if (EasyPermissions.somePermissionDenied(this, Manifest.permission.CAMERA)) {
                            val setingsAlertDialog = AlertDialog.Builder(context)
                            setingsAlertDialog.setTitle("Camera Permissions")
                            setingsAlertDialog.setMessage("Camera access is required so that you can capture photos & videos to share with your trainer.")
                            setingsAlertDialog.setPositiveButton("Open Settings") { _, _ ->
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri: Uri = Uri.fromParts("package", requireContext().packageName, null)
                                intent.data = uri
                                startActivity(intent)
                            }
                            // show alert dialog
                            val dialog = setingsAlertDialog.create()
                            dialog.show()
                        } else {
                            val permissions = arrayOf(
                                Manifest.permission.CAMERA)
                            EasyPermissions.requestPermissions(this,
                                "Camera access is required so that you can capture photos & videos to share with your trainer.",
                                202,
                                *permissions)
                        }
                    } else {
                        showVideoCamera()
                    }
                }
                3 -> {
                    // The request is skipped when either permission is already held, so holding
                    // READ_EXTERNAL_STORAGE alone or READ_MEDIA_IMAGES alone opens the library at
                    // once.
                    if (!EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)) {
                        // From API 33 the media-images permission is the one requested; below
                        // that, READ_EXTERNAL_STORAGE is. Both use request code 201.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            val permissionForApi33 = Manifest.permission.READ_MEDIA_IMAGES
                            // As for the other items: asked for unless denied before, then settings.
                            if (!EasyPermissions.somePermissionDenied(this, permissionForApi33)) {
                                EasyPermissions.requestPermissions(
                                    this,
                                    "Storage access is required so that you can save photos and videos and share with your trainer.",
                                    201,
                                    permissionForApi33)
                            } else {
                                val storageAlertDialog = AlertDialog.Builder(context)
                                storageAlertDialog.setTitle("Storage Permissions")
                                storageAlertDialog.setMessage("Storage access is required so that you can save photos and videos and share with your trainer.")
                                storageAlertDialog.setPositiveButton("Open Settings") { _, _ ->
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri: Uri = Uri.fromParts("package", requireContext().packageName, null)
                                    intent.data = uri
                                    startActivity(intent)
                                }
                                // show alert dialog
                                val dialog = storageAlertDialog.create()
                                dialog.show()
                            }
                        } else {
                            if (EasyPermissions.somePermissionDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                val storageAlertDialog = AlertDialog.Builder(context)
                                storageAlertDialog.setTitle("Storage Permissions")
                                storageAlertDialog.setMessage("Storage access is required so that you can save photos and videos and share with your trainer.")
                                storageAlertDialog.setPositiveButton("Open Settings") { _, _ ->
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri: Uri = Uri.fromParts("package", requireContext().packageName, null)
                                    intent.data = uri
                                    startActivity(intent)
                                }
                                // show alert dialog
                                val dialog = storageAlertDialog.create()
                                dialog.show()
                            } else {
                                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                                EasyPermissions.requestPermissions(
                                    this,
                                    "Storage access is required so that you can save photos and videos and share with your trainer.",
                                    201,
                                    *permissions
                                )
                            }
                        }
                    } else {
                        showMediaLibrary()
                    }
                }
           }
        }
        // The list can be dismissed by tapping outside or by Cancel, and neither starts any
        // action.
        alertDialog.setCancelable(true)
        alertDialog.setNeutralButton("Cancel") { _, _ ->} // Optional cancel button
        val dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory. Its name is "JPEG_" plus a
     * yyyyMMdd_HHmmss timestamp and "_", and createTempFile adds a unique part so repeated shots
     * in the same second do not collide. It returns a FileProvider content Uri for that file.
     * getUriForFile throws if no provider is registered under the "<package>.fileprovider"
     * authority.
     */
    private fun createImageFile(): Uri {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName: String = "JPEG_${timeStamp}_"
        val storageDir: File? = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )
        val authority = String.format("%s.fileprovider", requireContext().packageName)
        return  FileProvider.getUriForFile(requireContext(), authority, image)
    }

    /**
     * Only IOException from creating the file is caught; the launch then does not happen and
     * nothing is shown to the user.
     */
    private fun showPhotoCamera() {
        try {
            val imgUri = createImageFile()
            imgFilePath = imgUri
            takePicture.launch(imgUri)
        } catch (e: IOException) {
            println(e.localizedMessage)
        }
    }

    private fun showVideoCamera() {
        viewModel.didSelectRecordVideo()
    }

    private fun showMediaLibrary() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        val mimeTypes = arrayOf("image/*", "video/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(intent, SELECT_FILE)
    }

    /**
     * The recorder calls back with the recorded file's path, which goes straight to
     * sendVoiceMessage; the dialog is tagged "dialog" in the activity's fragment manager.
     */
    private fun showVoiceMessageDialog() {
        voiceMessageDialog = MessengerAudioRecordFragment { path ->
            sendVoiceMessage(path)
        }
        voiceMessageDialog?.show(requireActivity().supportFragmentManager, "dialog")
    }
    /**
     * Dismisses the recorder first, then reads the whole file at the given path into memory. It
     * uploads it as audio/mpeg named chat-audio.mp3 under the same form field as photos and
     * videos, with "audio" as the media-kind part. If no stream opens, nothing is posted.
     */
    private fun sendVoiceMessage(fileUrl: String) {
        voiceMessageDialog?.dismiss()
        val file = File(fileUrl)
        val audioToSave: MultipartBody.Part?
        val uri: Uri? = Uri.fromFile(file)
        audioToSave = uri?.let { requireActivity().contentResolver.openInputStream(it) }?.use { inputStream ->
                val requestBody = inputStream.readBytes().toRequestBody("audio/mpeg".toMediaType())
                MultipartBody.Part.createFormData("send_message_file_upload", "chat-audio.mp3", requestBody)
            }
        val mimeType = "audio".toRequestBody("text/plain".toMediaType())

        audioToSave?.let { postMediaMessage(it, mimeType, prefs.currentUser, MessengerChatViewModel.MediaType.Audio) }
    }

    /**
     * Shows the view model's transcription error text as-is, with a single Ok button that only
     * closes the dialog.
     */
    private fun transcribeError(error: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle("Error")
        alertDialog.setMessage(error)
        alertDialog.setNeutralButton("Ok") { _, _ ->}
        val dialog = alertDialog.create()
        dialog.show()
    }
}
