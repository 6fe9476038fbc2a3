/*
 * Listener that Debouncer calls with a key once that key's wait ends.
 */
package com.brivinex.eke.activity.common.chat;

public interface DebounceCallback<T> {

    void onDebounced(T object);
}
