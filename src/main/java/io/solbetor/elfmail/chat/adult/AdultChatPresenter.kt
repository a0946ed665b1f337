/*
 * Wires an adult chat screen to its data: a kid id from the view drives a listener lookup, which
 * supplies the profile path, the message path and the image and audio buckets. Repository results
 * arrive as stateful events that are split by type, so start, error and complete states each drive
 * their own view action. Typed text, uploaded images and uploaded audio all become ChatMessage
 * objects saved under the listener's message path, while deletion is keyed by the kid id. Every
 * binding is collected into one subscription that the caller owns.
 */
package io.solbetor.elfmail.chat.adult

import io.solbetor.common.rx.filters.FilterCharSequenceEmpty
import io.solbetor.common.rx.filters.FilterCharSequenceNotEmpty
import io.solbetor.common.rx.filters.FilterEmptyList
import io.solbetor.common.rx.filters.FilterNotEmptyList
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.repository.ListenerRepository
import io.solbetor.elfmail.repository.entity.KidListener
import rx.Observable
import rx.Subscription
import rx.functions.Func2
import rx.functions.Func3
import rx.subscriptions.CompositeSubscription
import java.util.Date

/**
 * Payload type for typed messages; the media types below are attached only after an upload
 * completes.
 */
private const val PAYLOAD_TEXT_TYPE = "text"

const val PAYLOAD_IMAGE_TYPE = "image"

const val PAYLOAD_AUDIO_TYPE = "audio"

/**
 * Every message built in this presenter is marked with this sender and with STATUS_SENT.
 */
private const val SENDER_PARENT = "parent"

const val STATUS_SENT = "sent"

/**
 * Holds no state between calls; each bind call builds a fresh set of streams.
 */
class AdultChatPresenter(
    private val firestoreRepository: FirestoreRepository,
    private val listenerRepository: ListenerRepository
) {
    /**
     * Must be called once per view, and the returned subscription must be unsubscribed to stop all
     * bindings together.
     */
    fun bind(view: AdultChatView): Subscription {

        // Collects every RxUi binding made below.
        val subscription = CompositeSubscription()

        //Kid Id
        val loadKidId = view.kidIdReceived()
            .share()

        //Kid Listeners
        val getKidListenerResult = loadKidId
            .flatMap(listenerRepository::getKidListener)
            .publish()
            .autoConnect(6)

        // The profile is loaded from the path the listener carries, so it cannot start before the
        // listener arrives.
        val fetchKidProfileResult = getKidListenerResult
            .flatMap { firestoreRepository.getKidProfileFromPath(it.profile) }
            .share()

        //Stateful states
        subscription.add(RxUi.bind(fetchKidProfileResult.ofType(FetchingStart::class.java), view.showLoading()))
        // Loading and error share view actions with the message and delete streams, so the view
        // cannot tell which request they belong to.
        subscription.add(RxUi.bind(fetchKidProfileResult.ofType(FetchingError::class.java), view.showError()))

        //Fetch Kid profile result
        val loadKidProfileResult = fetchKidProfileResult
            .ofType(FetchingComplete::class.java)
            .map { it.content as Kid }
            .share()

        //Show Elf
        subscription.add(RxUi.bind(loadKidProfileResult, view.showElf()))

        //Chat Messages
        val getChatMessagesResult = getKidListenerResult
            .flatMap { firestoreRepository.getChatMessages(it.messages) }
            .share()

        //Stateful states
        subscription.add(RxUi.bind(getChatMessagesResult.ofType(FetchingStart::class.java), view.showLoading()))
        subscription.add(RxUi.bind(getChatMessagesResult.ofType(FetchingError::class.java), view.showError()))

        //Chat Messages result
        val loadChatMessagesResult = getChatMessagesResult
            .ofType(FetchingComplete::class.java)
            .filter { it.content is List<*> }
            .map { it.content as List<ChatMessage> }
            .share()


        // Each emitted list goes to exactly one of these two: messages when non-empty, the empty
        // state otherwise; content that is not a list was dropped above.
        subscription.add(RxUi.bind(loadChatMessagesResult.filter(FilterNotEmptyList<ChatMessage>()), view.showMessages()))
        subscription.add(RxUi.bind(loadChatMessagesResult.filter(FilterEmptyList()), view.showNoMessages()))

        //Chat Message
        val chatTextChanged = view.chatTextChanged()
            .share()

        //Chat message button enable
        subscription.add(RxUi.bind(chatTextChanged.filter(FilterCharSequenceEmpty()), view.disableSendButton()))
        // Each text change toggles the button, so an empty field disables sending.
        subscription.add(RxUi.bind(chatTextChanged.filter(FilterCharSequenceNotEmpty()), view.enableSendButton()))

        //Send chat messages
        val sendMessageResult = view.sendChatTextClicked()
            .withLatestFrom(
                chatTextChanged.filter(FilterCharSequenceNotEmpty()),
                getKidListenerResult,
                Func3<Void, CharSequence, KidListener, Pair<ChatMessage, String>> { _, text, kidListener ->
                    (ChatMessage(null, ChatMessage.PayLoad(text.toString(), type = PAYLOAD_TEXT_TYPE), SENDER_PARENT, STATUS_SENT, Date())) to kidListener.messages
                })
            .flatMap { firestoreRepository.saveChatMessage(it.first, it.second) }
            .share()

        //Errors
        subscription.add(RxUi.bind(sendMessageResult.ofType(FetchingError::class.java), view.showError()))

        //Send Success
        subscription.add(RxUi.bind(sendMessageResult.ofType(FetchingComplete::class.java), view.showMessageSent()))

        //Send More images
        val sendMoreClicked = view.sendMoreClicked()
            .withLatestFrom(getKidListenerResult, Func2<Void, KidListener, String> { _, kidListener -> kidListener.imageBucket })

        // A click before the listener has loaded is dropped by withLatestFrom, so the view only
        // ever receives a real bucket.
        subscription.add(RxUi.bind(sendMoreClicked, view.showSendMore()))

        //Send Audio
        val sendAudioClicked = view.sendAudioClicked()
            .withLatestFrom(getKidListenerResult, Func2<Void, KidListener, String> { _, kidListener -> kidListener.audioBucket })

        // Same rule as the image bucket: clicks before the listener loads emit nothing.
        subscription.add(RxUi.bind(sendAudioClicked, view.showSendAudio()))

        //upload audio
        val uploadAudioResult = view.uploadAudio()
            .flatMap { firestoreRepository.uploadMedia(it) }
            .share()

        // Audio and image uploads both map to uploadingStarted and showError, so the view sees one
        // upload state for both.
        subscription.add(RxUi.bind(uploadAudioResult.ofType(FetchingStart::class.java), view.uploadingStarted()))
        subscription.add(RxUi.bind(uploadAudioResult.ofType(FetchingError::class.java), view.showError()))

        //upload more
        val sendMoreResult = view.uploadImage()
            .flatMap { firestoreRepository.uploadMedia(it) }
            .share()

        subscription.add(RxUi.bind(sendMoreResult.ofType(FetchingStart::class.java), view.uploadingStarted()))
        subscription.add(RxUi.bind(sendMoreResult.ofType(FetchingError::class.java), view.showError()))


        //get download url
        val getImageUrl = sendMoreResult
            .ofType(FetchingComplete::class.java)
            .map { it.content to PAYLOAD_IMAGE_TYPE }

        // Tags each completed upload with its payload type so the merged stream can build the
        // right message.
        val getAudioUrl = uploadAudioResult
            .ofType(FetchingComplete::class.java)
            .map { it.content to PAYLOAD_AUDIO_TYPE }


        // The upload's completed content is cast to String and used as the payload path, for
        // example an audio upload yields a PayLoad of type audio with that path.
        val sendMediaMessageResult = Observable.merge(getImageUrl, getAudioUrl)
            .map {
                val payload = ChatMessage.PayLoad(type = it.second, path = it.first as String)

                ChatMessage(null, payload, SENDER_PARENT, STATUS_SENT, Date())
            }
            .share()

        //with latest
        val sendMediaWithLatest = Observable.combineLatest(
            sendMediaMessageResult,
            getKidListenerResult,
            Func2<ChatMessage, KidListener, Pair<ChatMessage, String>> { message, kidListener ->
                message to kidListener.messages
            })
            .flatMap { pair -> firestoreRepository.saveChatMessage(pair.first, pair.second) }
            .share()

        // Media saves report through the same error and sent actions as text messages.
        subscription.add(RxUi.bind(sendMediaWithLatest.ofType(FetchingError::class.java), view.showError()))
        subscription.add(RxUi.bind(sendMediaWithLatest.ofType(FetchingComplete::class.java), view.showMessageSent()))

        //Delete message results
        val deleteMessageResult = view.onDeleteMessageClicked()
            .withLatestFrom(loadKidId, Func2<ChatMessage, String, Pair<String?, String>> { message, kidId ->
                message.id to kidId
            })
            .flatMap { firestoreRepository.deleteChatMessage(it.first.toString(), it.second) }
            .share()

        // Deletion pairs the clicked message id with the latest kid id, not the listener's message
        // path; clicks before a kid id arrives emit nothing.
        subscription.add(RxUi.bind(deleteMessageResult.ofType(FetchingStart::class.java), view.showLoading()))
        subscription.add(RxUi.bind(deleteMessageResult.ofType(FetchingError::class.java), view.showError()))
        subscription.add(RxUi.bind(deleteMessageResult.ofType(FetchingComplete::class.java), view.showComplete()))

        // The caller ends every stream built here by unsubscribing this.
        return subscription
    }
}
