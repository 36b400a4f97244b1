/*
 * Returns a value on each call; TrackAdapter reads current track ids through it.
 */
package com.evvano.lullabies2.util;

public interface Supplier<T> {
    T get();
}
