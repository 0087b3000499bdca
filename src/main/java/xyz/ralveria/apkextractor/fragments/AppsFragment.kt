/*
 * Lists every installed application, sorted by label, as two-line rows that show the label and the
 * package name. Tapping a row copies that app's source APK into the extraction folder as
 * "<package>.apk", shows the path in a toast and posts an AdEvent. If the copy throws, the user
 * sees a failure toast instead and no event is posted.
 */
package xyz.ralveria.apkextractor.fragments

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.ListFragment
import org.greenrobot.eventbus.EventBus
import xyz.ralveria.apkextractor.events.AdEvent
import xyz.ralveria.apkextractor.utils.AppUtils
import java.io.File

/** The installed apps; a tap copies that app's APK into the extraction folder. */
class AppsFragment : ListFragment() {

    /**
     * This list is kept in the same sorted order as the adapter's rows, so a click position
     * indexes it directly.
     */
    private lateinit var apps: List<ApplicationInfo>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val pm = requireContext().packageManager
        apps = pm.getInstalledApplications(0).sortedBy { it.loadLabel(pm).toString() }
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                apps.map { "${it.loadLabel(pm)}\n${it.packageName}" })
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val utils = AppUtils(requireContext())
        try {
            val apk = File(utils.extractDir, "${apps[position].packageName}.apk")
            // With overwrite set, an earlier extraction of the same package is replaced. A
            // sourceDir that does not exist, such as /missing/base.apk, throws here and ends in
            // the catch below.
            File(apps[position].sourceDir).copyTo(apk, overwrite = true)
            utils.showToast("Extracted to ${apk.path}")
            // The event is posted only after a successful copy.
            EventBus.getDefault().post(AdEvent())
        } catch (e: Exception) {
            utils.showToast("Extraction failed: ${e.message}")
        }
    }
}
