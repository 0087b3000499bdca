package xyz.ralveria.apkextractor.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import xyz.ralveria.apkextractor.MainActivity
import xyz.ralveria.apkextractor.R
import java.io.File

/**
 * Helpers that the screens share: the extraction folder, toasts, dialogs and the Play Store.
 */
class AppUtils(private val context: Context) {

    /** The folder that extracted APKs are copied into. */
    val extractDir get() = File(Environment.getExternalStorageDirectory(), "APK Extractor")

    fun createDirectories() {
        // An existing folder is left as it is; missing parent folders are made too.
        extractDir.mkdirs()
    }

    /**
     * Gives Java callers showToast(message) with the short duration, as DonateActivity uses it.
     */
    @JvmOverloads
    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, duration).show()
    }

    /** Gives the tab its icon, tinted as unselected. */
    fun setupTabIcon(position: Int, tabLayout: TabLayout) {
        // Each step is null-safe, so a missing tab does nothing. SRC_IN replaces the icon's colour
        // with the tint.
        tabLayout.getTabAt(position)?.setIcon(R.drawable.ic_extracted)?.icon?.setColorFilter(
                ContextCompat.getColor(context, R.color.unselected_tab_color), PorterDuff.Mode.SRC_IN)
    }

    /** Offers an update when remote config names a newer version code than this app's. */
    fun checkUpdates() {
        // Without remote config there is no check at all.
        val latest = MainActivity.remoteConfig?.getLong("latest_version_code") ?: return
        // Remote 5 against an installed code of 4 shows the dialog; equal codes do not.
        if (latest > context.packageManager.getPackageInfo(context.packageName, 0).versionCode)
            AlertDialog.Builder(context)
                    .setTitle("Update available")
                    .setMessage("A newer version of the app is out.")
                    .setPositiveButton("Update") { _, _ -> openPlayStore(context.packageName) }
                    .setNegativeButton("Later", null)
                    .show()
    }

    fun showRateDialog(activity: Activity) {
        AlertDialog.Builder(activity)
                .setTitle("Rate the app")
                .setMessage("Enjoying it? Please rate it on the Play Store.")
                .setPositiveButton("Rate") { _, _ ->
                    PreferencesManager(context).isRated = true
                    // isRated is stored on the tap, whatever the user then does in the store.
                    openPlayStore(context.packageName)
                }
                .setNegativeButton("Exit") { _, _ -> activity.finish() }
                .show()
    }

    /** Opens the package's Play Store page, in the store app or else on the web. */
    fun openPlayStore(packageName: String?) {
        // The market scheme opens the store app; when no app handles it, the web page for the same
        // package opens instead.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        context.startActivity(if (market.resolveActivity(context.packageManager) != null) market
                else Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }

    fun setTopicSubscription(topic: String, enabled: Boolean) {
        with(FirebaseMessaging.getInstance()) {
            // Both calls return at once; the subscription change completes later in the messaging
            // service.
            if (enabled) subscribeToTopic(topic) else unsubscribeFromTopic(topic)
        }
    }
}
