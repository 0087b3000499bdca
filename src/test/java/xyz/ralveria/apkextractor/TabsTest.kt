/*
 * One end-to-end test of both tabs. It installs one package whose sourceDir is a real file and one
 * whose sourceDir is missing, then launches MainActivity and taps both rows. The test checks the
 * failure toast and the absent file, then the copied bytes, the path toast and the ad log. Finally
 * it selects the Extracted tab and checks that the copied APK is listed.
 */
package xyz.ralveria.apkextractor

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.fragment.app.ListFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import xyz.ralveria.apkextractor.utils.AppUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TabsTest {

    /**
     * AppsFragment copies from the sourceDir given here.
     */
    private fun install(name: String, apk: String) = shadowOf(app().packageManager).installPackage(PackageInfo().apply {
        packageName = name
        applicationInfo = ApplicationInfo().apply { packageName = name; sourceDir = apk }
    })

    @Test
    fun tapExtractsTheApkAndTheExtractedTabListsIt() {
        install("com.demo", File(app().filesDir, "demo.apk").apply { writeText("apk bytes") }.path)
        install("com.broken", "/missing/base.apk")
        val activity = launchMain().get()
        val apps = activity.supportFragmentManager.fragments[0] as ListFragment
        // Rows read "label\npackage", so a row is found by its package-name suffix and then
        // clicked through the list view with its own row view.
        val tap = { name: String ->
            val row = (0 until apps.listAdapter!!.count).first { apps.listAdapter!!.getItem(it).toString().endsWith(name) }
            apps.listView.performItemClick(apps.listAdapter!!.getView(row, null, apps.listView), row, 0)
        }
        val folder = AppUtils(activity).extractDir

        tap("com.broken")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Extraction failed"))
        // A failed copy leaves no file behind.
        assertFalse(File(folder, "com.broken.apk").exists())

        tap("com.demo")
        assertEquals("apk bytes", File(folder, "com.demo.apk").readText())
        assertEquals("Extracted to $folder/com.demo.apk", ShadowToast.getTextOfLatestToast())
        // The AdEvent posted after the copy leads to this message under the app's log tag.
        assertTrue("Ad closed by user" in ShadowLog.getLogsForTag("xyz.apkextractor").map { it.msg })

        activity.findViewById<TabLayout>(R.id.main_tabLayout).getTabAt(1)!!.select()
        // Idling lets the newly shown Extracted fragment resume, and it rebuilds its list in
        // onResume.
        idle()
        val extracted = activity.supportFragmentManager.fragments[1] as ListFragment
        // Names are sorted, and the failed extraction left no file, so com.demo.apk is first.
        assertEquals("com.demo.apk", extracted.listAdapter!!.getItem(0))
    }
}
