package xyz.ralveria.apkextractor

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.TransactionDetails
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.ralveria.apkextractor.events.PurchaseEvent

fun app() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun launcher() = app().packageManager.getLaunchIntentForPackage(app().packageName)!!

/**
 * Each call takes the next started activity off the queue, and gives null once none is left.
 */
fun nextStarted(): Intent? = shadowOf(app()).nextStartedActivity

/** Starts MainActivity as the launcher does, on a fresh event bus, with the storage permission. */
fun launchMain(intent: Intent = launcher(), granted: Boolean = true) = EventBus::class.java
        .getDeclaredField("defaultInstance").run {
            // Clears the cached default bus by reflection, so a launch starts with no subscribers
            // left from earlier activities.
            isAccessible = true
            set(null, null)
            if (granted) shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // idle runs the main-looper work posted during setup before the test asserts.
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
        }

/** A purchase as the billing library hands it on once its signature check has passed. */
fun purchase(productId: String) =
        TransactionDetails(PurchaseInfo("{\"productId\":\"$productId\",\"purchaseToken\":\"token\"}", "signature"))

/** Counts the PurchaseEvents that a block posts. */
class PurchaseEvents {
    private var count = 0

    @Subscribe
    fun onPurchase(event: PurchaseEvent) {
        count++
    }

    // The subscriber is unregistered after the block, so count holds only the events the block
    // posted.
    fun during(block: () -> Unit) = EventBus.getDefault().run { register(this@PurchaseEvents); block(); unregister(this@PurchaseEvents); count }
}
