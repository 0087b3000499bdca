// Stand-in for Firebase Instance ID (Google's server, not served): the id and its token are made
// here, once, and kept.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * A new random id on each process start; Firebase keeps its token across restarts.
     */
    val instanceId: Task<InstanceIdResult> = Tasks.forResult(InstanceIdResult(UUID.randomUUID().toString()))

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}

class InstanceIdResult(val token: String)
