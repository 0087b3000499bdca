/*
 * Tests MainActivity through launchMain, which resets the default EventBus and can grant the
 * storage permission before setup. The tests cover startup, tab icon tinting, the permission flow,
 * menu navigation, the banner's dependence on connectivity and the ads-removed flag, the
 * back-press exit, the rate dialog and the update dialog. Preferences written in a test persist
 * across its launches, and the banner and rate tests rely on that.
 */
package xyz.ralveria.apkextractor

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import xyz.ralveria.apkextractor.utils.AppUtils
import xyz.ralveria.apkextractor.utils.PreferencesManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Returns the messages ShadowLog recorded for one tag.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun startsWithPermission() {
        val activity = launchMain().get()
        assertEquals("APK Extractor", activity.supportActionBar!!.title)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.permission_view).visibility)
        assertTrue(AppUtils(activity).extractDir.isDirectory)
        // The list must match exactly, so no other message may be logged under this tag.
        assertEquals(listOf("Remote Config Fetched Successfully."), logged("Crashlytics"))
        // single() fails unless exactly one token message was logged.
        assertTrue(logged("FCM TOKEN").single().isNotEmpty())
    }

    @Test
    fun tabsTintTheExtractedIconBySelection() {
        val activity = launchMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.main_tabLayout)
        assertEquals(listOf("Apps", "Extracted"), (0..1).map { tabs.getTabAt(it)!!.text })
        val extracted = tabs.getTabAt(1)!!
        // Builds the expected filter from a colour resource, with the same SRC_IN mode that
        // setupTabIcon uses.
        val tint = { color: Int -> PorterDuffColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_IN) }
        assertTrue(extracted.customView != null)
        // The icon starts with the unselected tint, turns white when its tab is selected and
        // returns to the unselected tint when the Apps tab is chosen.
        assertEquals(tint(R.color.unselected_tab_color), extracted.icon!!.colorFilter)
        extracted.select()
        assertEquals(tint(android.R.color.white), extracted.icon!!.colorFilter)
        tabs.getTabAt(0)!!.select()
        assertEquals(tint(R.color.unselected_tab_color), extracted.icon!!.colorFilter)
    }

    @Test
    fun permissionViewStaysUntilGranted() {
        // Without the permission, the permission view shows and the tabs stay hidden.
        val activity = launchMain(granted = false).get()
        val permissionView = activity.findViewById<View>(R.id.permission_view)
        val tabs = activity.findViewById<TabLayout>(R.id.main_tabLayout)
        assertEquals(View.VISIBLE, permissionView.visibility)
        assertEquals(View.GONE, tabs.visibility)
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<Button>(R.id.grant_permission_btn).performClick()
        assertEquals(permissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // A denial reported with the test's request code leaves the permission view up.
        activity.onRequestPermissionsResult(101, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(View.VISIBLE, permissionView.visibility)
        shadowOf(app()).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(101, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.GONE, permissionView.visibility)
        // After the grant both tabs are set up.
        assertEquals(2, tabs.tabCount)
        // granted in the system settings instead, the button itself opens the main content
        shadowOf(app()).denyPermissions(*permissions)
        // Denying first makes the relaunch show the permission view again. The later grant arrives
        // with no result callback, so only the button click can hide the view.
        val retried = launchMain(granted = false).get()
        shadowOf(app()).grantPermissions(*permissions)
        retried.findViewById<Button>(R.id.grant_permission_btn).performClick()
        assertEquals(View.GONE, retried.findViewById<View>(R.id.permission_view).visibility)
    }

    @Test
    fun menuOpensSettingsAndAbout() {
        val activity = launchMain().get()
        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        assertEquals(SettingsActivity::class.java.name, nextStarted()!!.component!!.className)
        shadowOf(activity).clickMenuItem(R.id.menu_about)
        assertEquals(AboutActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun bannerFollowsConnectivityAndPremium() {
        // With default preferences and a network, the banner is visible.
        assertEquals(View.VISIBLE, launchMain().get().findViewById<View>(R.id.bottom_adview).visibility)
        PreferencesManager(app()).isAdsRemoved = true
        // the connect report refreshes the banner again after it was removed
        assertNull(launchMain().get().findViewById<AdView>(R.id.bottom_adview))
        PreferencesManager(app()).isAdsRemoved = false
        // With no active network, the banner stays in the layout but is GONE, unlike the
        // ads-removed case where it is absent.
        shadowOf(app().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(View.GONE, launchMain().get().findViewById<View>(R.id.bottom_adview).visibility)
    }

    @Test
    fun firstRunExitsOnSecondBackPress() {
        val activity = launchMain().get()
        // On a first run, the first back press only shows a toast and the second one finishes the
        // activity.
        activity.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterUnratedRunOffersTheRateDialog() {
        // The first launch is destroyed so that the next launch counts as a later run. Because the
        // app is still unrated, two back presses there show the rate dialog instead of finishing.
        launchMain().destroy()
        val activity = launchMain().get()
        activity.onBackPressed()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted by the click before the checks.
        idle()
        assertTrue(PreferencesManager(app()).isRated)
        assertTrue(nextStarted()!!.dataString!!.endsWith("details?id=xyz.ralveria.apkextractor"))
    }

    @Test
    fun updateIsOfferedOnlyForANewerVersion() {
        launchMain()
        // At the installed version code, no update dialog is shown.
        assertNull(ShadowDialog.getLatestDialog())
        // Setting the installed version code to 0 lets the remote latest_version_code exceed it,
        // because checkUpdates offers an update only when that code is strictly greater.
        shadowOf(app().packageManager).getInternalMutablePackageInfo(app().packageName).versionCode = 0
        launchMain()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(nextStarted()!!.dataString!!.endsWith("details?id=xyz.ralveria.apkextractor"))
    }
}
