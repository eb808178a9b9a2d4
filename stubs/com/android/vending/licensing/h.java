/*
 * Stand-in for the licensing library's obfuscator of the cached answer, written for this project
 * because the library can't be had. Nothing is cached, so it has nothing to do.
 */
package com.android.vending.licensing;

public class h {
    public h(byte[] salt, String packageName, String deviceId) {
    }
}
