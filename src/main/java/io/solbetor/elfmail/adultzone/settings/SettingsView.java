/*
 * Declares the settings screen's two input streams, log-out clicks and music toggles, and six
 * sinks. Each sink is a Func1 that takes an observable and returns a Subscription the presenter
 * can collect and cancel.
 */
package io.solbetor.elfmail.adultzone.settings;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

interface SettingsView {
    Observable<Void> logOutClicked();

    Func1<Observable<Void>, Subscription> showSplash();

    Func1<Observable<Boolean>, Subscription> hideLogOutButton();

    Func1<Observable<Boolean>, Subscription> showLogOutButton();

    Observable<Boolean> musicToggled();

    Func1<Observable<Boolean>, Subscription> switchMusicOn();

    Func1<Observable<Boolean>, Subscription> switchMusicOff();

    Func1<Observable<Boolean>, Subscription> toggleSwitch();
}
