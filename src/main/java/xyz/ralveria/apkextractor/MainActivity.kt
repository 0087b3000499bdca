/*
 * Hosts the app's main screen: two tabs in a pager, an ad banner and interstitial, connectivity
 * tracking, remote config and the storage permission flow. onCreate initialises the SDKs, then
 * builds the tabs only once write access to external storage is held; without it a permission view
 * is shown, and the tabs are built later from the permission callback or the grant button. A
 * Merlin callback sets the shared connected flag and reloads ads. EventBus AdEvents, received only
 * between onResume and onPause, show the interstitial. Back presses use a counter that a delayed
 * coroutine clears.
 */
package xyz.ralveria.apkextractor

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.crashlytics.android.Crashlytics
import com.novoda.merlin.Connectable
import com.novoda.merlin.Disconnectable
import com.novoda.merlin.Merlin
import io.fabric.sdk.android.Fabric

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import xyz.ralveria.apkextractor.adapters.MainPagerAdapter
import xyz.ralveria.apkextractor.events.AdEvent
import xyz.ralveria.apkextractor.fragments.AppsFragment
import xyz.ralveria.apkextractor.fragments.ExtractedFragment
import xyz.ralveria.apkextractor.utils.AppConfig
import xyz.ralveria.apkextractor.utils.AppUtils
import xyz.ralveria.apkextractor.utils.PreferencesManager

class MainActivity : AppCompatActivity() {

    /**
     * Stays null until refreshBannerAd runs while online and ads are not removed, so onEvent
     * null-checks it before showing.
     */
    private var interstitialAd: InterstitialAd? = null

    private lateinit var merlin: Merlin
    /**
     * Starts false, so the refreshBannerAd call in onCreate hides the banner until Merlin reports
     * a connection.
     */
    private var connected = false

    /**
     * Counts back presses within the current five-second window; onBackPressed exits only when it
     * is already above zero.
     */
    private var backPressCount = 0

    private lateinit var aUtils: AppUtils
    private lateinit var prefsManager: PreferencesManager

    private val logTag = "xyz.apkextractor"
    private val permissionRequestCode = 101
    /**
     * Read when the activity object is constructed, not on each use; it is handed to
     * MainPagerAdapter in setupViewPager.
     */
    private val fragmentManager = supportFragmentManager

    companion object {
        /**
         * Readable from other classes but assigned only by setupRemoteConfig, so it stays null
         * until an instance of this activity has run onCreate.
         */
        var remoteConfig: FirebaseRemoteConfig? = null
                private set
    }

    /**
     * Reverse of showMainContent: hides the tabs and main view behind the permission view.
     */
    private fun showPermissionView() {
        findViewById<View>(R.id.permission_view).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.main_tabLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.main_view).visibility = View.GONE

        // Pressing the button checks again; if it is still missing, checkPermission requests it
        // once more and keeps this view shown.
        findViewById<Button>(R.id.grant_permission_btn).setOnClickListener(
                {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionRequestCode))
                        setupMainContent()
                })
    }

    /**
     * Builds a new InterstitialAd on every call, replacing any earlier one, and then starts its
     * load.
     */
    private fun loadInterstitialAd(adUnitId: String) {
        interstitialAd = InterstitialAd(this).apply {
            this.adUnitId = adUnitId

            adListener = object : AdListener() {
                override fun onAdClosed() {
                    Log.i(logTag, "Ad closed by user")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Log.i(logTag, "Ad failed to load")
                }
            }
        }

        loadInterstitialRequest()
    }

    /**
     * Returns true only when the permission is already held; on a false result the caller must
     * wait for onRequestPermissionsResult.
     */
    private fun checkPermission(permission: String, requestCode: Int): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag, "Permission is granted")
                true
            } else {
                // The grant dialog is asynchronous; its answer arrives in
                // onRequestPermissionsResult with this requestCode.
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)

                showPermissionView()

                Log.v(logTag, "Permission is revoked")
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(logTag, "Permission is granted")
            return true
        }
    }

    /**
     * The token lookup runs asynchronously and only logs its result; the intent check below runs
     * straight away.
     */
    private fun handleFcmIntent() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener({ task ->
            if (!task.isSuccessful) {
                Log.w(logTag, "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            // Get new Instance ID token
            val token = task.result?.token

            Log.i("FCM TOKEN", token ?: "no token")
        })

        // The whole extras bundle is forwarded under one key when any one of the three message
        // keys is present.
        if (intent.extras != null && (intent.hasExtra(AppConfig.messageTextKey) || intent.hasExtra(AppConfig.newAppTextKey) || intent.hasExtra(AppConfig.updateTextKey))) {
            val newIntent = Intent(this, FCMHandlerActivity::class.java)
            newIntent.putExtra(AppConfig.fcmExtrasKey, intent.extras)
            startActivity(newIntent)
        }
    }

    /**
     * Three outcomes: ads removed deletes the banner view from its parent, online loads banner and
     * interstitial, offline only hides the banner.
     */
    private fun refreshBannerAd() {

        // After removal, findViewById returns null on later calls, so the let chains skip any
        // further removal.
        if (prefsManager.isAdsRemoved) {
            // if user has purchased premium, remove ads
            findViewById<AdView>(R.id.bottom_adview)?.let { adViewRef ->
                (adViewRef.parent as ViewGroup?)?.let { parentView ->
                    parentView.removeView(adViewRef)

                    parentView.invalidate()
                }
            }
        } else if (connected) {
            with(findViewById<AdView>(R.id.bottom_adview)) {
                visibility = View.VISIBLE

                // Each online refresh sends a fresh banner request; onConnect calls this again on
                // every reconnect.
                loadAd(AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build())

                // InterstitialAdListener overrides nothing, so this listener adds no handling of
                // banner events.
                adListener = InterstitialAdListener()
            }

            //Interstitial Ad
            loadInterstitialAd(adUnitId = getString(R.string.full_screen_ad_unit))

        } else {
            //no connection, hide the banner
            findViewById<AdView>(R.id.bottom_adview).visibility = View.GONE
        }
    }

    /**
     * Needs aUtils set first, so it may only run after onCreate has initialised it.
     */
    private fun setupMainContent() {
        showMainContent()

        aUtils.createDirectories()

        aUtils.checkUpdates()

        setupViewPager()
        setupTabs()
    }

    class InterstitialAdListener : AdListener()

    //load interstitial full screen ad on device or emulator
    private fun loadInterstitialRequest() {
        /**
         * Relies on loadInterstitialAd having just assigned the field.
         */
        interstitialAd!!.run {

            //load interstitial ad
            if (!isLoading && !isLoaded) {
                val adRequest = AdRequest.Builder()
                        .addTestDevice("EE57EE2E92AE97673C245584316E6E3A")
                        .build()
                loadAd(adRequest)
            }
        }

    }

    /**
     * The SDK setup order matters: FirebaseApp must be initialised before handleFcmIntent reads
     * the instance ID, and prefsManager must exist before refreshBannerAd reads isAdsRemoved.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //init crashlytics
        Fabric.with(this, Crashlytics())

        //init google firebase
        FirebaseApp.initializeApp(this)

        //get FCM token
        handleFcmIntent()

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))

        //Merlin Connectivity Monitor
        setupConnectivityMonitor()

        //init google remote config
        setupRemoteConfig()

        //init preferences manager
        prefsManager = PreferencesManager(this)

        //app utilities
        aUtils = AppUtils(this)

        // set default mode to support preference
        AppCompatDelegate.setDefaultNightMode(if (prefsManager.isDarkModeEnabled) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)

        //init mobile ads
        MobileAds.initialize(this, getString(R.string.app_id))

        // With connected still false at this point, this first call hides the banner unless ads
        // are removed.
        refreshBannerAd()

        // On API 23 and up without the grant, checkPermission has already requested it and swapped
        // in the permission view, so the main content is built later from
        // onRequestPermissionsResult, or from the grant button once the permission is there.
        if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionRequestCode))
            return // prevent further execution if write permission not granted

        setupMainContent()
    }

    private fun setupViewPager()
    {
        findViewById<ViewPager>(R.id.main_viewPager)
                .run {
                    // Index 0 is AppsFragment and index 1 is ExtractedFragment; setupTabs styles
                    // the tab at index 1.
                    adapter = MainPagerAdapter(fragmentManager, arrayOf(
                            AppsFragment(),
                            ExtractedFragment()
                    ))

                    // link the TabLayout to the ViewPager
                    this@MainActivity.findViewById<TabLayout>(R.id.main_tabLayout).setupWithViewPager(
                            this@MainActivity.findViewById<ViewPager>(R.id.main_viewPager)
                    )
                }
    }

    /**
     * Callbacks update the connected flag; binding is undone in onPause and redone in onResume.
     */
    private fun setupConnectivityMonitor()
    {
        merlin = Merlin.Builder().withConnectableCallbacks().withDisconnectableCallbacks().build(this)

        merlin.registerConnectable(object : Connectable {
            override fun onConnect() {
                connected = true
                refreshBannerAd()
            }
        })

        // Only clears the flag; the banner keeps whatever state it had until the next refresh.
        merlin.registerDisconnectable(object : Disconnectable {
            override fun onDisconnect() {
                connected = false
            }
        })

        merlin.bind()
    }

    /**
     * Defaults from the XML resource apply until a fetch succeeds; with a 3600-second interval,
     * fetches closer together are served from cache.
     */
    private fun setupRemoteConfig()
    {
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // fetch at most once an hour
            minimumFetchIntervalInSeconds = 60 * 60
        }

        remoteConfig?.run {
            setConfigSettings(configSettings)

            setDefaults(R.xml.remote_config_defaults)

            // fetchAndActivate both downloads and applies values; the listener only logs the
            // outcome.
            fetchAndActivate().addOnCompleteListener(RemoteConfigFetchListener)
        }
    }

    /**
     * A single stateless instance serves every fetch, since it only turns success or failure into
     * a log line.
     */
    private object RemoteConfigFetchListener : OnCompleteListener<Boolean?> {
        override fun onComplete(task: Task<Boolean?>) {
            val message =
                    if (task.isSuccessful) "Remote Config Fetched Successfully." else "Remote Config Fetch Failed."

            // Report to Crashlytics
            Crashlytics.log(message)
        }
    }

    /**
     * Must run after setupViewPager, because setupWithViewPager creates the tabs that getTabAt(1)
     * reads; before that it returns null and the custom view is skipped.
     */
    private fun setupTabs()
    {
        findViewById<TabLayout>(R.id.main_tabLayout).run {
            getTabAt(1)?.setCustomView(R.layout.custom_tab)

            //set tab icon
            aUtils.setupTabIcon(position = 1, tabLayout = this)

            // Only the tab at index 1 gets tinting: white when selected, the unselected colour
            // otherwise. Reselection does nothing.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab?.position == 1) //second tab
                    {
                        tab.icon?.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.unselected_tab_color), PorterDuff.Mode.SRC_IN)
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab?.position == 1) //second tab
                    {
                        tab.icon?.setColorFilter(ContextCompat.getColor(this@MainActivity, android.R.color.white), PorterDuff.Mode.SRC_IN)
                    }
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Delivered on the main thread because show() touches the UI. Events sent while the activity
     * is paused are not delivered here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdEvent) {
        if (interstitialAd != null) {
            showInterstitialAd()
        }
    }

    /**
     * If the ad is still loading or failed, the event is dropped and only a log line is written.
     */
    private fun showInterstitialAd() {
        if (interstitialAd!!.isLoaded) {
            interstitialAd?.show()
        } else {
            Log.i("ADMOB_AD", "Ad wasn't loaded.")
        }
    }

    /**
     * Pairs with onResume so that connectivity callbacks and ad events stop while the activity is
     * not in front.
     */
    override fun onPause() {
        super.onPause()
        merlin.unbind()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Only the first result is read, since checkPermission always asks for a single permission.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.permissionRequestCode) {
            // An empty result array, as when the request is interrupted, leaves the current view
            // unchanged.
            if (grantResults.isNotEmpty())
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(
                            packageName,
                            "Permission: ${permissions[0]}was ${grantResults[0]}"
                    )
                    setupMainContent()
                } else {
                    showPermissionView()
                }
        }
    }

    override fun onResume() {
        super.onResume()
        merlin.bind()

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Each branch returns false, including after opening Settings or About.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.menu_settings -> {
                //set app preferences & configs
                startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                return false
            }

            R.id.menu_about -> {
                //about
                startActivity(Intent(this@MainActivity, AboutActivity::class.java))
                return false
            }

            else -> {
                return false
            }
        }
    }


    /**
     * Hide the permission view and show the main content
     */
    private fun showMainContent() {
        findViewById<View>(R.id.permission_view).visibility = View.GONE
        findViewById<TabLayout>(R.id.main_tabLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.main_view).visibility = View.VISIBLE
    }

    /**
     * Runs on every destroy, including recreation, so each one adds to the stored open count.
     */
    override fun onDestroy() {
        super.onDestroy()
        // this open counts once it ends, so the first run's second back press exits
        prefsManager.appOpenCount++
    }

    /**
     * Called from the delayed coroutine in onBackPressed to clear the counter.
     */
    fun setBackPressCount(count: Int) {
        this.backPressCount = count
    }

    /**
     * Example: a first press at count 0 shows the toast and sets it to 1; a second press within
     * five seconds takes the exit path.
     */
    override fun onBackPressed() {
        when {
            backPressCount <= 0 -> {
                backPressCount += 1
                //show toast on press once
                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
            }

            else -> {
                //else exit on press again

                //check and show rate dialog
                with(prefsManager) {
                    // On a later open, if the app has not been rated, the back press shows the
                    // rate dialog instead of exiting. Otherwise the activity exits.
                    if (appOpenCount > 0)
                        if (!isRated)
                            AppUtils(this@MainActivity).showRateDialog(this@MainActivity)
                        else
                            super.onBackPressed()
                    else
                        super.onBackPressed()
                }
            }
        }

        // reset onBackPressed count after 5 secs...
        GlobalScope.launch {
            // Every press starts its own timer, so a timer from an earlier press can reset the
            // count sooner than five seconds after the latest press.
            delay(5000)
            // The delay runs on a background coroutine; the counter is written back on the main
            // thread, where onBackPressed reads and writes it.
            runOnUiThread { setBackPressCount(0) }
        }
    }
}
