// Stand-in for Tencent's analytics SDK, which no registry serves and whose server can't be reached
// here: it sends nothing anywhere and writes each tracked event to the Android log.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {
    public static void trackCustomEvent(Context context, String event, String... args) {
        Log.i("StatService", "trackCustomEvent " + event + " " + Arrays.toString(args));
    }
}
