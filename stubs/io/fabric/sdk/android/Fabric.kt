// Stand-in for Fabric (not served): it starts no kits, as there is no reporting server.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {}
}
