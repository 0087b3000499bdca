package xyz.ralveria.apkextractor.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The main pager's pages; only the page on screen is resumed, so it refreshes when shown. */
class MainPagerAdapter(fm: FragmentManager, private val fragments: Array<Fragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Indexed by the same position as fragments, so there must be exactly two pages or
     * getPageTitle throws.
     */
    private val titles = arrayOf("Apps", "Extracted")

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = titles[position]
}
