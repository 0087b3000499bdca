/*
 * Robolectric tests of SettingsActivity through its settings fragment. click finds a preference by
 * a string-resource key, with 0 standing for the remove_ads key, and performs its click. The tests
 * cover the dark-mode switch, the topic switches, the remove-ads purchase through a replaced
 * billing processor with its callbacks, and the coffee row that opens DonateActivity.
 */
package xyz.ralveria.apkextractor

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.anjlab.android.iab.v3.BillingProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import xyz.ralveria.apkextractor.utils.PreferencesManager

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val activity by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }

    /**
     * remove_ads has a literal key rather than a string resource, so 0 selects it.
     */
    private fun click(keyId: Int) = (activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat)
            .findPreference<Preference>(if (keyId == 0) "remove_ads" else activity.getString(keyId))!!.performClick()

    @Test
    fun darkModeSwitchesNightMode() {
        // The first click turns dark mode on and the second turns it off.
        click(R.string.prefs_dark_mode_key)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        click(R.string.prefs_dark_mode_key)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun topicSwitchesUnsubscribeAndSubscribe() {
        for (key in listOf(R.string.prefs_show_app_updates, R.string.prefs_show_new_apps, R.string.prefs_important_info)) {
            // These switches default to on, so two clicks turn each one off and then on again. The
            // expected log is therefore an unsubscribe followed by a subscribe, for each topic in
            // key order.
            click(key)
            click(key)
        }
        assertEquals(listOf("app_updates", "new_apps", "important_info").flatMap { listOf("unsubscribed from $it", "subscribed to $it") },
                ShadowLog.getLogsForTag("FirebaseMessaging").map { it.msg })
    }

    @Test
    fun removeAdsStartsThePurchaseAndItsCallbacksAnswer() {
        var bought: String? = null
        // The subclass records the product id instead of purchasing. The fragment reads
        // activity.bp at click time, so this replacement is the processor that gets used.
        activity.bp = object : BillingProcessor(activity, "key", activity) {
            override fun purchase(activity: Activity?, productId: String?) = true.also { bought = productId }
        }
        click(0)
        assertEquals("remove_ads", bought)

        assertEquals(1, PurchaseEvents().during { activity.onProductPurchased("remove_ads", purchase("remove_ads")) })
        assertTrue(PreferencesManager(activity).isAdsRemoved)
        // A null error gives the fixed message, whatever the code.
        activity.onBillingError(1, null)
        assertEquals("Purchase Incomplete 🚫", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun coffeeOpensDonateWhichThanksForAPurchase() {
        activity.findViewById<View>(R.id.settings_donate_coffee).performClick()
        // DonateActivity is built from the intent that the coffee click started.
        val donate = Robolectric.buildActivity(DonateActivity::class.java, nextStarted()).setup().get()
        donate.onProductPurchased("donate", purchase("donate"))
        assertEquals("Thank you for the coffee! ❤️", ShadowToast.getTextOfLatestToast())
    }
}
