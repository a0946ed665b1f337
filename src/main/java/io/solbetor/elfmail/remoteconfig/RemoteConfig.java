/*
 * A single remote lookup that emits a Long through an Observable.
 */
package io.solbetor.elfmail.remoteconfig;

import rx.Observable;

public interface RemoteConfig {

    Observable<Long> fetchFreeVoiceMessages();


}
