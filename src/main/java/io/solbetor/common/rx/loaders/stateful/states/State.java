package io.solbetor.common.rx.loaders.stateful.states;

/**
 * Tag interface for indicating a state type.
 */
public interface State {
}
