/*
 * Account operations exposed as observables: a signed-in check, sign-out, and login, sign-up and
 * password reset reported as sequences of fetching states.
 */
package io.solbetor.elfmail.credential;

import androidx.annotation.NonNull;

import io.solbetor.common.rx.loaders.stateful.states.State;

import rx.Observable;

public interface CredentialService {

    Observable<Boolean> hasUserSignedIn();

    Observable<State> loadLogin(@NonNull String email, @NonNull String password);

    Observable<State> loadResetPassword(@NonNull String email);

    Observable<State> loadSignUp(@NonNull String email, @NonNull String password);

    Observable<Void> logOut();
}
