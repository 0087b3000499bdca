package xyz.ralveria.apkextractor.utils

import android.content.Context
import androidx.preference.PreferenceManager
import xyz.ralveria.apkextractor.R

/**
 * The app's settings and state, in the default SharedPreferences that the settings screen writes.
 */
class PreferencesManager(private val context: Context) {

    /**
     * The default file is the one the preference screen writes, so the switch keys read below hold
     * the switches' values.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /** Set once the remove-ads purchase went through. */
    var isAdsRemoved: Boolean
        get() = prefs.getBoolean("ads_removed", false)
        set(value) = prefs.edit().putBoolean("ads_removed", value).apply()

    /**
     * Stored when the user taps Rate in the rate dialog.
     */
    var isRated: Boolean
        get() = prefs.getBoolean("rated", false)
        set(value) = prefs.edit().putBoolean("rated", value).apply()

    /** How many times the app was opened before. */
    var appOpenCount: Int
        get() = prefs.getInt("app_open_count", 0)
        set(value) = prefs.edit().putInt("app_open_count", value).apply()

    /**
     * Dark mode starts off and the three topic switches start on, until a switch is first saved.
     */
    val isDarkModeEnabled get() = isOn(R.string.prefs_dark_mode_key, false)
    val isAppUpdatesEnabled get() = isOn(R.string.prefs_show_app_updates, true)
    val isNewAppsEnabled get() = isOn(R.string.prefs_show_new_apps, true)
    val isImportantInfoEnabled get() = isOn(R.string.prefs_important_info, true)

    /**
     * The default applies only while the key has never been written.
     */
    private fun isOn(keyId: Int, default: Boolean) = prefs.getBoolean(context.getString(keyId), default)
}
