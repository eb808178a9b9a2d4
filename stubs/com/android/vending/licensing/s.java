/*
 * Stand-in for the licensing library's checker callback, written for this project because the
 * library can't be had. Only the members the game calls: a() refuses, a(i) allows, b() reports
 * an error.
 */
package com.android.vending.licensing;

public interface s {
    void a();

    void a(i data);

    void b();
}
