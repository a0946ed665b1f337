/*
 * Hosts the kid's chat screen and acts as the passive view for KidChatPresenter. It exposes
 * clicks, text changes and PIN entries as observables, and it returns ui render functions that the
 * presenter binds to its result streams. onCreate builds the toolbar, PIN pad and ad banner, then
 * binds the presenter, whose subscription is kept in subscriptions until onDestroy. Sending an
 * image or a voice message takes two steps: a dialog picks or records the media, then a Triple of
 * bucket, local Uri and file name goes to the matching subject, which the presenter uploads from.
 * Text-to-speech reads text messages aloud when a bubble is tapped.
 */
package io.solbetor.elfmail.chat.kid

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.andrognito.pinlockview.PinLockListener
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
import io.solbetor.elfmail.chat.adult.AdultChatActivity
import io.solbetor.elfmail.chat.alerts.RecordVoiceStates
import io.solbetor.elfmail.chat.alerts.SendMediaAlert
import io.solbetor.elfmail.chat.alerts.SendMediaOptions
import io.solbetor.elfmail.chat.alerts.SendVoiceAlert
import io.solbetor.elfmail.common.rx.ui.RxUi.ui
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.kidzone.KidZoneActivity
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.utils.AnimationUtil
import io.solbetor.elfmail.utils.ElfImageUtil
import io.solbetor.elfmail.utils.TextToVoiceUtil
import java.io.File
import java.io.FileInputStream
import kotlin.Triple
import kotlinx.android.synthetic.main.activity_kid_chat.*
import org.joda.time.DateTime
import rx.Observable
import rx.Subscription
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Intent extra for the kid id, read by kidIdReceived and passed on with every navigation out of
 * this screen.
 */
private const val EXTRA_KID_ID = "EXTRA_KID_ID"
/**
 * Request codes for startActivityForResult; onActivityResult acts on REQUEST_CODE_TTS and
 * REQUEST_CODE_IMG.
 */
private const val REQUEST_CODE_TTS = 13
private const val REQUEST_CODE_IMG = 14
private const val REQUEST_CODE_VIDEO = 15

class KidChatActivity : AppCompatActivity(), KidChatView, KidChatAdapter.Callback {

  /**
   * Holds the presenter's bind result so that onDestroy can drop every stream at once; it is
   * created on first use.
   */
  private val subscriptions: CompositeSubscription by lazy { CompositeSubscription() }
  /**
   * Carries the PIN pad's completed entries into the presenter's onPinCodeEntered stream.
   */
  private val pinCodeEnteredSubject: PublishSubject<String> = PublishSubject.create()
  private val uploadImageSubject = PublishSubject.create<Triple<String, Uri, String>>()
  /**
   * Pending image upload as bucket URL, target Uri and file name. It is set when the kid chooses
   * gallery or camera, and onImageResult reads and rewrites it once the picker returns.
   */
  internal var triple: Triple<String, Uri, String>? = null
  /**
   * Receives the recorded audio Triple on SEND, and the presenter uploads each item pushed here.
   */
  internal val uploadAudioSubject = PublishSubject.create<Triple<String, Uri, String>>()
  private var textToSpeech: TextToSpeech? = null
  private var kidChatAdapter: KidChatAdapter? = null
  lateinit var mAdView: AdView

  override fun onCreate(
    savedInstanceState: Bundle?
  ) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_kid_chat)

    setupToolbar()
    initView()
    // Binding subscribes the presenter to this view, and the kid id from the intent starts its
    // loading chain.
    bindView()

    // Kept so that onPlayClicked can speak text messages and onDestroy can stop and release the
    // engine.
    textToSpeech = TextToVoiceUtil.setupTTS(this)
  }

  /**
   * Only RESULT_OK is handled: REQUEST_CODE_TTS rebuilds the speech engine, and REQUEST_CODE_IMG
   * passes the picked or captured image to onImageResult.
   */
  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    if (resultCode == Activity.RESULT_OK) {

      when (requestCode) {

        REQUEST_CODE_TTS -> {
          textToSpeech = TextToVoiceUtil.setupTTS(this)
        }

        REQUEST_CODE_IMG -> {
          // Camera/Gallery result
          onImageResult(data)
        }
      }
    }
  }

  /**
   * If data carries a content Uri, the file is copied into cacheDir with an extension taken from
   * its MIME type. triple is then rewritten with the copy's path and the name plus extension
   * before it is emitted. If data carries no readable Uri, the method falls through and emits
   * triple unchanged, whose Uri was already set to the target file in showSendMore.
   */
  private fun onImageResult(data: Intent?) {

    data?.data?.let { uri ->

      val inputStream = this.contentResolver.openInputStream(uri)

      inputStream?.let { ins ->
        val contentType = contentResolver.getType(uri)
        // Takes the part of the MIME type after the slash, so image/png gives png; it is null when
        // the resolver reports no type.
        val type: String? = contentType?.split("/")?.get(1)
        val tempFile = File.createTempFile(triple?.third, ".$type", cacheDir)

        tempFile.writeBytes(ins.readBytes())

        // Emits only when a pending triple exists. The return below keeps the fallback at the end
        // from emitting a second time.
        triple?.let {
          triple = Triple(it.first, Uri.parse(tempFile.path), "${it.third}.$type")

          uploadImageSubject.onNext(triple)
        }

        return
      }
    }

    // Fallback path: no content was copied, so the target Uri stored earlier is uploaded as it is.
    triple?.let {
      uploadImageSubject.onNext(it)
    }
  }

  /**
   * Unsubscribing stops every presenter stream before the views go away. The TTS engine is stopped
   * and shut down so that it does not outlive the activity.
   */
  override fun onDestroy() {
    super.onDestroy()
    SubscriptionUtils.unsubscribe(subscriptions)

    textToSpeech?.stop()
    textToSpeech?.shutdown()
  }

  /**
   * Back works like the toolbar Up button: it restarts KidZoneActivity for the same kid instead of
   * popping the back stack.
   */
  override fun onBackPressed() {
    onSupportNavigateUp()
  }

  /**
   * Starts KidZoneActivity explicitly with the kid id, finishes this screen, and returns true to
   * mark Up as handled.
   */
  override fun onSupportNavigateUp(): Boolean {
    startActivity(KidZoneActivity.getIntent(this, intent.getStringExtra(EXTRA_KID_ID)))
    finish()
    return true
  }

  /**
   * Emits the kid id once, and every presenter chain starts from this value.
   */
  override fun kidIdReceived(): Observable<String> {
    return Observable.just(intent.getStringExtra(EXTRA_KID_ID))
  }

  override fun showLoading(): Func1<Observable<FetchingStart>, Subscription> {
    return ui { progressBar.visibility = View.VISIBLE }
  }

  override fun showError(): Func1<Observable<FetchingError>, Subscription> {
    return ui {
      hideProgress()
      AlerterUtil.showError(this@KidChatActivity, R.string.generic_error)
    }
  }

  /**
   * Creates the adapter for this kid. The presenter waits for the Kid before it loads messages, so
   * kidChatAdapter already exists when showMessages runs. elfCode is parsed as an Int to pick the
   * portrait, and the sleigh slides left by twice the screen width.
   */
  override fun showElf(): Func1<Observable<Kid>, Subscription> {
    return ui {

      hideProgress()
      setupRecyclerView(it)
      portraitEmptyImageView.setImageResource(ElfImageUtil.getElfPortraitImage(Integer.parseInt(it.elfCode)))

      toolbarTitleTextView.text = getString(R.string.chat_elf_title, it.elfName)
      messageEditText.hint = getString(R.string.chat_hint_reply, it.elfName)

      AnimationUtil.animateFromRightToLeft(sleighImageView, -windowManager.defaultDisplay.width * 2)
    }
  }

  /**
   * Passes the full list to the adapter, which diffs it against the current rows, then scrolls
   * smoothly toward the end.
   */
  override fun showMessages(): Func1<Observable<List<ChatMessage>>, Subscription> {
    return ui {
      hideProgress()

      kidChatAdapter?.addMessages(it)

      messageRecyclerView.visibility = View.VISIBLE
      emptyChatLayout.visibility = View.GONE

      messageRecyclerView.adapter?.let {
        messageRecyclerView.smoothScrollToPosition(it.itemCount)
      }
    }
  }

  override fun showNoMessages(): Func1<Observable<List<ChatMessage>>, Subscription> {
    return ui {
      hideProgress()

      messageRecyclerView.visibility = View.GONE
      emptyChatLayout.visibility = View.VISIBLE

      emptyZoneNameTextView.setText(R.string.kid_zone_title)
      emptyTextTextView.setText(R.string.chat_empty_text_child)
    }
  }

  /**
   * skip(1) drops the value that textChanges emits at subscription, so the button state follows
   * only the kid's edits.
   */
  override fun chatTextChanged(): Observable<CharSequence> {
    return RxTextView.textChanges(messageEditText).skip(1)
  }

  /**
   * With empty text, the send button is dimmed and disabled and the media and mic buttons appear;
   * enableSendButton does the reverse.
   */
  override fun disableSendButton(): Func1<Observable<CharSequence>, Subscription> {
    return ui {

      sendButton.run {
        alpha = 0.5f
        isEnabled = false
        isClickable = false
      }

      sendMoreButton.visibility = View.VISIBLE
      micButton.visibility = View.VISIBLE
    }
  }

  override fun enableSendButton(): Func1<Observable<CharSequence>, Subscription> {
    return ui {

      sendButton.run {
        alpha = 1.0f
        isEnabled = true
        isClickable = true
      }

      sendMoreButton.visibility = View.GONE
      micButton.visibility = View.GONE
    }
  }

  override fun sendMoreClicked(): Observable<Void> {
    return RxView.clicks(sendMoreButton)
  }

  override fun sendAudioClicked(): Observable<Void> {
    return RxView.clicks(micButton)
  }

  override fun sendChatTextClicked(): Observable<Void> {
    return RxView.clicks(sendButton)
  }

  /**
   * Runs after a text or media message is saved. Clearing the input emits empty text through
   * chatTextChanged, which in turn disables the send button again.
   */
  override fun showMessageSent(): Func1<Observable<FetchingComplete<*>>, Subscription> {
    return ui {

      hideProgress()
      messageEditText.text.clear()
      KeyboardUtils.tryToHideSoftKeyboard(this)
    }
  }

  /**
   * bucketURL comes from the presenter's send-more stream. Each option sets triple before the
   * picker opens, so onImageResult knows where to upload. Gallery uses a millisecond timestamp as
   * the name and lets onImageResult add the extension, while camera names a .jpeg file in external
   * storage. The picker starts only after camera and storage permissions are granted.
   */
  override fun showSendMore(): Func1<Observable<String>, Subscription> {
    return ui { bucketURL ->

      // This line allows expose a file:// URI
      StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

      val alert = SendMediaAlert(this)

      alert.yes.subscribe { mediaOption ->

        val intent = when (mediaOption) {

          SendMediaOptions.GALLERY -> {
            val timestamp = DateTime.now().millis

            val photo = File(Environment.getExternalStorageDirectory(), timestamp.toString())
            triple = Triple(bucketURL, Uri.fromFile(photo), timestamp.toString())

            Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
              type = "image/*"
            }
          }

          SendMediaOptions.CAMERA -> {
            val imageName = "${DateTime.now().millis}.jpeg"
            val photo = File(Environment.getExternalStorageDirectory(), imageName)
            val photoURL = Uri.fromFile(photo)
            triple = Triple(bucketURL, photoURL, imageName)

            // EXTRA_OUTPUT has the camera app write the photo to photoURL, the same Uri stored in
            // triple.
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoURL)
          }
        }

        askPermission(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) {
          startActivityForResult(intent, REQUEST_CODE_IMG)
        }
      }

      AlertDialogGenerator.show(this, alert)
    }
  }

  override fun showSendAudio(): Func1<Observable<String>, Subscription> {
    // bucketID is the listener's audio bucket. Once permissions are granted, an .aac file named by
    // the current millis is chosen in external storage, and the SendVoiceAlert's states drive it.
    // RECORDING builds and starts a recorder, STOPPED stops and releases it, PLAYING plays the
    // file, and SEND pushes the Triple to uploadAudioSubject and closes the dialog.
    return ui { bucketID ->

      askPermission(
          Manifest.permission.RECORD_AUDIO,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      ) {

        val audioName = "${DateTime.now().millis}.aac"

        val uri: Uri = File(Environment.getExternalStorageDirectory(), audioName)
          .let(Uri::fromFile)

        val path = uri.path

        val alert = SendVoiceAlert(this)

        // Created up front so that STOPPED and dismiss always have a recorder to call. Exceptions
        // from stopping one that never started are caught and logged.
        var recorder = setupRecorder(path)

        alert.sendMediaSubject.subscribe { voiceState ->

          when (voiceState) {

            RecordVoiceStates.RECORDING -> {
              try {

                // A released MediaRecorder cannot be started again, so each RECORDING state builds
                // a new one that writes to the same path.
                recorder = setupRecorder(path)

                recorder.prepare()
                recorder.start()
              }
              catch (e: Exception) {
                Log.e("", e.toString())
              }
            }

            RecordVoiceStates.STOPPED -> {
              try {
                recorder.stop()
                recorder.release()
              }
              catch (e: Exception) {
                Log.e("", e.toString())
              }

            }

            RecordVoiceStates.PLAYING -> {
              playAudio(path)

            }

            RecordVoiceStates.SEND -> {
              uploadAudioSubject.onNext(Triple(bucketID, Uri.parse(path), audioName))
              alert.dismissSubject.onNext(null)
            }
          }
        }

        // Closing the dialog stops and releases the recorder. If it is already stopped or
        // released, the exception is logged and ignored.
        alert.dismiss.subscribe {
          try {
            recorder.stop()
            recorder.release()
          }
          catch (e: Exception) {
            Log.e("", e.toString())
          }
        }

        AlertDialogGenerator.show(this, alert)
      }
    }
  }

  /**
   * Plays a local file through its file descriptor. Playback starts in the prepared callback, so
   * prepareAsync does not block the UI thread.
   */
  internal fun playAudio(
    path: String
  ) {
    val mediaPlayer = MediaPlayer()
    try {
      mediaPlayer.setDataSource(FileInputStream(path).fd)
      mediaPlayer.setOnPreparedListener { mp -> mp.start() }
      mediaPlayer.prepareAsync()
    }
    catch (e: Exception) {
      e.printStackTrace()
    }

  }

  /**
   * MediaRecorder needs its setters in this order: source, output format, encoder and its
   * settings, then output file. The result is AAC in an MPEG-4 container at 128 kbps and 44.1 kHz.
   * prepare and start are left to the caller.
   */
  internal fun setupRecorder(
    path: String
  ): MediaRecorder {
    return MediaRecorder().apply {
      setAudioSource(MediaRecorder.AudioSource.MIC)
      setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
      setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
      setAudioEncodingBitRate(128000)
      setAudioSamplingRate(44100)
      setOutputFile(path)
    }
  }

  override fun onPinCodeEntered(): Observable<String> = pinCodeEnteredSubject.asObservable()

  /**
   * Correct PIN: hides the PIN pad and replaces this screen with the adult chat for the same kid.
   */
  override fun goToAdultZone(): Func1<Observable<Boolean>, Subscription> {
    return ui {
      hideProgress()
      passwordViewLayout.visibility = View.GONE
      startActivity(
          AdultChatActivity.IntentBuilder(this).addKidId(intent.getStringExtra(EXTRA_KID_ID)).build()
      )
      finish()
    }
  }

  /**
   * Wrong PIN: shows an error and clears the entered digits so a new attempt starts empty.
   */
  override fun showInvalidPinCode(): Func1<Observable<Boolean>, Subscription> {
    return ui {
      hideProgress()
      AlerterUtil.showError(this, R.string.pin_code_error)
      pinLockView.resetPinLockView()
    }
  }

  /**
   * Messages with text are spoken, and QUEUE_FLUSH cuts off any speech still playing. Messages
   * without text play only when their payload type is audio, with payload.path as the data source.
   */
  override fun onPlayClicked(
    position: Int,
    message: ChatMessage
  ) {
    if (message.payload.text.isNotEmpty()) {

      textToSpeech!!.speak(message.payload.text, TextToSpeech.QUEUE_FLUSH, null)
    }
    else if (message.payload.type == PAYLOAD_AUDIO_TYPE) {

      val mediaPlayer = MediaPlayer()
      try {
        mediaPlayer.setDataSource(message.payload.path)
        mediaPlayer.setOnPreparedListener { mp -> mp.start() }
        mediaPlayer.prepareAsync()
      }
      catch (e: Exception) {
        e.printStackTrace()
      }

    }
  }

  private fun setupToolbar() {
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowTitleEnabled(false)
    }
  }

  /**
   * Firestore calls run on a new thread and listener-database reads on the io scheduler. The
   * presenter returns one subscription, which is kept until onDestroy.
   */
  private fun bindView() {
    val firestoreRepository =
      FirestoreRepositoryImpl(Schedulers.newThread())
    val listenerRepository =
      ListenerRepositoryImpl(ApplicationElfMail.getElfApplication(this).listenerDatabase, Schedulers.io())

    val kidChatPresenter =
      KidChatPresenter(firestoreRepository, listenerRepository)
    subscriptions.add(kidChatPresenter.bind(this))
  }

  /**
   * A completed PIN goes to the presenter, which compares it with the parent's stored PIN. The
   * adult button only reveals the PIN pad, and the banner request is tagged for child-directed
   * treatment.
   */
  private fun initView() {
    pinLockView.apply {
      attachIndicatorDots(indicatorDots)
      setPinLockListener(object : PinLockListener {
        override fun onComplete(pin: String) {
          pinCodeEnteredSubject.onNext(pin)
        }

        override fun onEmpty() {}

        override fun onPinChange(
          pinLength: Int,
          intermediatePin: String
        ) {
        }
      })
    }

    goToAdultChatButton.setOnClickListener { passwordViewLayout.visibility = View.VISIBLE }

    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

    mAdView = findViewById(R.id.adBanner)
    val adRequest = AdRequest.Builder()
        .tagForChildDirectedTreatment(true)
        .build()
    mAdView.loadAd(adRequest)
  }

  override fun uploadImage(): Observable<Triple<String, Uri, String>> = uploadImageSubject.asObservable()

  override fun uploadAudio(): Observable<Triple<String, Uri, String>> = uploadAudioSubject.asObservable()

  /**
   * Both upload streams share this progress alert, and hideProgress removes it when any later
   * result is rendered.
   */
  override fun uploadingStarted(): Func1<Observable<FetchingStart>, Subscription> {
    return ui { AlerterUtil.showProgress(this, R.string.uploading) }
  }

  /*
    UI Helpers
   */
  private fun hideProgress() {
    // Clears both loading indicators: the inline progress bar and any Alerter banner, including
    // the upload progress.
    progressBar.visibility = View.GONE
    Alerter.hide()
  }

  private fun setupRecyclerView(
    kid: Kid
  ) {
    // The adapter reports taps back here, so speech and audio playback stay in the activity.
    kidChatAdapter = KidChatAdapter(kid).apply { callback = this@KidChatActivity }
    // stackFromEnd keeps a short chat anchored to the bottom, and nested scrolling is turned off
    // for the list.
    val layoutManager =
      LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        .apply { stackFromEnd = true }

    messageRecyclerView.layoutManager = layoutManager
    messageRecyclerView.adapter = kidChatAdapter
    ViewCompat.setNestedScrollingEnabled(messageRecyclerView, false)
  }

  /*
    Nested classes
   */
  class IntentBuilder(
    context: Context?
  ) {
    /**
     * Without addKidId, every read of EXTRA_KID_ID in the activity returns null, including
     * kidIdReceived.
     */
    private val intent: Intent = Intent(context, KidChatActivity::class.java)

    fun addKidId(
      kidId: String
    ): IntentBuilder {
      intent.putExtra(EXTRA_KID_ID, kidId)
      return this
    }

    fun build(): Intent {
      return intent
    }
  }
}
