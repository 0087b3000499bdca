// Stand-in for Merlin (not served): after bind() it reports the current connectivity through the
// main looper, as Android's sticky broadcast did, and again on each change, until unbind().
package com.novoda.merlin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

interface Connectable {
    fun onConnect()
}

interface Disconnectable {
    fun onDisconnect()
}

class Merlin private constructor(private val context: Context) {

    private val connectables = ArrayList<Connectable>()
    private val disconnectables = ArrayList<Disconnectable>()
    private var bound = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = report()
    }

    fun registerConnectable(connectable: Connectable) {
        connectables.add(connectable)
    }

    fun registerDisconnectable(disconnectable: Disconnectable) {
        disconnectables.add(disconnectable)
    }

    fun bind() {
        if (bound) return
        bound = true
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        Handler(Looper.getMainLooper()).post { report() }
    }

    fun unbind() {
        if (bound) context.unregisterReceiver(receiver)
        bound = false
    }

    private fun report() {
        if (!bound) return
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (network?.isConnected == true) connectables.forEach { it.onConnect() }
        else disconnectables.forEach { it.onDisconnect() }
    }

    class Builder {
        fun withConnectableCallbacks() = this

        fun withDisconnectableCallbacks() = this

        fun build(context: Context) = Merlin(context)
    }
}
