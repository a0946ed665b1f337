/*
 * Stand-in for Firestore's FieldValue: arrayUnion adds to an array field the elements it lacks.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public abstract class FieldValue {

    FieldValue() {
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new ArrayUnion(elements);
    }

    /**
     * The stored value that replaces the field's current value (null when the field is missing).
     */
    abstract Object applyTo(Object currentValue);

    private static final class ArrayUnion extends FieldValue {

        private final Object[] elements;

        ArrayUnion(Object[] elements) {
            this.elements = elements;
        }

        @Override
        Object applyTo(Object currentValue) {
            List<Object> array = new ArrayList<>();
            if (currentValue instanceof List) {
                array.addAll((List<?>) currentValue);
            }
            for (Object element : elements) {
                Object stored = DocumentMapper.toStoredValue(element);
                if (!array.contains(stored)) {
                    array.add(stored);
                }
            }
            return array;
        }
    }
}
