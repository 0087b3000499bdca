package xyz.ralveria.apkextractor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.d_2;
import androidx.fragment.app.u;
import androidx.preference.PreferenceManager;

import c.b.a.a.a.c_2;
import c.b.a.a.a.h_2;

import java.util.HashMap;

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
public final class SettingsActivity extends d_2 implements SharedPreferences.OnSharedPreferenceChangeListener, c_2.c_3 {

    public c_2 bp;

    public SharedPreferences defaultPref;

    private PreferencesManager prefsManager;

    public AppUtils appUtils;

    private HashMap _$_findViewCache;

    @Override
    public void a(int errorCode, Throwable error) {
        Log.d("BILLING ERROR", String.valueOf(error != null ? error.getMessage() : null));

        // Shows the message with the default duration
        AppUtils.showToast$default(appUtils, "Purchase Incomplete 🚫", 0, 2, null);
    }

    @Override
    public void a(String productId, h_2 details) {
        AppUtils utils = appUtils;

        utils.showToast("Ad Removed! - Thanks for your support ❤️", 1);
        String purchaseToken = details.i.g.j;

        prefsManager.setAdsRemoved(true);
        org.greenrobot.eventbus.c_2.c().c(new PurchaseEvent());
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

    // Looks up a view by id, caching the result
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        c_2 processor = this.bp;

        if(!processor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        if(savedInstanceState == null) {
            u transaction = this.i().b();
            transaction.b(R.id.settings, new SettingsFragment());
            transaction.a();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.defaultPref = preferences;
        this.prefsManager = new PreferencesManager(this);
        this.appUtils = new AppUtils(this);
        this.bp = new c_2(this, AppConfig.Companion.getBillingLicenseKey(), this);
        c_2 processor = this.bp;
        processor.c();

        ((ImageView)this._$_findCachedViewById(ViewIds.settings_donate_coffee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View e) {
                SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, DonateActivity.class));
            }
        });
        ((ImageView)this._$_findCachedViewById(ViewIds.settings_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View e) {
                SettingsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        c_2 processor = this.bp;

        processor.g();
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String topic;
        AppUtils utils;
        boolean enabled;
        if(this.getString(R.string.prefs_dark_mode_key).equals(key)) {
            AppCompatDelegate.setDefaultNightMode(prefsManager.isDarkModeEnabled() ? 2 : 1);
        } else {
            if(this.getString(R.string.prefs_show_app_updates).equals(key)) {
                utils = this.appUtils;
                topic = AppConfig.Companion.getAppUpdatesTopic();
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

        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences preferences = this.defaultPref;

        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
