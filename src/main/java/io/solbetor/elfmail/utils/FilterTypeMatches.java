/*
 * Keeps a TypedEvent when its event type equals the given object; that type must be non-null,
 * because equals is called on it.
 */
package io.solbetor.elfmail.utils;

import rx.functions.Func1;

public class FilterTypeMatches implements Func1<TypedEvent, Boolean> {

    private final Object mTypeObject;

    public FilterTypeMatches(Object typeObject) {
        mTypeObject = typeObject;
    }

    @Override
    public Boolean call(TypedEvent typedEvent) {
        return typedEvent.getEventType().equals(mTypeObject);
    }
}
