/*
 * Stand-in for the licensing library's result listener, written for this project because the
 * library can't be had: it hears whether a check granted the licence, with the answer's data.
 */
package com.android.vending.licensing;

public interface f {
    void a(boolean result, i data);
}
