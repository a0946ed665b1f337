/*
 * Drives sign-up validation, registration and the migration of local data that follows, all as
 * RxJava 1 streams wired once in bind. Filters split the view's text changes into empty, invalid
 * and valid branches, and each branch is bound to a view sink. The latest email and matching
 * password are kept in mEmail and mPassword and read when the button is clicked. After a completed
 * sign-up the presenter checks the local elf table. If it is empty, the view opens the elf
 * chooser. Otherwise migrateLocalDB packs the pin code, elves and messages into one
 * DBMigrateRequest, uploads it to Firestore, clears the local tables, stores listeners and opens
 * the kid zone.
 */
package io.solbetor.elfmail.onboarding.signup

import io.solbetor.common.rx.filters.FilterCharSequenceEmpty
import io.solbetor.common.rx.filters.FilterCharSequenceNotEmpty
import io.solbetor.common.rx.filters.FilterNotNull
import io.solbetor.common.rx.filters.FilterNull
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.common.rx.validators.EmailValidator
import io.solbetor.elfmail.credential.CredentialService
import io.solbetor.elfmail.firestore.model.DBMigrateRequest
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.repository.ElfRepository
import io.solbetor.elfmail.repository.ListenerRepository
import io.solbetor.elfmail.repository.PreferenceRepository
import io.solbetor.elfmail.utils.PasswordMatcher
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import java.util.Date

/**
 * Fixed values written into every migrated message: the payload type, a sender label chosen by
 * isChildMessage, and the delivery status.
 */
private const val PAYLOAD_TEXT_TYPE = "text"
private const val SENDER_KID = "kid"
private const val SENDER_PARENT = "parent"
private const val STATUS_SENT = "sent"

class SignUpPresenter(
        private val service: CredentialService,
        private val preferenceRepository: PreferenceRepository,
        internal val elfRepository: ElfRepository,
        private val firestoreRepository: FirestoreRepository,
        private val listenerRepository: ListenerRepository) {

    /**
     * Written as side effects inside the validation streams and read only when the button is
     * clicked. Reading either one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEmail: CharSequence
    private lateinit var mPassword: CharSequence

    internal fun bind(view: SignUpView): Subscription {
        val subscription = CompositeSubscription()

        // Shared because the email and password streams each feed several filtered branches, so a
        // single upstream subscription serves all of them.
        val emailTextChanged = view.emailTextChanged().share()
        val passwordTextChanged = view.passwordTextChanged().share()
        val confirmPasswordTextChanged = view.confirmPasswordTextChanged()

        // showing error if EditText is empty
        val showEmailEmpty = view.showEmailEmpty()
        val showPasswordEmpty = view.showPasswordEmpty()
        val emailTextEmpty = emailTextChanged.filter(FilterCharSequenceEmpty())
        val passwordTextEmpty = passwordTextChanged.filter(FilterCharSequenceEmpty())

        subscription.add(RxUi.bind(emailTextEmpty, showEmailEmpty))
        subscription.add(RxUi.bind(passwordTextEmpty, showPasswordEmpty))

        // showing error if EditText is empty

        // showing error if email is not valid and vice versa
        val showWrongEmail = view.showInvalidEmail()
        val showValidEmail = view.showValidEmail()

        // mEmail is updated for every non-empty text, valid or not, before EmailValidator's result
        // is emitted.
        val emailValidity = emailTextChanged.filter(FilterCharSequenceNotEmpty())
                .flatMap { charSequence ->
                    mEmail = charSequence
                    EmailValidator.getEmailValidity(charSequence)
                }.share()

        val emailTextNotValid = emailValidity.filter({ emailValid -> !emailValid })
        subscription.add(RxUi.bind(emailTextNotValid, showWrongEmail))

        val emailTextValid = emailValidity.filter({ emailValid -> emailValid }).share()
        subscription.add(RxUi.bind(emailTextValid, showValidEmail))

        // showing error if email is not valid and vice versa

        // showing error if password is not syntactically correct and vice versa
        val showPasswordNotValid = view.showPasswordInvalid()
        val showPasswordValid = view.showPasswordValid()

        // PasswordMatcher's result is split on null. FilterNull passes the invalid case and
        // FilterNotNull the valid one, and the non-null value carries on as the password.
        val passwordValidity = passwordTextChanged.filter(FilterCharSequenceNotEmpty())
                .map { PasswordMatcher.passwordMatches(it) }.share()

        val passwordTextNotValid = passwordValidity.filter(FilterNull())
        subscription.add(RxUi.bind(passwordTextNotValid, showPasswordNotValid))

        val passwordTextIsValid = passwordValidity.filter(FilterNotNull()).share()
        subscription.add(RxUi.bind(passwordTextIsValid, showPasswordValid))

        // showing error if password is not syntactically correct and vice versa

        // showing password and confirm password are not matching and vice versa
        val showPasswordNotMatching = view.showPasswordsNotMatching()
        val showPasswordAreMatching = view.showPasswordAreMatching()

        // null when the confirmation differs from the valid password
        val passwordMatching: Observable<CharSequence> = Observable.combineLatest(passwordTextIsValid,
                confirmPasswordTextChanged) { password, confirmPassword ->
            if (password.toString() != confirmPassword.toString()) {
                // Example: for a valid password P, a confirmation that differs from P yields null
                // and shows the mismatch. Typing the rest of P makes the strings equal, and P
                // itself is emitted. Nothing emits until a valid password exists and the
                // confirmation has changed.
                return@combineLatest null
            } else {
                return@combineLatest password
            }
        }

        val passwordsNotMatching = passwordMatching.filter(FilterNull())
        subscription.add(RxUi.bind(passwordsNotMatching, showPasswordNotMatching))

        val passwordsMatching = passwordMatching.filter(FilterNotNull()).share()
        subscription.add(RxUi.bind(passwordsMatching, showPasswordAreMatching))

        // showing password and confirm password are not matching and vice versa

        // registration progress bar and fields enables
        val emailAndPasswordProper = Observable.combineLatest(emailTextValid, passwordsMatching,
                { _, password ->
                    mPassword = password
                    // combineLatest waits until there is at least one valid email and one matching
                    // password, then emits again whenever either side does. Each emission
                    // refreshes mPassword and enables the button.
                    password
                }).share()

        subscription.add(RxUi.bind(emailAndPasswordProper, view.enableButton()))

        // registration progress bar and fields enables

        // registration and login after that
        val registerDone = view.signUpClicked().flatMap {
            // Each click starts one loadSignUp with the stored values. The result is shared, so
            // the start, error and complete branches all observe one request instead of three.
            service.loadSignUp(mEmail.toString(), mPassword.toString())
        }.share()

        subscription.add(RxUi.bind(registerDone.ofType(FetchingStart::class.java),
                view.registrationStarted()))
        subscription.add(RxUi.bind(registerDone.ofType(FetchingError::class.java),
                view.registrationError()))

        // After a completed sign-up, any elves already in the local table mean a kid has used the
        // app before. The result is shared because both the migration branch and the no-account
        // branch read it.
        val hasKidAccount = registerDone.ofType(FetchingComplete::class.java).flatMap {
            elfRepository.getElves().toObservable()
        }.map { it.isNotEmpty() }.share()

        // kid has already made an account, then he/she needs to migrate local db to cloud
        migrateLocalDB(hasKidAccount.filter { it }, subscription, view)

        // when no account has been made
        val noKidAccount = hasKidAccount.filter { !it }.cast(Any::class.java)
        // The cast to Any matches the sink's type, since the same sink is also fed by the
        // migration error stream.
        val showChooseElf = view.showChooseElf()
        subscription.add(RxUi.bind(noKidAccount, showChooseElf))
        // registration and login after that

        return subscription
    }

    /**
     * A single DBMigrateRequest is created per bind and filled by side effects as the streams
     * below run, so it is complete only once the chats stream emits.
     */
    private fun migrateLocalDB(hasKidAccount: Observable<Boolean>,
                               subscription: CompositeSubscription,
                               view: SignUpView) {
        // migration request to firestore
        val migrateRequest = DBMigrateRequest()

        // Each true value reads the stored pin code into the request. The Unit emission only
        // triggers the next step.
        val pinCode = hasKidAccount.flatMap {
            preferenceRepository.readPinCode()
        }.map() { pinCode ->
            migrateRequest.pinCode = pinCode
            return@map Unit
        }

        // For each elf, its Chat is appended first and then its messages are loaded and attached.
        // The two toList calls fold the whole walk into one emission. Example: two elves with
        // three messages each leave two chats of three messages, and chats emits once.
        val chats = pinCode.flatMap {
            elfRepository.getElves().flatMapObservable { elves ->
                Observable.from(elves)
            }.map { elf ->
                val chat = DBMigrateRequest.Chat(
                        kid = DBMigrateRequest.Chat.Kid(
                                elfCode = elf.elfNumber.toString(),
                                elfName = elf.elfName,
                                id = elf.elfId.toString(),
                                name = elf.kidName,
                                rating = elf.rating
                        )
                )

                // The chat must be added before its messages are read, because each message is
                // attached by matching kid.id (the elfId) against ownerId.
                migrateRequest.chats.add(chat)
                return@map elf
            }.flatMap { elf ->
                elfRepository.getAllMessagesByElfId(elf.elfId)
                        .flatMapObservable { messageEntities ->
                            Observable.from(messageEntities)
                        }.map { messageEntity ->
                            val message = DBMigrateRequest.Chat.Message(
                                    id = Date().time.toString(),
                                    payload = DBMigrateRequest.Chat.Message.Payload(
                                            text = messageEntity.content.text,
                                            type = PAYLOAD_TEXT_TYPE),
                                    sender = if (messageEntity.isChildMessage) SENDER_KID else SENDER_PARENT,
                                    status = STATUS_SENT,
                                    timestamp = messageEntity.sentAt.time
                            )

                            // A message is attached to the chat whose kid.id equals its ownerId,
                            // and one without a matching chat is left out. Its id is the current
                            // time in milliseconds, written as text.
                            migrateRequest.chats.forEach { chat ->
                                if (chat.kid.id == messageEntity.ownerId.toString()) {
                                    chat.messages.add(message)
                                }
                            }
                        }.toList()
            }.toList()
        }.distinct()

        // take(1) sends the request once, after the first full emission. The result is shared so
        // the error and success branches see one upload.
        val migrateApiRequest = chats.take(1).flatMap { _ ->
            firestoreRepository.migrateDBToFirestore(migrateRequest)
        }.share()

        // errors when migration database
        val migrateError = migrateApiRequest.ofType(FetchingError::class.java).cast(Any::class.java)
        // A failed migration still leads to the elf chooser, and the local tables stay in place.
        val showChooseElf = view.showChooseElf()
        subscription.add(RxUi.bind(migrateError, showChooseElf))

        // success when migration completed
        val migrateSuccess = migrateApiRequest.ofType(FetchingComplete::class.java)
                .flatMap {
                    // Local tables are cleared only after Firestore reports completion. After
                    // that, listeners are fetched, turned into a pair and saved.
                    elfRepository.deleteAllTables()
                }
                // The kid zone reads the migrated kids from the local listener table.
                .flatMap { firestoreRepository.loadFetchListeners() }
                .ofType(FetchingComplete::class.java)
                .flatMap { firestoreRepository.getListenersPair(it) }
                .flatMap { listenerRepository.saveListeners(it.first, it.second) }

        // The kid zone opens once saveListeners emits.
        subscription.add(RxUi.bind(migrateSuccess, view.showKidZone()))
    }
}
