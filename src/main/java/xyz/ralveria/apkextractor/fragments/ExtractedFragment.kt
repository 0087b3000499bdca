package xyz.ralveria.apkextractor.fragments

import android.widget.ArrayAdapter
import androidx.fragment.app.ListFragment
import xyz.ralveria.apkextractor.utils.AppUtils

/** The APKs in the extraction folder, listed afresh each time the tab is shown. */
class ExtractedFragment : ListFragment() {

    override fun onResume() {
        super.onResume()
        // list gives null when the folder is missing or unreadable, and orEmpty turns that into an
        // empty list.
        val apks = AppUtils(requireContext()).extractDir.list { _, name -> name.endsWith(".apk") }
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, apks.orEmpty().sorted())
    }
}
