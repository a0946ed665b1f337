/*
 * Connects a ResetPasswordView to a CredentialService. Each text change goes down either an empty
 * branch or a validation branch, and each click sends a reset request with the last recorded
 * email. The CompositeSubscription returned by bind owns every branch, so unsubscribing it stops
 * them all.
 */
package io.solbetor.elfmail.onboarding.resetpassword

import io.solbetor.common.rx.filters.FilterCharSequenceEmpty
import io.solbetor.common.rx.filters.FilterCharSequenceNotEmpty
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.common.rx.validators.EmailValidator
import io.solbetor.elfmail.credential.CredentialService

import rx.Subscription
import rx.subscriptions.CompositeSubscription

class ResetPasswordPresenter(private val service: CredentialService) {

    /**
     * Written only for non-empty text, whether valid or not, so it keeps the last such value after
     * the field is cleared. It is read when the reset button is clicked.
     */
    private lateinit var mEmail: CharSequence

    internal fun bind(view: ResetPasswordView): Subscription {
        val subscription = CompositeSubscription()
        val emailTextChanged = view.emailTextChanged().share()

        subscription.add(RxUi.bind(
                emailTextChanged.filter(FilterCharSequenceEmpty()),
                view.showEmailEmpty()))
        // check email format
        val emailValid = emailTextChanged
                .filter(FilterCharSequenceNotEmpty())
                .flatMap { t ->
                    mEmail = t
                    // Example: typing "a" records "a" here, and the validator's answer goes to
                    // showInvalidEmail if false or to enableButton if true. Deleting it emits an
                    // empty string, which only the empty branch passes, and mEmail stays "a".
                    EmailValidator.getEmailValidity(t)
                }.share()

        subscription.add(RxUi.bind(emailValid.filter { t -> !t }, view.showInvalidEmail()))
        subscription.add(RxUi.bind(emailValid.filter { t -> t }.share(), view.enableButton()))

        // reset the password
        val resetPasswordResponse = view.resetClicked().flatMap {
            service.loadResetPassword(mEmail.toString())
        }.share()

        // resetPasswordResponse is shared so one request feeds all three branches; without share each
        // ofType subscription would send its own request.
        subscription.add(RxUi.bind(resetPasswordResponse.ofType<FetchingStart>(FetchingStart::class.java),
                view.resetPasswordStarted()))
        subscription.add(RxUi.bind(resetPasswordResponse.ofType<FetchingError>(FetchingError::class.java),
                view.resetPasswordError()))
        subscription.add(RxUi.bind(resetPasswordResponse.ofType<FetchingComplete<*>>(FetchingComplete::class.java),
                view.resetPasswordComplete()))

        return subscription

    }
}
