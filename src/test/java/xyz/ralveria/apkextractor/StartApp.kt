package xyz.ralveria.apkextractor

import android.Manifest
import android.os.Looper
import androidx.fragment.app.ListFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: starts the app in its host, Robolectric, as a user would (storage permission
 * granted, launcher intent) and prints what the screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before launch, so MainActivity shows the tabs instead of the permission view.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Runs queued main-looper work before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = activity.findViewById<TabLayout>(R.id.main_tabLayout)
        println("Toolbar: " + activity.supportActionBar?.title)
        println("Tabs: " + (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text })
        // fragments[0] is the Apps page, the first one the pager adds.
        val apps = (activity.supportFragmentManager.fragments[0] as ListFragment).listAdapter!!
        // At most five rows are printed, each with its newline shown as " | ".
        println("Apps:")
        (0 until minOf(5, apps.count)).forEach { println("  " + apps.getItem(it).toString().replace("\n", " | ")) }
    }
}
