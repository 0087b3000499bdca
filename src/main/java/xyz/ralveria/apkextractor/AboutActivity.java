/*
 * Shows an about page and offers a one-time purchase that removes ads. onCreate must run first. It
 * sets the layout and creates the preferences, utilities and billing processor, then initializes
 * billing and builds the page, whose purchase listener reads that processor. A purchase started
 * from the page comes back through onActivityResult, which hands it to the processor. The
 * processor then calls onProductPurchased, which stores the ads-removed flag and posts a
 * PurchaseEvent on the default EventBus, or onBillingError, which shows a toast.
 */
package xyz.ralveria.apkextractor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import c.f.b.g.a_2;

import org.greenrobot.eventbus.EventBus;

import xyz.ralveria.apkextractor.events.PurchaseEvent;
import xyz.ralveria.apkextractor.utils.AppConfig;
import xyz.ralveria.apkextractor.utils.AppUtils;
import xyz.ralveria.apkextractor.utils.PreferencesManager;

import java.util.HashMap;

/**
 * Hosts the about page and receives the billing callbacks through BillingProcessor.IBillingHandler, so this activity is
 * both the billing listener and its host.
 */
public final class AboutActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created lazily by getViewById and never cleared. It maps a view id to the View found for it.
     */
    private HashMap viewCache;
    public PreferencesManager prefsManager;
    public AppUtils appUtils;
    /**
     * Assigned and initialized only in onCreate, so getBp, the purchase listener and
     * onActivityResult depend on onCreate having run.
     */
    public BillingProcessor bp;

    /**
     * Fills about_frame with the view returned by a_2's c() after configuring it from string and
     * drawable resources; the cast assumes about_frame is a FrameLayout.
     */
    private final void setupAboutPage() {
        this.setTheme(R.style.AppThemeLight);
        View aboutFrame = this.findViewById(R.id.about_frame);
        FrameLayout aboutFrameLayout = (FrameLayout)aboutFrame;
        a_2 aboutView = a_2.a(this);
        aboutView.c(this.getString(R.string.my_name), this.getString(R.string.my_phone_num));
        aboutView.a(this.getString(R.string.my_fb_id));
        aboutView.g(this.getString(R.string.my_twitter_id));
        aboutView.a();
        aboutView.b();
        aboutView.e(this.getString(R.string.playstore_username));
        aboutView.f(this.getString(R.string.share_app));
        aboutView.a(R.string.my_email);
        aboutView.d(this.getString(R.string.my_linkedin_id));
        aboutView.C();
        aboutView.a(false);
        aboutView.f(13);
        aboutView.l(this.getString(R.string.my_name));
        aboutView.m(this.getString(R.string.about_subtitle));
        aboutView.g(4);
        aboutView.k(this.getString(R.string.about_me));
        aboutView.h(R.drawable.nurudroid);
        aboutView.e(R.drawable.about_cover);
        aboutView.c(R.string.app_name);
        aboutView.C();
        aboutView.b(2);
        // The listener fetches the processor through getBp at click time rather than capturing it
        // here.
        aboutView.b(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Start the one-time purchase only when billing supports it and is ready
                if(AboutActivity.this.getBp().isOneTimePurchaseSupported())
                    if(AboutActivity.this.getBp().isInitialized()) {
                        BillingProcessor billingProcessor = AboutActivity.this.getBp();
                        Activity activity = AboutActivity.this;
                        // The product id comes from the go_pro_productId resource; the outcome
                        // arrives later via onActivityResult and then onProductPurchased or
                        // onBillingError.
                        billingProcessor.purchase(activity, activity.getString(R.string.go_pro_productId), null, null);
                        return;
                    }

                // Reached when either check fails; the message goes only to standard output, so
                // the user gets no feedback.
                System.out.println("One time purchase not supported");
            }
        });

        aboutView.a(new Intent(this, DonateActivity.class));
        aboutView.c(true);
        aboutView.b(false);

        a_2 aboutBuilder = aboutView;
        View onCreateCompoundView = aboutBuilder.c();
        aboutFrameLayout.addView(onCreateCompoundView);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The instanceof test is false only for a null error, so a null error logs the text "null"
        // here.
        Log.d("BILLING ERROR", String.valueOf(error instanceof Throwable ? error.getMessage() : null));
        AppUtils utils = this.appUtils;

        // There is no space after the colon, and a null error appends the literal null: the toast
        // then reads "An error occurred:null".
        StringBuilder message = (new StringBuilder()).append("An error occurred:");
        String errorMessage = error instanceof Throwable ? error.getLocalizedMessage() : null;
        utils.showToast(message.append(errorMessage).toString());
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The productId is not compared, so any purchased product sets the ads-removed flag.
        AppUtils utils = this.appUtils;

        utils.showToast("Ad Removed! - Thanks for your support :)", Toast.LENGTH_LONG);

        String purchaseId = details.purchaseInfo.purchaseData.purchaseToken;
        PreferencesManager preferences = this.prefsManager;

        // The flag is stored before the event is posted, so a subscriber that reads preferences on
        // the event already sees true.
        preferences.setAdsRemoved(true);
        EventBus.getDefault().post(new PurchaseEvent());
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results not consumed by the billing flow go to the default handling
        if(!this.bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        this.prefsManager = new PreferencesManager(this);
        this.appUtils = new AppUtils(this);
        // Passing this as the handler routes all billing callbacks to this activity; initialize
        // runs before setupAboutPage wires the purchase listener.
        this.bp = new BillingProcessor(this, AppConfig.Companion.getBillingLicenseKey(), this);
        this.bp.initialize();
        this.setupAboutPage();
        ((ImageView)this.getViewById(R.id.about_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AboutActivity.this.finish();
            }
        });
    }


    /**
     * On the first call for an id, the lookup misses the cache, so findViewById runs and its
     * result is stored; later calls return the stored View. A null result is stored too, but get
     * then returns null, so that id is looked up again on every call.
     */
    public View getViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public final BillingProcessor getBp() {
        return this.bp;
    }
}
