/*
 * Stand-in for the licensing library's checker, written for this project because the library and
 * its licence server can't be had. It ALWAYS refuses: every check answers "not licensed" to its
 * callback, on the main thread after the call returns, as the real answer arrives later. It holds
 * no key and has no way to grant.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class v {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public v(Context context, q policy, String publicKey) {
    }

    public void a(final s callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });
    }
}
