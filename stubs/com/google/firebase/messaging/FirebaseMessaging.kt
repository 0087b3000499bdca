// Stand-in for Firebase Cloud Messaging (Google's server, not served): with no server to take
// them, topic subscriptions are written to the log.
package com.google.firebase.messaging

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    fun subscribeToTopic(topic: String) = log("subscribed to $topic")

    fun unsubscribeFromTopic(topic: String) = log("unsubscribed from $topic")

    private fun log(message: String): Task<Void> {
        Log.i("FirebaseMessaging", message)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
