/*
 * Wires every stream of KidChatView to the repositories in a single bind call and returns a
 * CompositeSubscription that tears them all down. The kid id becomes a KidListener record, which
 * supplies the profile path, the message collection and both media buckets. The same record also
 * triggers the parent lookup through the listener repository. Repository calls emit FetchingStart,
 * FetchingError and FetchingComplete states; these are split with ofType, and each is bound to a
 * view render function. Text and media sends both end in saveChatMessage on the listener's message
 * collection, and an entered PIN is checked against the parent's PIN to open the adult zone.
 */
package io.solbetor.elfmail.chat.kid

import io.solbetor.common.rx.filters.FilterCharSequenceEmpty
import io.solbetor.common.rx.filters.FilterCharSequenceNotEmpty
import io.solbetor.common.rx.filters.FilterEmptyList
import io.solbetor.common.rx.filters.FilterFalse
import io.solbetor.common.rx.filters.FilterNotEmptyList
import io.solbetor.common.rx.filters.FilterTrue
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.model.Parent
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
 * Sender value for messages written here; KidChatAdapter compares against it to tell the kid's own
 * messages from received ones.
 */
const val SENDER_KID = "kid"
private const val PAYLOAD_TEXT_TYPE = "text"
/**
 * Payload types shared with the adapter and activity to pick layouts and playback.
 */
const val PAYLOAD_IMAGE_TYPE = "image"
const val PAYLOAD_AUDIO_TYPE = "audio"
const val STATUS_SENT = "sent"

class KidChatPresenter(private val firestoreRepository: FirestoreRepository,
                       private val listenerRepository: ListenerRepository) {

    fun bind(view: KidChatView): Subscription {
        val subscription = CompositeSubscription()

        //Loading kid
        val kidListenerResult = view.kidIdReceived().flatMap { kidId ->
            listenerRepository.getKidListener(kidId)
        }.publish().autoConnect(7)

        // The source waits for exactly 7 subscribers before connecting. They are this chain, the
        // messages combineLatest, the send-text and media-save streams, send-more, send-audio and
        // the parent lookup. Adding or removing a consumer of kidListenerResult means changing that
        // count, or the listener lookup never starts or starts before all consumers are attached.
        val kidProfileResult = kidListenerResult.flatMap { listener ->
            firestoreRepository.getKidProfileFromPath(listener.profile)
        }.share()
        // share makes the start, error and complete branches read one profile request rather than
        // each subscribing on its own.
        subscription.add(RxUi.bind(kidProfileResult.ofType(FetchingStart::class.java),
                view.showLoading()))
        subscription.add(RxUi.bind(kidProfileResult.ofType(FetchingError::class.java),
                view.showError()))
        // The complete state carries the Kid. Sharing lets showElf and the messages combineLatest
        // reuse one emission.
        val loadKidResult = kidProfileResult.ofType(FetchingComplete::class.java).map { result ->
            result.getContent() as Kid
        }.share()
        subscription.add(RxUi.bind(loadKidResult, view.showElf()))


        //Loading messages
        val loadMessagesResult = Observable.combineLatest(kidListenerResult, loadKidResult,
                Func2 { listener: KidListener, kid: Kid ->
                    listener
                }).flatMap { listener ->
            firestoreRepository.getChatMessages(listener.messages)
        }.share()

        // The combineLatest above needs a Kid before it emits, so messages load only after showElf
        // has created the adapter that showMessages fills. The Kid value itself is dropped.
        subscription.add(RxUi.bind(loadMessagesResult.ofType(FetchingStart::class.java),
                view.showLoading()))
        subscription.add(RxUi.bind(loadMessagesResult.ofType(FetchingError::class.java),
                view.showError()))

        // Complete states whose content is not a List are dropped before the cast to a message
        // list.
        val messagesResult = loadMessagesResult.ofType(FetchingComplete::class.java)
                .filter { it.getContent() is List<*> }
                .map {
                    @Suppress("UNCHECKED_CAST")
                    it.getContent() as List<ChatMessage>
                }.share()
        // A non-empty list shows the messages and an empty one shows the empty-chat layout, so
        // each update picks one of the two.
        subscription.add(RxUi.bind(messagesResult.filter(FilterNotEmptyList()),
                view.showMessages()))
        subscription.add(RxUi.bind(messagesResult.filter(FilterEmptyList()), view.showNoMessages()))


        //Sending text messages
        val chatText = view.chatTextChanged().share()
        // chatText is shared, so both button filters and the send stream read a single text-change
        // subscription.
        subscription.add(RxUi.bind(chatText.filter(FilterCharSequenceEmpty()),
                view.disableSendButton()))
        subscription.add(RxUi.bind(chatText.filter(FilterCharSequenceNotEmpty()),
                view.enableSendButton()))
        // A send click takes the latest non-empty text and the latest listener. Clicks before
        // either has emitted produce nothing, because withLatestFrom needs a value from each
        // source. The message is saved to the listener's messages collection.
        val sentChatMessage = view.sendChatTextClicked().withLatestFrom(chatText.
                filter(FilterCharSequenceNotEmpty()), kidListenerResult, Func3 {
            _: Void?, t: CharSequence, l: KidListener ->
            Pair(ChatMessage(
                    payload = ChatMessage.PayLoad(text = t.toString(), type = PAYLOAD_TEXT_TYPE),
                    sender = SENDER_KID,
                    status = STATUS_SENT,
                    timestamp = Date()
            ), l.messages)
        }).flatMap { pair ->
            firestoreRepository.saveChatMessage(pair.first, pair.second)
        }.share()
        // Only error and complete states are rendered; a save's FetchingStart shows nothing.
        subscription.add(RxUi.bind(sentChatMessage.ofType(FetchingError::class.java),
                view.showError()))
        subscription.add(RxUi.bind(sentChatMessage.ofType(FetchingComplete::class.java),
                view.showMessageSent()))


        //Send more menu
        val sendMoreResult = view.sendMoreClicked().withLatestFrom(kidListenerResult, Func2 { _: Void?, l: KidListener ->
            l.imageBucket
        })
        // Each send-more click emits the current image bucket, which showSendMore receives as
        // bucketURL; the mic click emits the audio bucket in the same way.
        subscription.add(RxUi.bind(sendMoreResult, view.showSendMore()))
        val sendAudioResult = view.sendAudioClicked().withLatestFrom(kidListenerResult, Func2 { _: Void?, l: KidListener ->
            l.audioBucket
        })
        subscription.add(RxUi.bind(sendAudioResult, view.showSendAudio()))


        //Sending media messages
        val uploadAudioResult = view.uploadAudio().flatMap { payload ->
            firestoreRepository.uploadMedia(payload)
        }.share()
        // Audio and image uploads are separate streams with the same handling: the progress alert
        // on start and an error on failure.
        subscription.add(RxUi.bind(uploadAudioResult.ofType(FetchingStart::class.java),
                view.uploadingStarted()))
        subscription.add(RxUi.bind(uploadAudioResult.ofType(FetchingError::class.java),
                view.showError()))

        val uploadImageResult = view.uploadImage().flatMap { payload ->
            firestoreRepository.uploadMedia(payload)
        }.share()
        subscription.add(RxUi.bind(uploadImageResult.ofType(FetchingStart::class.java),
                view.uploadingStarted()))
        subscription.add(RxUi.bind(uploadImageResult.ofType(FetchingError::class.java),
                view.showError()))

        // Each finished upload is paired with its payload type, so the merged stream can build the
        // matching media message with the upload's content as its path.
        val uploadImageComplete = uploadImageResult.ofType(FetchingComplete::class.java).map {
            Pair(it.getContent(), PAYLOAD_IMAGE_TYPE)
        }
        val uploadAudioComplete = uploadAudioResult.ofType(FetchingComplete::class.java).map {
            Pair(it.getContent(), PAYLOAD_AUDIO_TYPE)
        }

        val downloadUrlResult = Observable.merge(uploadImageComplete, uploadAudioComplete).map {
            ChatMessage(payload = ChatMessage.PayLoad(path = it.first as String, type = it.second),
                    sender = SENDER_KID,
                    status = STATUS_SENT,
                    timestamp = Date())
        }.share()

        // Pairs each new media message with the latest listener so it is saved to that listener's
        // messages collection.
        val sentMediaMessage = Observable.combineLatest(downloadUrlResult, kidListenerResult,
                Func2 { m: ChatMessage, l: KidListener ->
            Pair(m, l.messages)
        }).flatMap {
            firestoreRepository.saveChatMessage(it.first, it.second)
        }.share()
        subscription.add(RxUi.bind(sentMediaMessage.ofType(FetchingError::class.java),
                view.showError()))
        subscription.add(RxUi.bind(sentMediaMessage.ofType(FetchingComplete::class.java),
                view.showMessageSent()))


        //Adult zone
        val parentResult = kidListenerResult.flatMap { listenerRepository.getListener() }.flatMap {
            firestoreRepository.getParentFromPath(it.parent)}.share()
        // The kid listener only triggers this chain; the parent path comes from
        // listenerRepository.getListener().
        subscription.add(RxUi.bind(parentResult.ofType(FetchingStart::class.java),
                view.showLoading()))
        subscription.add(RxUi.bind(parentResult.ofType(FetchingError::class.java),
                view.showError()))
        // Only the stored PIN of the loaded Parent goes on.
        val loadParentResult = parentResult.ofType(FetchingComplete::class.java).map {
            it.getContent() as Parent
        }.map {
            it.pinCode
        }

        // Each entry is compared, ignoring case, with the latest stored PIN, and entries made
        // before the parent loads emit nothing. Example: an entry of 1234 against a stored 1234
        // emits true and opens the adult zone, while 1235 emits false and resets the pad.
        val pinCodeResult = view.onPinCodeEntered().withLatestFrom(loadParentResult,
                Func2 { enteredPin: String, storedPin: String ->
                    enteredPin.equals(storedPin.toString(), true)
                }).share()

        subscription.add(RxUi.bind(pinCodeResult.filter(FilterTrue()), view.goToAdultZone()))
        subscription.add(RxUi.bind(pinCodeResult.filter(FilterFalse()), view.showInvalidPinCode()))

        // The caller owns this subscription, and unsubscribing it stops every stream bound above.
        return subscription
    }
}
