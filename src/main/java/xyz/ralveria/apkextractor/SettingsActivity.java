/*
 * Hosts the settings screen: it places a settings fragment in the layout, wires a donate button
 * and a back button, and reacts to preference edits and in-app purchase callbacks. A billing
 * processor is created and initialized in onCreate, receives activity results, and is released in
 * onDestroy, so those later calls depend on onCreate having run. Preference changes arrive only
 * between onStart and onStop, while this activity is registered as a listener on the default
 * shared preferences. Dark-mode edits switch the app's night mode, and the three notification
 * edits each toggle a topic subscription. A completed purchase records ads as removed and posts a
 * PurchaseEvent.
 */
package xyz.ralveria.apkextractor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import xyz.ralveria.apkextractor.events.PurchaseEvent;
import xyz.ralveria.apkextractor.fragments.SettingsFragment;
import xyz.ralveria.apkextractor.utils.AppConfig;
import xyz.ralveria.apkextractor.utils.AppUtils;
import xyz.ralveria.apkextractor.utils.PreferencesManager;

/*
 * Settings screen/activity
 * Includes donation mechanics
 * Preference change handler also present here
 */
public final class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, BillingProcessor.IBillingHandler {

    /**
     * Created in onCreate with the license key from AppConfig and this activity as its handler, so
     * billing callbacks land on the methods of this class.
     */
    public BillingProcessor bp;

    /**
     * The same instance is used to register and unregister the listener, which keeps the onStart
     * and onStop calls paired.
     */
    public SharedPreferences defaultPref;

    private PreferencesManager prefsManager;

    public AppUtils appUtils;

    /**
     * Maps view ids to views found in this activity's layout and is created lazily on the first
     * lookup.
     */
    private HashMap viewCache;

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The error may be null, in which case the logged text is the string "null".
        Log.d("BILLING ERROR", String.valueOf(error != null ? error.getMessage() : null));

        // Shows the message with the default duration
        appUtils.showToast("Purchase Incomplete 🚫");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        AppUtils utils = appUtils;

        utils.showToast("Ad Removed! - Thanks for your support ❤️", Toast.LENGTH_LONG);
        String purchaseToken = details.purchaseInfo.purchaseData.purchaseToken;

        // The flag is stored before the event is posted, so it is already saved by the time
        // EventBus subscribers receive the PurchaseEvent.
        prefsManager.setAdsRemoved(true);
        EventBus.getDefault().post(new PurchaseEvent());
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    // Looks up a view by id, caching the result
    public View getViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A stored null counts as a miss, so an id that is not in the layout is searched again on
        // every call.
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at the result, and only results it does not
        // claim reach the superclass.
        if(!this.bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids a second SettingsFragment.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commit();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.defaultPref = preferences;
        this.prefsManager = new PreferencesManager(this);
        this.appUtils = new AppUtils(this);
        // bp must be set here before onActivityResult or onDestroy runs, since both use it
        // directly.
        this.bp = new BillingProcessor(this, AppConfig.Companion.getBillingLicenseKey(), this);
        this.bp.initialize();

        ((ImageView)this.getViewById(R.id.settings_donate_coffee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View e) {
                SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, DonateActivity.class));
            }
        });
        ((ImageView)this.getViewById(R.id.settings_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View e) {
                SettingsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the superclass teardown.
        this.bp.release();
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String topic;
        AppUtils utils;
        boolean enabled;
        // Keys are matched against string resources. For example, enabling dark mode makes
        // isDarkModeEnabled true and selects MODE_NIGHT_YES, while disabling it selects
        // MODE_NIGHT_NO. Keys that match none of the four branches are ignored.
        if(this.getString(R.string.prefs_dark_mode_key).equals(key)) {
            AppCompatDelegate.setDefaultNightMode(prefsManager.isDarkModeEnabled() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            if(this.getString(R.string.prefs_show_app_updates).equals(key)) {
                utils = this.appUtils;
                topic = AppConfig.Companion.getAppUpdatesTopic();
                // The new value is read through PreferencesManager rather than from the
                // sharedPreferences argument. Turning the switch off passes false, which turns off
                // the subscription to the app-updates topic.
                enabled = this.prefsManager.isAppUpdatesEnabled();

                utils.setTopicSubscription(topic, enabled);
                return;
            }

            if(this.getString(R.string.prefs_show_new_apps).equals(key)) {
                utils = this.appUtils;
                topic = AppConfig.Companion.getNewAppsTopic();
                enabled = this.prefsManager.isNewAppsEnabled();

                utils.setTopicSubscription(topic, enabled);
                return;
            }

            if(this.getString(R.string.prefs_important_info).equals(key)) {
                utils = this.appUtils;
                topic = AppConfig.Companion.getImportantInfoTopic();
                enabled = this.prefsManager.isImportantInfoEnabled();

                utils.setTopicSubscription(topic, enabled);
                return;
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences preferences = this.defaultPref;

        // Registered here and removed in onStop, so edits are handled only while the screen is
        // visible.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences preferences = this.defaultPref;

        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
