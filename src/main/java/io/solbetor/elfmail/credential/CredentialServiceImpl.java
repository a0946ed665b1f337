/*
 * Implements the credential service on Firebase Authentication. Each method returns a lazy
 * observable whose work starts on the given I/O scheduler at the first subscription. The load
 * methods emit FetchingStart and then, from the Firebase task's completion listener, either
 * FetchingComplete or FetchingError, so failures arrive as values rather than through onError.
 * None of these observables call onCompleted. The cache or replay at the end of each chain means
 * the Firebase call runs once per returned observable, and later subscribers receive the items
 * already emitted.
 */
package io.solbetor.elfmail.credential;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete;
import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart;
import io.solbetor.common.rx.loaders.stateful.states.State;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;

import timber.log.Timber;

public class CredentialServiceImpl implements CredentialService {

    @NonNull
    private final Scheduler mIoScheduler;
    @NonNull
    private final FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();

    public CredentialServiceImpl(@NonNull Scheduler ioScheduler) {
        mIoScheduler = Preconditions.checkNotNull(ioScheduler, "ioScheduler");
    }

    /**
     * Emits one boolean from the current-user check and no completion. cache lets repeated
     * subscriptions to the same observable reuse that answer, while each call to this method
     * checks again. Example: after logOut, an observable obtained earlier that emitted true keeps
     * replaying true.
     */
    @Override
    public Observable<Boolean> hasUserSignedIn() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                if (mFirebaseAuth.getCurrentUser() == null) {
                    subscriber.onNext(false);
                } else {
                    subscriber.onNext(true);
                }
            }
        }).subscribeOn(mIoScheduler).cache();
    }

    @Override
    public Observable<State> loadLogin(@NonNull final String email, @NonNull final String password) {
        Preconditions.checkNotNull(email, "email");
        Preconditions.checkNotNull(password, "password");

        return Observable.create(new Observable.OnSubscribe<State>() {
            @Override
            public void call(final Subscriber<? super State> subscriber) {

                // Start is emitted on the I/O thread before the sign-in request begins, so a
                // subscriber can show progress at once.
                subscriber.onNext(new FetchingStart());

                try {

                    mFirebaseAuth.signInWithEmailAndPassword(email, password)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // There are three outcomes. Success carries the now signed-in
                                    // user, and a failure with an exception carries that
                                    // exception. A failure without one gets a generic message, so
                                    // the subscriber still receives a final state.
                                    if (task.isSuccessful()) {
                                        Timber.d("signInWithEmail:success");
                                        subscriber.onNext(new FetchingComplete<>(mFirebaseAuth.getCurrentUser()));
                                    } else if (task.getException() != null) {
                                        Timber.w("signInWithEmail:failure", task.getException());
                                        subscriber.onNext(new FetchingError(task.getException()));
                                    } else {
                                        subscriber.onNext(new FetchingError(new Throwable("Oops, Something went wrong, please try again.")));
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Timber.w("signInWithEmail:failure", e.getMessage());
                                }
                            });
                } catch (Exception e) {
                    Timber.w("Throwing exception?!", e.getMessage());
                    subscriber.onNext(new FetchingError(e));
                }
            }
        }).subscribeOn(mIoScheduler).replay().autoConnect();
    }

    @Override
    public Observable<State> loadResetPassword(@NonNull final String email) {
        Preconditions.checkNotNull(email, "email");

        return Observable.create(new Observable.OnSubscribe<State>() {
            @Override
            public void call(final Subscriber<? super State> subscriber) {

                subscriber.onNext(new FetchingStart());

                // Unlike login and sign-up, no try block surrounds the start of this request. An
                // exception thrown here therefore reaches the subscriber through RxJava's error
                // path rather than as a FetchingError.
                mFirebaseAuth.sendPasswordResetEmail(email)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Success carries no content; the state itself signals that
                                    // the reset request succeeded.
                                    subscriber.onNext(new FetchingComplete<>(null));
                                } else if (task.getException() != null) {
                                    Timber.w("resetPassword:failure", task.getException());
                                    subscriber.onNext(new FetchingError(task.getException()));
                                } else {
                                    subscriber.onNext(new FetchingError(new Throwable("Oops, Something went wrong, please try again.")));
                                }
                            }
                        });
            }
        }).subscribeOn(mIoScheduler).replay().autoConnect();
    }

    @Override
    public Observable<State> loadSignUp(@NonNull final String email, @NonNull final String password) {
        Preconditions.checkNotNull(email, "email");
        Preconditions.checkNotNull(password, "password");

        return Observable.create(new Observable.OnSubscribe<State>() {
            @Override
            public void call(final Subscriber<? super State> subscriber) {

                subscriber.onNext(new FetchingStart());

                try {

                    mFirebaseAuth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // Same three outcomes as login. On success Firebase has also
                                    // signed the new account in, so the current user is the
                                    // account just created.
                                    if (task.isSuccessful()) {
                                        Timber.d("createUserWithEmail:success");
                                        subscriber.onNext(new FetchingComplete<>(mFirebaseAuth.getCurrentUser()));
                                    } else if (task.getException() != null) {
                                        Timber.w("createUserWithEmail:failure", task.getException());
                                        subscriber.onNext(new FetchingError(task.getException()));
                                    } else {
                                        subscriber.onNext(new FetchingError(new Throwable("Oops, Something went wrong, please try again.")));
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Timber.w("createUserWithEmail:failure", e.getMessage());
                                }
                            });
                } catch (Exception e) {
                    Timber.w("Throwing exception", e.getMessage());
                    subscriber.onNext(new FetchingError(e));
                }
            }
        }).subscribeOn(mIoScheduler).replay().autoConnect();
    }

    @Override
    public Observable<Void> logOut() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // signOut runs at the first subscription, not when logOut is called, so the result
                // must be subscribed to for the user to be signed out. The single null item marks
                // that it has happened, and replay delivers it to later subscribers too.
                mFirebaseAuth.signOut();

                subscriber.onNext(null);
            }
        }).subscribeOn(mIoScheduler).replay().autoConnect();
    }
}
