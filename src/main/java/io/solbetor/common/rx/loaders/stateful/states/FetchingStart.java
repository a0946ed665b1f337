package io.solbetor.common.rx.loaders.stateful.states;

/**
 * State indication data fetching start.
 */
public final class FetchingStart implements State {
}
