/*
 * Implements FirestoreRepository on top of Firebase Cloud Functions, Firestore and Firebase
 * Storage. Most methods wrap a single Firebase call in Observable.create: they emit FetchingStart
 * synchronously, then FetchingComplete or FetchingError from the Firebase Task or snapshot
 * callback. None of them calls onCompleted, so streams stay open. Reads use snapshot listeners and
 * emit again on every change. Mutations go through named callable functions or Firestore
 * transactions. The three Firebase clients are lazy and shared by all methods, and
 * subscribeOn(ioScheduler) moves only the create block, because results arrive on whatever thread
 * Firebase runs its callbacks on.
 */
package io.solbetor.elfmail.firestore.repository

import android.net.Uri

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.google.gson.Gson
import com.google.gson.JsonElement

import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.loaders.stateful.states.State
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.DBMigrateRequest
import io.solbetor.elfmail.firestore.model.FirestoreListeners
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.model.Parent
import io.solbetor.elfmail.repository.entity.KidListener
import io.solbetor.elfmail.repository.entity.Listener
import io.solbetor.elfmail.utils.BitmapUtil

import java.io.FileInputStream

import org.json.JSONObject

import rx.Observable
import rx.Scheduler

import timber.log.Timber

/**
 * Payload keys for the callable functions; the kid-related ones equal Kid's property names (name,
 * elfCode, rating, kidID, elfName).
 */
private const val KID_NAME_KEY: String = "name"
private const val ELF_CODE_KEY: String = "elfCode"
private const val PIN_CODE_KEY = "pinCode"
private const val KID_RATING_KEY = "rating"
private const val KID_ID_KEY = "kidID"
private const val MESSAGE_ID_KEY = "messageID"
private const val ELF_NAME_KEY = "elfName"
/**
 * Names passed to getHttpsCallable; each names a server-side function called by exactly one method
 * below.
 */
private const val DELETE_MESSAGE_FUNCTION = "deleteMessage"
private const val DELETE_KID_FUNCTION = "deleteKid"
private const val CREATE_KID_FUNCTION = "createKid"
private const val UPDATE_KID_FUNCTION = "updateKid"
private const val FETCH_LISTENERS_FUNCTION = "fetchListeners"
private const val SET_PIN_CODE_FUNCTION = "setPinCode"
private const val MIGRATE_DB_FUNCTION = "migrateRealmData"
/**
 * Bucket URL given to FirebaseStorage.getInstance, so every uploadMedia path is resolved inside
 * this bucket.
 */
private const val ELFMAIL_BUCKET = "gs://storage-bucket.example"

// File extension of the Uri's path, or an empty string if there is none
private val Uri.fileType: String
    get() = path?.substringAfterLast('.', "") ?: ""

/**
 * ioScheduler is applied with subscribeOn to every returned Observable except getListenersPair's,
 * which runs on the subscribing thread.
 */
class FirestoreRepositoryImpl(private var ioScheduler: Scheduler) : FirestoreRepository {

    /**
     * Created on first access, so building the repository touches no Firebase instance; once
     * created, the same client serves every method.
     */
    private val firebaseFunctions: FirebaseFunctions by lazy {
        FirebaseFunctions.getInstance()
    }

    private val firebaseFirestore: FirebaseFirestore by lazy {
        FirebaseFirestore.getInstance()
    }

    private val firebaseStorage: FirebaseStorage by lazy {
        FirebaseStorage.getInstance(ELFMAIL_BUCKET)
    }

    /**
     * Calls fetchListeners with no payload and turns the untyped result into a FirestoreListeners,
     * emitted as FetchingComplete content for getListenersPair and getFirstKidProfilePath to
     * unpack.
     */
    override fun loadFetchListeners(): Observable<State> {
        return Observable.create<State> {

            // Emitted before the network call starts, so subscribers can show progress
            // immediately.
            it.onNext(FetchingStart())
            try {
                firebaseFunctions
                        .getHttpsCallable(FETCH_LISTENERS_FUNCTION)
                        .call()
                        .continueWith { task ->
                            if (task.isSuccessful) {
                                Timber.i("FirestoreListeners successful: %s", "${task.result?.data}")
                                try {
                                    val gson = Gson()
                                    // The callable result is a plain tree of maps and lists;
                                    // toJsonTree turns it into a JsonElement that fromJson then
                                    // binds onto FirestoreListeners, so field names in the result
                                    // must match that class.
                                    val listenersJsonElement: JsonElement = gson.toJsonTree(task.result?.data)
                                    val listenersObject: FirestoreListeners = Gson().fromJson(listenersJsonElement, FirestoreListeners::class.java)
                                    Timber.d(listenersObject.toString())
                                    it.onNext(FetchingComplete(listenersObject))
                                } catch (e: Exception) {
                                    // A conversion failure is caught inside the continuation and
                                    // reported as FetchingError rather than failing the Task
                                    // silently.
                                    Timber.e(e)
                                    it.onNext(FetchingError(Throwable(e)))
                                }
                            } else {
                                // The task exception is wrapped as the cause of a new Throwable,
                                // so subscribers must look at the cause for the Firebase error.
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                // Catches only synchronous failures while starting the call; network and function
                // failures arrive through the task branch above.
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)
    }

    /**
     * Content that is not FirestoreListeners is filtered out, so the result emits nothing instead
     * of failing. A null kids map gives an empty list, and each map key becomes a KidListener
     * id.
     */
    override fun getListenersPair(fetchingComplete: FetchingComplete<*>): Observable<Pair<Listener, List<KidListener>>> =
            Observable.just(fetchingComplete)
                    .filter { it.content is FirestoreListeners }
                    .map { it.content as FirestoreListeners }
                    .map { firestoreListeners ->
                        val listener = Listener(kidCollection = firestoreListeners.kidCollection,
                                listeners = firestoreListeners.listeners,
                                parent = firestoreListeners.parent)
                        val kidListenerList = mutableListOf<KidListener>()
                        // A null kids map leaves the list empty; for a map with keys k1 and k2 the
                        // result holds KidListeners with ids k1 and k2 in the map's iteration
                        // order.
                        firestoreListeners.kids?.forEach {
                            kidListenerList.add(KidListener(
                                    id = it.key,
                                    audioBucket = it.value.audioBucket,
                                    imageBucket = it.value.imageBucket,
                                    messages = it.value.messages,
                                    profile = it.value.profile))
                        }
                        return@map Pair(listener, kidListenerList)
                    }

    /**
     * Asks the createKid function to create a kid with its elf; success carries null content, so
     * the new kid's data is not returned here.
     */
    override fun createElf(elfName: String, kidName: String, elfNumber: Int): Observable<State> {
        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {
                // elfNumber is sent as text to match Kid.elfCode being a String, e.g. 42 becomes
                // "42".
                val data = mapOf(KID_NAME_KEY to kidName, ELF_NAME_KEY to elfName, ELF_CODE_KEY to elfNumber.toString())

                firebaseFunctions
                        .getHttpsCallable(CREATE_KID_FUNCTION)
                        .call(data)
                        .continueWith { task ->
                            if (task.isSuccessful) {
                                it.onNext(FetchingComplete(null))
                            } else {
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)

    }

    /**
     * Emits at most one value, because Observable.just emits one item. Content that is not
     * FirestoreListeners yields no emission. A null kids map yields null. An empty map makes
     * first() throw NoSuchElementException, which reaches the subscriber as onError rather than as
     * a State.
     */
    override fun getFirstKidProfilePath(fetchingComplete: FetchingComplete<*>): Observable<String?> =
            Observable.just(fetchingComplete)
                    .filter { it.content is FirestoreListeners }
                    .map { it.content as FirestoreListeners }
                    .map { firestoreListeners ->
                        return@map firestoreListeners.kids?.entries?.first()
                    }
                    .map {
                        // Both a null entry and an entry with a null profile give null.
                        return@map it?.value?.profile
                    }
                    .subscribeOn(ioScheduler)


    /**
     * Registers a snapshot listener on one document, so each later change to it emits a fresh
     * FetchingComplete(kid) on the same stream; the listener keeps running while Firestore
     * delivers snapshots.
     */
    override fun getKidProfileFromPath(profilePath: String): Observable<State> {


        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {

                // Firestore rejects a path with an odd number of segments by throwing here
                // synchronously; the catch below reports that as FetchingError.
                firebaseFirestore
                        .document(profilePath)
                        .addSnapshotListener { document, firebaseFirestoreException ->
                            if (firebaseFirestoreException != null) {
                                Timber.e(firebaseFirestoreException)
                                it.onNext(FetchingError(firebaseFirestoreException))
                            } else {
                                // toObject gives null when the document does not exist, which
                                // leads to FetchingError with an empty Throwable carrying no
                                // message.
                                val kid = document?.toObject(Kid::class.java)
                                if (kid != null)
                                    it.onNext(FetchingComplete(kid))
                                else
                                    it.onNext(FetchingError(Throwable()))
                            }
                        }

            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)
    }

    /**
     * Same listener pattern as getKidProfileFromPath, but maps the document to Parent, whose list
     * of kid ids and fcmTokens arrive with each snapshot.
     */
    override fun getParentFromPath(parentPath: String): Observable<State> {


        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {

                firebaseFirestore
                        .document(parentPath)
                        .addSnapshotListener { document, firebaseFirestoreException ->
                            if (firebaseFirestoreException != null) {
                                Timber.e(firebaseFirestoreException)
                                it.onNext(FetchingError(firebaseFirestoreException))
                            } else {
                                val parent = document?.toObject(Parent::class.java)
                                if (parent != null)
                                    it.onNext(FetchingComplete(parent))
                                else
                                    it.onNext(FetchingError(Throwable()))
                            }
                        }

            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)
    }

    /**
     * Adds the token to the parent's fcmTokens array inside a transaction. arrayUnion adds it only
     * if absent, so repeating the call with the same token keeps one copy.
     */
    override fun updateParentFCMToken(parentPath: String, fcmToken: String): Observable<State> {


        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {

                firebaseFirestore
                        .runTransaction { transaction ->

                            val parentRef = firebaseFirestore.document(parentPath)
                            // update, unlike set, fails when the parent document does not exist;
                            // that failure surfaces as FetchingError in the completion listener.
                            transaction.update(parentRef, "fcmTokens", FieldValue.arrayUnion(fcmToken))
                        }.addOnCompleteListener { task ->
                            if (task.isSuccessful)
                                it.onNext(FetchingComplete(null))
                            else {
                                Timber.e(task.exception)
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)

    }

    /**
     * Listens on the kids subcollection of the parent document, e.g. "parents/abc" becomes
     * "parents/abc/kids"; every snapshot rebuilds and emits the whole list rather than a change
     * set.
     */
    override fun getKids(parentPath: String): Observable<State> {
        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {

                firebaseFirestore
                        .collection(parentPath + "/kids")
                        .addSnapshotListener { querySnapshot, firebaseFirestoreException ->
                            if (firebaseFirestoreException != null) {
                                Timber.e(firebaseFirestoreException)
                                it.onNext(FetchingError(firebaseFirestoreException))
                            } else {
                                val kids = mutableListOf<Kid>()
                                try {
                                    // An empty collection still emits FetchingComplete with an
                                    // empty list. A document that cannot be mapped to Kid throws,
                                    // and the catch then emits FetchingError for the entire
                                    // snapshot instead of skipping that document.
                                    querySnapshot?.documents?.forEach { documentSnapshot ->
                                        val kid = documentSnapshot.toObject(Kid::class.java)
                                        if (kid != null) {
                                            kids.add(kid)
                                            Timber.d("Retrieved Kid: $kid")
                                        }
                                    }
                                    it.onNext(FetchingComplete(kids))

                                } catch (e: Exception) {
                                    Timber.e(e)
                                    it.onNext(FetchingError(e))
                                }

                            }
                        }

            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)
    }


    /**
     * Streams a kid's chat messages ordered by timestamp ascending; Firestore leaves out documents
     * that lack a timestamp field, and every change re-emits the full ordered list.
     */
    override fun getChatMessages(messagesPath: String): Observable<State> {

        return Observable.create<State> {
            it.onNext(FetchingStart())
            try {

                firebaseFirestore
                        .collection(messagesPath)
                        .orderBy("timestamp")
                        .addSnapshotListener { querySnapshot, firebaseFirestoreException ->
                            if (firebaseFirestoreException != null) {
                                Timber.e(firebaseFirestoreException)
                                it.onNext(FetchingError(firebaseFirestoreException))
                            } else {
                                val chatMessages = mutableListOf<ChatMessage>()
                                try {
                                    querySnapshot?.documents?.forEach { documentSnapshot ->
                                        val chatMessage = documentSnapshot.toObject(ChatMessage::class.java)
                                        if (chatMessage != null) {
                                            // Set after mapping, so each message carries its
                                            // Firestore document id, which the delete call can
                                            // then use to address it.
                                            chatMessage.id = documentSnapshot.id
                                            chatMessages.add(chatMessage)
                                            Timber.d("Retrieved ChatMessage: $chatMessage")
                                        }
                                    }
                                    it.onNext(FetchingComplete(chatMessages))


                                } catch (e: Exception) {
                                    Timber.e(e)
                                    it.onNext(FetchingError(e))
                                }

                            }
                        }

            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)
    }


    override fun saveChatMessage(chatMessage: ChatMessage, messagesPath: String): Observable<State> =

            Observable.create<State> {
                try {

                    it.onNext(FetchingStart())
                    // document() with no argument creates a reference with a client-generated id
                    // before anything is written, so the transaction below has a fixed target.
                    val docRef = firebaseFirestore
                            .collection(messagesPath)
                            .document()

                    firebaseFirestore
                            .runTransaction { transaction ->

                                transaction.set(docRef, chatMessage)
                            }.addOnCompleteListener { task ->
                                if (task.isSuccessful)
                                    it.onNext(FetchingComplete(null))
                                else {
                                    Timber.e(task.exception)
                                    it.onNext(FetchingError(Throwable(task.exception)))
                                }
                            }
                } catch (e: Exception) {
                    it.onNext(FetchingError(e))
                }
            }
                    .subscribeOn(ioScheduler)

    /**
     * Sends the pin code to the setPinCode function under the key that matches Parent.pinCode;
     * success carries null content.
     */
    override fun setPinCode(pinCode: String): Observable<State> {
        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {
                val data = mapOf(PIN_CODE_KEY to pinCode)

                firebaseFunctions
                        .getHttpsCallable(SET_PIN_CODE_FUNCTION)
                        .call(data)
                        .continueWith { task ->
                            if (task.isSuccessful) {
                                it.onNext(FetchingComplete(null))
                            } else {
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)

    }

    /**
     * Sends every editable kid field plus kidID to identify the record. parentID is not sent, so
     * this call does not move a kid between parents.
     */
    override fun updateKid(updatedKid: Kid): Observable<State> {
        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {
                val data = mapOf(KID_ID_KEY to updatedKid.kidID,
                        KID_NAME_KEY to updatedKid.name,
                        KID_RATING_KEY to updatedKid.rating,
                        ELF_NAME_KEY to updatedKid.elfName,
                        ELF_CODE_KEY to updatedKid.elfCode)


                firebaseFunctions
                        .getHttpsCallable(UPDATE_KID_FUNCTION)
                        .call(data)
                        .continueWith { task ->
                            if (task.isSuccessful) {
                                it.onNext(FetchingComplete(null))
                            } else {
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)

    }

    /**
     * Only kidID is sent; the rest of the Kid is ignored by this call.
     */
    override fun deleteKid(deletedKid: Kid): Observable<State> {
        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {
                val data = mapOf(KID_ID_KEY to deletedKid.kidID)


                firebaseFunctions
                        .getHttpsCallable(DELETE_KID_FUNCTION)
                        .call(data)
                        .continueWith { task ->
                            if (task.isSuccessful) {
                                it.onNext(FetchingComplete(null))
                            } else {
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)

    }

    /**
     * Sends both ids; the message id is the document id that getChatMessages copies into
     * ChatMessage.id.
     */
    override fun deleteChatMessage(chatMessageId: String, kidId: String): Observable<State> {

        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {
                val data = mapOf(KID_ID_KEY to kidId, MESSAGE_ID_KEY to chatMessageId)

                firebaseFunctions
                        .getHttpsCallable(DELETE_MESSAGE_FUNCTION)
                        .call(data)
                        .continueWith { task ->
                            if (task.isSuccessful) {
                                it.onNext(FetchingComplete(null))
                            } else {
                                Timber.e(task.exception)
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)
    }

    /**
     * triple holds (directory path, source Uri, target file name); the object is stored at
     * directory/fileName in the bucket, and success emits its download URL as a String.
     */
    override fun uploadMedia(triple: Triple<String, Uri, String>): Observable<State> {


        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {
                val firebaseStorageRef = firebaseStorage.reference

                val pathToDir = triple.first
                val uri = triple.second
                val fileName = triple.third

                // child() joins path segments, e.g. "kids/k1/images" plus "a.jpg" addresses
                // kids/k1/images/a.jpg.
                val dirRef = firebaseStorageRef.child(pathToDir)
                val fileRef = dirRef.child(fileName)

                // Images are compressed first; other media are uploaded straight from the Uri path
                val fullPath = if (listOf("jpg", "png", "jpeg").contains(uri.fileType)) BitmapUtil.compressBitmap(fileName, uri) else uri.path
                // The chosen path is opened as a local file, so both the compressed output and
                // uri.path must name a readable file; an open failure is caught below.
                val fileInputStream = FileInputStream(fullPath)

                fileRef
                        .putStream(fileInputStream)


                        .continueWithTask(Continuation<UploadTask.TaskSnapshot, Task<Uri>> { task ->
                            if (!task.isSuccessful) {
                                task.exception?.let {
                                    exception ->
                                    it.onNext(FetchingError(Throwable(exception)))
                                }
                            }
                            // The download URL is requested from the same fileRef once the upload
                            // task finishes; the result of that lookup decides the final emission
                            // below.
                            return@Continuation fileRef.downloadUrl
                        })
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val downloadUri = task.result
                                // The Uri is turned into its String form through the template, so
                                // FetchingComplete holds a String, not a Uri.
                                it.onNext(FetchingComplete("$downloadUri"))
                            } else {
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)
    }

    /**
     * Serialises the request with Gson and reparses it as a JSONObject, the form the callable
     * accepts as structured data, then sends it to the migrateRealmData function.
     */
    override fun migrateDBToFirestore(dbMigrateRequest: DBMigrateRequest): Observable<State> {
        return Observable.create<State> {

            it.onNext(FetchingStart())
            try {
                val data = JSONObject(Gson().toJson(dbMigrateRequest))
                // Logs the whole payload at debug level, including every migrated field.
                Timber.d("Migration Data is: $data")
                firebaseFunctions
                        .getHttpsCallable(MIGRATE_DB_FUNCTION)
                        .call(data)
                        .continueWith { task ->
                            if (task.isSuccessful) {
                                it.onNext(FetchingComplete(null))
                            } else {
                                Timber.e(task.exception)
                                it.onNext(FetchingError(Throwable(task.exception)))
                            }
                        }
            } catch (e: Exception) {
                it.onNext(FetchingError(e))
            }
        }
                .subscribeOn(ioScheduler)

    }

    /**
     * Fetches the instance token. Unlike the other methods it emits no FetchingStart, and a
     * successful task whose token is null emits nothing at all. Success emits FetchingComplete
     * with the token String.
     */
    override fun firebaseInstanceId(): Observable<State> {
        return Observable.create<State> {

            FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener { task: Task<InstanceIdResult> ->
                        if (task.isSuccessful) {
                            val newToken: String? = task.result?.token
                            if (newToken != null) {
                                Timber.d("Token received")
                                it.onNext(FetchingComplete(newToken))
                            }
                        } else
                            it.onNext(FetchingError(Throwable(task.exception)))
                    }
        }
                .subscribeOn(ioScheduler)
    }

}
