package io.solbetor.common.rx.loaders.stateful;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete;
import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart;
import io.solbetor.common.rx.loaders.stateful.states.State;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps API calls defined by Retrofit into an API agnostic state chain.
 * @param <T> api model handled by this transformer.
 */
public class RxStatefulLoadingTransformer<T> implements Observable.Transformer<Response<T>, State> {
  @NotNull private final Func1<Response<T>, Observable<? extends State>> mApiErrorConverter;
  @NotNull private final Func1<Throwable, Observable<? extends State>> mErrorConverter;

  /**
   * Construct a new {@link RxStatefulLoadingTransformer}.
   *
   * @param apiErrorConverter for converting an api error response into an API agnostic {@link State}.
   */
  public RxStatefulLoadingTransformer(@NotNull final Func1<Response<T>, Observable<? extends State>> apiErrorConverter) {
    mApiErrorConverter = Preconditions.checkNotNull(apiErrorConverter, "apiErrorConverter");
    // Any error from the source ends the chain as a single FetchingError value instead of an error
    // signal.
    mErrorConverter = new Func1<Throwable, Observable<? extends State>>() {
      @Override
      public Observable<? extends State> call(Throwable throwable) {
        return Observable.just(new FetchingError(throwable));
      }
    };
  }

  @Override
  public Observable<State> call(final Observable<Response<T>> observable) {
    // FetchingStart is always emitted first, because concat subscribes to the request stream only
    // after that single value completes.
    return Observable.concat(Observable.just((State) new FetchingStart()),
        observable.flatMap(new Func1<Response<T>, Observable<? extends State>>() {
          @Override
          public Observable<? extends State> call(Response<T> response) {
            if (response.isSuccessful()) {
              // A successful response may still carry a null body, which FetchingComplete accepts.
              return Observable.<State>just(new FetchingComplete<>(response.body()));
            } else {
              // Unsuccessful responses arrive as values, not errors, so they go to the supplied
              // converter. An exception thrown there also becomes FetchingError.
              return mApiErrorConverter.call(response);
            }
          }
        }).onErrorResumeNext(mErrorConverter));
  }
}
