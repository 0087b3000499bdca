// Stand-in for Firebase's app object (Google's SDK, not served): it keeps the application context
// that the other Firebase stand-ins read their resources from.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private var default: FirebaseApp? = null

        fun initializeApp(context: Context) = FirebaseApp(context.applicationContext).also { default = it }

        fun getInstance() = default ?: throw IllegalStateException("FirebaseApp is not initialized")
    }
}
