package com.android.internal.util;

/** Stand-in (stubs/) for the platform interface ACRA 4 needs; Android 15 no longer has it. */
public interface Predicate<T> {
    boolean apply(T t);
}
