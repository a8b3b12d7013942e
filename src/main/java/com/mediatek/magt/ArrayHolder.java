package com.mediatek.magt;

import java.lang.reflect.Array;

/**
 * Reusable records handed out as one array of the wanted length; records survive a resize.
 */
final class ArrayHolder {
    Object[] items;
    private final Class<?> itemClass;

    ArrayHolder(int capacity, Class<?> itemClass, Class<?> arrayClass) {
        this.itemClass = itemClass;
        // Starting from an empty array makes resize create every record through the no-arg
        // constructor.
        items = (Object[]) Array.newInstance(arrayClass.getComponentType(), 0);
        resize(capacity);
    }

    /** Makes items hold exactly length records and returns that length. */
    int resize(int length) {
        if (length != items.length) {
            Object[] next = (Object[]) Array.newInstance(itemClass, length);
            // Shrinking keeps the first length records. Growing keeps all of them and makes only
            // the new slots, e.g. going from 3 to 5 makes two.
            System.arraycopy(items, 0, next, 0, Math.min(length, items.length));
            try {
                for (int i = items.length; i < length; i++) {
                    // itemClass needs a callable no-arg constructor. Otherwise this throws
                    // IllegalStateException and items stays unchanged.
                    next[i] = itemClass.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            items = next;
        }
        return length;
    }

    Object get(int index) {
        return items[index];
    }
}
