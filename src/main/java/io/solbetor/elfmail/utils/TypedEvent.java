package io.solbetor.elfmail.utils;

/**
 * An event that tells its type, so FilterTypeMatches can pass only events of one type.
 */
public interface TypedEvent {

    Object getEventType();
}
