/*
 * Inflates the settings from XML and wires the remove_ads preference, if present, to the hosting
 * SettingsActivity's billing processor.
 */
package xyz.ralveria.apkextractor.fragments

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import xyz.ralveria.apkextractor.R
import xyz.ralveria.apkextractor.SettingsActivity

/** The settings; remove ads starts the go-pro purchase through SettingsActivity's processor. */
class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // The listener returns the purchase call's Boolean as "click handled". The cast requires
        // that SettingsActivity hosts this fragment.
        findPreference<Preference>("remove_ads")?.setOnPreferenceClickListener {
            (activity as SettingsActivity).bp.purchase(activity, getString(R.string.go_pro_productId))
        }
    }
}
