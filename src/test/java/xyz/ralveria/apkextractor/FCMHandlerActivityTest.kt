/*
 * Tests the screen that shows a push-message payload. open puts the payload on the launcher intent
 * as extras, launches MainActivity and builds FCMHandlerActivity from the intent that MainActivity
 * started. Each test therefore also checks that the extras are forwarded. The tests check which
 * layout is visible and the toolbar title for each payload kind, and that the buttons open the
 * right store page. They also check that back finishes the screen and that a launch with no
 * payload finishes at once.
 */
package xyz.ralveria.apkextractor

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import xyz.ralveria.apkextractor.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class FCMHandlerActivityTest {

    private lateinit var activity: FCMHandlerActivity

    /** Launches MainActivity with the payload, then the screen it forwards to. */
    private fun open(vararg payload: Pair<String, String>) {
        val launch = launcher()
        payload.forEach { launch.putExtra(it.first, it.second) }
        launchMain(launch)
        // The intent MainActivity started is used as it is, so the screen sees exactly the extras
        // that were forwarded.
        activity = Robolectric.buildActivity(FCMHandlerActivity::class.java, nextStarted()).setup().get()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun clickOpensStorePageOf(button: Int, packageName: String) {
        activity.findViewById<View>(button).performClick()
        // Only the suffix is checked, so either the market: address or the web address passes.
        assertTrue(nextStarted()!!.dataString!!.endsWith("details?id=$packageName"))
    }

    @Test
    fun simpleMessageShowsItsTitleAndText() {
        open(AppConfig.messageTitleKey to "Hello", AppConfig.messageTextKey to "News")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fcm_simple_msg_layout).visibility)
        // The message title appears twice, in the toolbar and in the message body.
        assertEquals(listOf("Hello", "Hello", "News"), listOf(R.id.fcm_handler_toolbar_title, R.id.fcm_msg_title, R.id.fcm_msg_text).map(::text))
    }

    @Test
    fun untitledMessageShowsImportantInfo() {
        open(AppConfig.messageTextKey to "News")
        // Without a title key, the toolbar falls back to "Important Info".
        assertEquals("Important Info", text(R.id.fcm_handler_toolbar_title))
    }

    @Test
    fun newAppInstallOpensThePayloadsPackage() {
        open(AppConfig.newAppTextKey to "Try it", AppConfig.newAppPackageKey to "com.other")
        assertEquals("New App", text(R.id.fcm_handler_toolbar_title))
        clickOpensStorePageOf(R.id.install_new_app_btn, "com.other")
    }

    @Test
    fun updateShowsItsViewAndOpensTheStore() {
        open(AppConfig.updateTitleKey to "v2", AppConfig.updateTextKey to "Faster")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fcm_app_updates_layout).visibility)
        assertEquals("Faster", text(R.id.update_text))
        clickOpensStorePageOf(R.id.update_app_btn, "com.example.apkextractor")
        activity.findViewById<View>(R.id.fcm_handler_nav_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noPayloadCloses() {
        // With no intent and so no extras, the activity is already finishing after setup.
        assertTrue(Robolectric.buildActivity(FCMHandlerActivity::class.java).setup().get().isFinishing)
    }
}
