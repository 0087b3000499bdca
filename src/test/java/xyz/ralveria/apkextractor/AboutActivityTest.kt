/*
 * Robolectric tests for AboutActivity. They gather the about frame's TextViews, check its texts,
 * click rows and read the intents that were started. They also call the billing callbacks directly
 * and check the ads-removed flag and the toasts.
 */
package xyz.ralveria.apkextractor

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import xyz.ralveria.apkextractor.utils.PreferencesManager

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    private val activity by lazy { Robolectric.buildActivity(AboutActivity::class.java).setup().get() }

    /**
     * Walks the view tree depth-first and keeps only TextViews, so images and other leaves add
     * nothing.
     */
    private fun texts(view: View): List<TextView> =
            if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull(view as? TextView)

    @Test
    fun pageShowsItsTextsAndRowsStartTheirIntents() {
        // associateBy keeps the last view when two rows share a text.
        val rows = texts(activity.findViewById(R.id.about_frame)).associateBy { it.text.toString() }
        assertTrue(rows.keys.containsAll(listOf("Developer Name", "Android developer", "A short brief about the developer.")))
        rows.getValue("LinkedIn").performClick()
        assertEquals("https://www.linkedin.com/in/developer", nextStarted()!!.dataString)
        rows.getValue("Donate").performClick()
        assertEquals(DonateActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun purchaseRemovesAdsAndAnErrorShowsItsMessage() {
        // during counts only the events posted inside the block, so exactly one PurchaseEvent must
        // come from this callback.
        assertEquals(1, PurchaseEvents().during { activity.onProductPurchased("remove_ads", purchase("remove_ads")) })
        assertTrue(PreferencesManager(activity).isAdsRemoved)
        activity.onBillingError(1, Throwable("declined"))
        // The expected message has no space after the colon.
        assertEquals("An error occurred:declined", ShadowToast.getTextOfLatestToast())
    }
}
