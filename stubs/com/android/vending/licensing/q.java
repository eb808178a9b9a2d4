/*
 * Stand-in for the licensing library's policy, written for this project because the library can't
 * be had. It allows nothing: the stand-in checker always refuses.
 */
package com.android.vending.licensing;

import android.content.Context;

public class q {
    public q(Context context, h obfuscator) {
    }
}
