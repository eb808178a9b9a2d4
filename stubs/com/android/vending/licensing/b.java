/*
 * Stand-in for the licensing library's adapter from a checker callback to a result listener,
 * written for this project because the library can't be had: a refusal or an error reaches the
 * listener as "not granted", an allowance as "granted" with its data.
 */
package com.android.vending.licensing;

public class b implements s {
    private final f listener;

    public b(f listener) {
        this.listener = listener;
    }

    @Override
    public void a() {
        listener.a(false, null);
    }

    @Override
    public void a(i data) {
        listener.a(true, data);
    }

    @Override
    public void b() {
        listener.a(false, null);
    }
}
