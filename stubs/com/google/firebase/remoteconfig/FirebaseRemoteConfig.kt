// Stand-in for Firebase Remote Config (Google's server, not served): the values are the defaults
// of the XML resource it is given; with no server, a fetch completes with nothing new to activate.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig {

    private val values = HashMap<String, String>()

    /** The fetch interval only limits calls to the server, which there is not. */
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {}

    /** Reads the `<entry><key>…</key><value>…</value></entry>` pairs of an XML resource. */
    fun setDefaults(resourceId: Int) {
        val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        var tag: String? = null
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") values[key] = parser.text
            }
        }
    }

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getLong(key: String) = values[key]?.toLongOrNull() ?: 0L
}

class FirebaseRemoteConfigSettings {
    class Builder {
        var minimumFetchIntervalInSeconds = 12 * 60 * 60L

        fun build() = FirebaseRemoteConfigSettings()
    }
}
