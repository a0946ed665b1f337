/*
 * Drives a settings screen: on bind it wires sign-in state, the stored music preference and user
 * input to view callbacks through RxUi.bind. Every resulting Subscription goes into one
 * CompositeSubscription, and the caller unsubscribes that to tear the screen down. The signed-in
 * flag splits into hide and show log-out button streams. A log-out click runs sign-out, then a
 * preference wipe, then table deletion, before the splash is shown. A music toggle is persisted,
 * then routed to the on or off switch callback.
 */
package io.solbetor.elfmail.adultzone.settings;

import androidx.annotation.NonNull;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.filters.FilterFalse;
import io.solbetor.common.rx.filters.FilterTrue;
import io.solbetor.common.rx.ui.RxUi;
import io.solbetor.elfmail.credential.CredentialService;
import io.solbetor.elfmail.repository.ListenerRepository;
import io.solbetor.elfmail.repository.PreferenceRepository;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

class SettingsPresenter {
    @NonNull
    private final CredentialService mService;
    @NonNull
    private final PreferenceRepository mPreferenceRepository;
    @NonNull
    private final ListenerRepository mListenerRepository;


    SettingsPresenter(@NonNull final CredentialService service, @NonNull final PreferenceRepository preferenceRepository, @NonNull final ListenerRepository listenerRepository) {
        mService = Preconditions.checkNotNull(service, "service");
        mPreferenceRepository = Preconditions.checkNotNull(preferenceRepository, "preferenceRepository");
        mListenerRepository = Preconditions.checkNotNull(listenerRepository, "listenerRepository");
    }

    /**
     * Each call builds a fresh set of six bindings, all owned by the returned subscription. The
     * caller must keep it and unsubscribe when the view goes away; binding again without doing so
     * leaves both sets active.
     */
    Subscription bind(@NonNull final SettingsView view) {
        Preconditions.checkNotNull(view, "view");
        final CompositeSubscription subscription = new CompositeSubscription();
        // share() multicasts one upstream subscription to the two filtered branches below, instead
        // of subscribing to hasUserSignedIn twice.
        final Observable<Boolean> signedIn = mService.hasUserSignedIn()
                .share();
        subscription.add(RxUi.bind(signedIn.filter(new FilterFalse()), view.hideLogOutButton()));
        subscription.add(RxUi.bind(signedIn.filter(new FilterTrue()), view.showLogOutButton()));
        subscription.add(RxUi.bind(mPreferenceRepository.isMusicOn(), view.toggleSwitch()));
        // Steps run strictly in sequence per click: preferences are wiped only after logOut emits,
        // tables are deleted only after that, and showSplash receives an item only once
        // deleteAllTables emits.
        subscription.add(RxUi.bind(view.logOutClicked()
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return mService.logOut();
                    }
                })
                .map(new Func1<Void, Void>() {
                    @Override
                    public Void call(Void aVoid) {
                        // deleteAllPreferences runs synchronously inside map, and its Void result
                        // becomes the item handed on to the table deletion.
                        return mPreferenceRepository.deleteAllPreferences();
                    }
                })
                .flatMap(new Func1<Void, Observable<? extends Void>>() {
                    @Override
                    public Observable<? extends Void> call(Void aVoid) {
                        return mListenerRepository.deleteAllTables();
                    }
                }), view.showSplash()));
        // toggleMusic is a side effect inside map, and share() keeps it to one call per toggle.
        // Without it, each of the two filtered subscriptions below would run its own copy of the
        // map and persist the same value twice.
        final Observable<Boolean> musicToggles = view.musicToggled()
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean on) {
                        mPreferenceRepository.toggleMusic(on);
                        return on;
                    }
                })
                .share();
        subscription.add(RxUi.bind(musicToggles.filter(new FilterFalse()), view.switchMusicOff()));
        subscription.add(RxUi.bind(musicToggles.filter(new FilterTrue()), view.switchMusicOn()));
        return subscription;
    }
}
