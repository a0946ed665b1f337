/*
 * Shows the adult side of one kid's chat and wires it to AdultChatPresenter. The presenter
 * subscribes to the Observables this activity exposes (text changes, button clicks, deletes,
 * uploads) and sends results back through the ui-wrapped show methods. The kid id arrives as an
 * intent extra that IntentBuilder puts in, and kidIdReceived reads it back. Picking an image or
 * recording audio builds a Triple of (presenter-supplied url, local file Uri, file name). The
 * Triple is kept in the triple field across the activity-result round trip and then pushed into an
 * upload subject. The presenter's subscription lives in subscriptions and is dropped in onDestroy.
 */
package io.solbetor.elfmail.chat.adult

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.tapadoo.alerter.Alerter

import io.solbetor.common.android.KeyboardUtils
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.adultzone.AdultZoneActivity
import io.solbetor.elfmail.adultzone.FROM_KIDZONE
import io.solbetor.elfmail.chat.alerts.RecordVoiceStates
import io.solbetor.elfmail.chat.alerts.SendMediaAlert
import io.solbetor.elfmail.chat.alerts.SendMediaOptions
import io.solbetor.elfmail.chat.alerts.SendVoiceAlert
import io.solbetor.elfmail.chat.kid.KidChatActivity
import io.solbetor.elfmail.common.rx.ui.RxUi.ui
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.utils.ElfImageUtil
import io.solbetor.elfmail.utils.TextToVoiceUtil

import java.io.File
import java.io.FileInputStream

import kotlinx.android.synthetic.main.activity_adult_chat.*

import org.joda.time.DateTime

import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Intent extra key that IntentBuilder writes and both kidIdReceived and the kids-chat button read.
 */
private const val EXTRA_KID_ID = "EXTRA_KID_ID"
/**
 * Request codes that onActivityResult uses to tell the returning flows apart; only results with
 * RESULT_OK are handled.
 */
private const val REQUEST_CODE_TTS = 13
private const val REQUEST_CODE_IMG = 14
private const val REQUEST_CODE_VIDEO = 15

class AdultChatActivity : AppCompatActivity(), AdultChatView, AdultChatAdapter.Callback {
    /**
     * Upload streams the presenter consumes; each item is (url from the presenter, local file Uri,
     * file name).
     */
    override fun uploadAudio() = uploadAudioSubject.asObservable()
    override fun uploadImage() = uploadImageSubject.asObservable()
    lateinit var mAdView: AdView
    private var adultChatAdapter: AdultChatAdapter? = null
    /**
     * Bridges adapter delete callbacks into an Observable for the presenter; see the two
     * onDeleteMessageClicked overloads.
     */
    private val deleteMessageClickedSubject = PublishSubject.create<ChatMessage>()
    private val subscriptions: CompositeSubscription by lazy {
        CompositeSubscription()
    }
    val uploadAudioSubject = PublishSubject.create<Triple<String, Uri, String>>()
    private val uploadImageSubject = PublishSubject.create<Triple<String, Uri, String>>()
    /**
     * Pending image upload, set in showSendMore before the picker or camera starts and read in
     * onImageResult when it returns.
     */
    var triple: Triple<String, Uri, String>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adult_chat)
        setupToolbar()
        // initView must run before bindView so the adapter exists when the presenter starts
        // sending messages into showMessages.
        initView()
        bindView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_TTS -> TextToVoiceUtil.setupTTS(this)
                REQUEST_CODE_IMG -> {
                    onImageResult(data)
                }
            }
        }
    }

    /**
     * Gallery picks come back as a content Uri. They are copied into a temp file in cacheDir,
     * named with triple.third as prefix and the MIME subtype as extension; for example "image/png"
     * on name "12345" gives the upload name "12345.png". The elvis fallback emits triple unchanged
     * whenever the intent, its Uri or its stream is null. That covers the camera case, where the
     * photo was already written to the EXTRA_OUTPUT file chosen in showSendMore.
     */
    private fun onImageResult(data: Intent?) {
        data?.let {
            it.data?.let { imageUri ->
                contentResolver?.openInputStream(imageUri)?.let { inputStream ->
                    val extension = contentResolver?.getType(imageUri)?.split("/")?.get(1)
                    // The subtype after "/" in the MIME type becomes the suffix, so the name built
                    // for the gallery in showSendMore has no extension of its own.
                    val tmp = File.createTempFile(triple?.third, ".$extension", cacheDir)
                    tmp.writeBytes(inputStream.readBytes())
                    triple = triple?.let { oldtriple ->
                        Triple(oldtriple.first, Uri.parse(tmp.path), oldtriple.third+".${extension}")
                    }
                    uploadImageSubject.onNext(triple)
                }
            }
        } ?: uploadImageSubject.onNext(triple)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the presenter binding added in bindView so no emission reaches a destroyed
        // activity.
        SubscriptionUtils.unsubscribe(subscriptions)
    }

    /**
     * Back and up both go through here: they open AdultZoneActivity with FROM_KIDZONE false and
     * finish this screen instead of popping the back stack.
     */
    override fun onSupportNavigateUp(): Boolean {
        val intent = Intent(this, AdultZoneActivity::class.java)
        intent.putExtra(FROM_KIDZONE, false)
        startActivity(intent)
        finish()
        return true
    }

    override fun kidIdReceived() = Observable.just(intent.getStringExtra(EXTRA_KID_ID))

    override fun showLoading() = ui<FetchingStart> {
        progressBar.visibility = View.VISIBLE
    }

    override fun showError() = ui<FetchingError> {
        hideProgress()
        AlerterUtil.showError(this, R.string.generic_error)
    }

    /**
     * Also used as the completion of the initial load; hideProgress clears both the spinner and
     * any Alerter banner.
     */
    override fun showComplete() = ui<FetchingComplete<*>> {
        hideProgress()
    }

    override fun showElf() = ui<Kid> {
        hideProgress()
        // elfCode is stored as a string and parsed to pick the portrait drawable, so a non-numeric
        // code throws NumberFormatException here.
        portraitEmptyImageView.setImageResource(ElfImageUtil.getElfPortraitImage(Integer.parseInt(it.elfCode)))
        toolbarTitleTextView.text = getString(R.string.chat_chatting_with, it.name)
        messageEditText.hint = getString(R.string.chat_hint_reply, it.name)
    }

    override fun showMessages() = ui<List<ChatMessage>> {
        hideProgress()
        // Replaces the whole list through a diff (see AdultChatAdapter.addMessages), then scrolls
        // to the last item, since new messages append at the bottom.
        adultChatAdapter?.addMessages(it)
        messageRecyclerView.visibility = View.VISIBLE
        emptyChatLayout.visibility = View.GONE
        messageRecyclerView.adapter?.let {
            messageRecyclerView.smoothScrollToPosition(it.itemCount - 1)
        }
    }

    override fun showNoMessages() = ui<List<ChatMessage>> {
        hideProgress()
        messageRecyclerView.visibility = View.GONE
        emptyChatLayout.visibility = View.VISIBLE
        emptyZoneNameTextView.setText(R.string.adult_zone_title)
        emptyTextTextView.setText(R.string.chat_empty_text_adult)
    }

    /**
     * RxTextView emits the current text as soon as it is subscribed; skip(1) drops that first
     * value so only user edits reach the presenter.
     */
    override fun chatTextChanged() = RxTextView.textChanges(messageEditText).skip(1)

    /**
     * Send and the media buttons are shown one way or the other: disabling send reveals the attach
     * and mic buttons, and enabling send hides them.
     */
    override fun disableSendButton() = ui<CharSequence> {
        sendButton.alpha = .5f
        sendButton.isEnabled = false
        sendButton.isClickable = false
        findViewById<ImageButton>(R.id.sendMoreButton).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.micButton).visibility = View.VISIBLE
    }

    override fun enableSendButton() = ui<CharSequence> {
        sendButton.alpha = 1f
        sendButton.isEnabled = true
        sendButton.isClickable = true
        findViewById<ImageButton>(R.id.sendMoreButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.micButton).visibility = View.GONE
    }

    override fun sendMoreClicked(): Observable<Void> = RxView.clicks(findViewById(R.id.sendMoreButton))

    override fun sendAudioClicked(): Observable<Void> = RxView.clicks(findViewById(R.id.micButton))

    override fun sendChatTextClicked() = RxView.clicks(sendButton)

    override fun showMessageSent() = ui<FetchingComplete<*>> {
        hideProgress()
        messageEditText.text.clear()
        KeyboardUtils.tryToHideSoftKeyboard(this)
    }

    /**
     * url comes from the presenter and travels as triple.first to the upload. The dialog's choice
     * picks the intent, and the intent starts only after the camera and storage permissions are
     * granted. Both branches name the file after the current time in millis so repeated picks do
     * not collide.
     */
    override fun showSendMore() = ui<String> { url ->
        // Resets the VM policy so file URIs can be handed to other apps
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val alert = SendMediaAlert(this)
        alert.yes.subscribe {
            val intent = when (it) {
                SendMediaOptions.CAMERA -> {
                    val now = DateTime.now().millis
                    // The camera writes straight to this external-storage file, so the name
                    // already carries the .jpeg extension.
                    val imageName = "$now.jpeg"
                    val file = Uri.fromFile(File(Environment.getExternalStorageDirectory(), imageName))
                    triple = Triple(url, file, imageName)
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, file)

                }
                SendMediaOptions.GALLERY -> {
                    val now = DateTime.now().millis
                    // No extension here: onImageResult appends one from the picked content's MIME
                    // type.
                    val imageName = "$now"
                    val file = Uri.fromFile(File(Environment.getExternalStorageDirectory(), imageName))
                    triple = Triple(url, file, imageName)
                    Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply { type = "image/*" }
                }
            }
            askPermission(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                startActivityForResult(intent, REQUEST_CODE_IMG)
            }
        }
        AlertDialogGenerator.show(this, alert)
    }

    /**
     * Runs only after audio and storage permissions are granted. The recording path is fixed once
     * per dialog, so each new recording overwrites the same .aac file. The dialog drives
     * recording, stopping, playback and sending through sendMediaSubject states.
     */
    override fun showSendAudio() = ui<String> { url ->

        askPermission(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) {


            val now = DateTime.now().millis
            val audioName = "$now.aac"
            val file = Uri.fromFile(File(Environment.getExternalStorageDirectory(), audioName))
            val path = file.path
            val alert = SendVoiceAlert(this)
            // Created before any state arrives so dismiss and STOPPED always have a recorder to
            // stop; MediaRecorder throws IllegalStateException when stopped before it started,
            // which the catches log.
            var recorder = setupRecorder(path)
            alert.sendMediaSubject.subscribe {
                when (it) {
                    RecordVoiceStates.RECORDING -> {
                        try {
                            // A released MediaRecorder cannot be prepared again, so each recording
                            // builds a fresh one at the same path.
                            recorder = setupRecorder(path)
                            recorder.prepare()
                            recorder.start()
                        } catch (ex: Exception) {
                            Log.e("", ex.toString())
                        }
                    }
                    RecordVoiceStates.STOPPED -> {
                        try {
                            recorder.stop()
                            recorder.release()
                        } catch (ex: Exception) {
                            Log.e("", ex.toString())
                        }
                    }
                    RecordVoiceStates.SEND -> {
                        // Uri.parse on a plain path gives a Uri without a scheme; the presenter
                        // receives this as the upload's local file.
                        uploadAudioSubject.onNext(Triple(url, Uri.parse(path), audioName))
                        alert.dismissSubject.onNext(null)
                    }
                    RecordVoiceStates.PLAYING -> {
                        playAudio(path)
                    }
                }
            }
            // Dismissing the dialog stops and releases the recorder whether or not it is still
            // recording; the exception is logged when it was already released.
            alert.dismiss.subscribe {
                try {
                    recorder.stop()
                    recorder.release()
                } catch (ex: Exception) {
                    Log.e("", ex.toString())
                }
            }
            AlertDialogGenerator.show(this, alert)
        }
    }

    /**
     * Plays a local file through its file descriptor. prepareAsync returns at once, and the
     * prepared listener starts playback when the player is ready.
     */
    fun playAudio(path: String) {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(FileInputStream(path).fd)
            mediaPlayer.setOnPreparedListener { mp -> mp.start() }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * MediaRecorder needs this order: audio source, then output format, then encoder settings,
     * then output file, before prepare. The settings are AAC in an ADTS stream at 128 kbit/s and
     * 44.1 kHz, which matches the .aac names used in showSendAudio.
     */
    fun setupRecorder(path: String): MediaRecorder {
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setAudioEncodingBitRate(128000)
        recorder.setAudioSamplingRate(44100)
        recorder.setOutputFile(path)
        return recorder
    }

    /**
     * The presenter-facing side of the delete bridge; the overload below is the adapter's Callback
     * and feeds it.
     */
    override fun onDeleteMessageClicked() = deleteMessageClickedSubject.asObservable()

    override fun onDeleteMessageClicked(message: ChatMessage) {
        deleteMessageClickedSubject.onNext(message)
    }

    /**
     * Only audio payloads are played; payload.path is given to MediaPlayer as a data source string
     * and played once it is prepared.
     */
    override fun onPlayClicked(position: Int, message: ChatMessage) {
        if (message.payload.type == PAYLOAD_AUDIO_TYPE) {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(message.payload.path)
                mediaPlayer.setOnPreparedListener {
                    it.start()
                }
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    override fun onBackPressed() {
        onSupportNavigateUp()
    }

    private fun bindView() {
        // The Firestore repository works on a new thread and the listener repository on the io
        // scheduler; the returned subscription is owned by subscriptions.
        val adultChatPresenter = AdultChatPresenter(
                FirestoreRepositoryImpl(Schedulers.newThread()),
                ListenerRepositoryImpl(ApplicationElfMail.getElfApplication(this).listenerDatabase, Schedulers.io())
        )
        subscriptions.add(adultChatPresenter.bind(this))
    }

    private fun initView() {
        setupRecyclerView()
        // Switching to the kid's view of the same chat passes the same kid id on and finishes this
        // activity.
        goToKidsChatButton.setOnClickListener {
            startActivity(KidChatActivity.IntentBuilder(this)
                    .addKidId(intent.getStringExtra(EXTRA_KID_ID))
                    .build())
            finish()
        }
        inputLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.water_blue))
        sendMoreButton.setColorFilter(Color.argb(255, 255, 255, 255))
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        mAdView = findViewById(R.id.adBanner)
        // The ad request is tagged for child-directed treatment.
        val adRequest = AdRequest.Builder().tagForChildDirectedTreatment(true).build()
        mAdView.loadAd(adRequest)
    }

    override fun uploadingStarted() = ui<FetchingStart> {
        AlerterUtil.showProgress(this, R.string.uploading)
    }

    /**
     * Dismisses both loading indicators: the progress bar from showLoading and the Alerter banner
     * from uploadingStarted.
     */
    private fun hideProgress() {
        progressBar.visibility = View.GONE
        Alerter.hide()
    }

    private fun setupRecyclerView() {
        adultChatAdapter = AdultChatAdapter()
        adultChatAdapter?.callback = this
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // stackFromEnd keeps a short conversation anchored to the bottom of the list, as chat
        // history expects.
        linearLayoutManager.stackFromEnd = true
        messageRecyclerView.layoutManager = linearLayoutManager
        messageRecyclerView.adapter = adultChatAdapter
        // Nested scrolling is turned off so the list does not hand its scroll gestures to a
        // scrolling parent.
        ViewCompat.setNestedScrollingEnabled(messageRecyclerView, false)
    }

    /**
     * Builds the only intent shape this activity reads: its class plus the EXTRA_KID_ID extra.
     */
    class IntentBuilder(context: Context?) {
        private val intent: Intent = Intent(context, AdultChatActivity::class.java)

        fun addKidId(kidId: String) = apply { intent.putExtra(EXTRA_KID_ID, kidId) }

        fun build(): Intent = intent
    }
}
