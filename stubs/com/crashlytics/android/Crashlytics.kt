// Stand-in for Crashlytics (a crash-reporting service, not served): messages go to the log.
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    companion object {
        fun log(message: String) {
            Log.i("Crashlytics", message)
        }
    }
}
