/*
 * Shows the donate screen and handles one donation purchase through a billing processor, with the
 * activity as that processor's handler. onCreate builds the processor with the configured licence
 * key and starts its initialization. The donate button starts a purchase of the donate product
 * only when the processor reports that one-time purchases are supported and that it is
 * initialized. Purchase results reach onActivityResult, where the processor gets first claim on
 * them. The processor's callbacks then thank the user or report the error in a toast, and
 * onDestroy releases the processor.
 */
package xyz.ralveria.apkextractor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import xyz.ralveria.apkextractor.utils.AppConfig;
import xyz.ralveria.apkextractor.utils.AppUtils;

/**
 * One donation purchase through its own billing processor, which is also its listener.
 */
public final class DonateActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    public AppUtils appUtils;
    public BillingProcessor bp;

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // With a null error the code is shown, so code 1 gives "Donation incomplete: 1".
        appUtils.showToast("Donation incomplete: " + (error != null ? error.getLocalizedMessage() : errorCode));
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        appUtils.showToast("Thank you for the coffee! ❤️", Toast.LENGTH_LONG);
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that the billing processor does not claim are passed to the superclass.
        if(!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_donate);
        this.appUtils = new AppUtils(this);
        // bp is first assigned here, and onActivityResult and onDestroy use it without a null
        // check, so both depend on onCreate having run.
        this.bp = new BillingProcessor(this, AppConfig.Companion.getBillingLicenseKey(), this);
        bp.initialize();
        this.findViewById(R.id.donate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Purchase only where billing supports it and is ready
                if(bp.isOneTimePurchaseSupported() && bp.isInitialized()) {
                    bp.purchase(DonateActivity.this, getString(R.string.donate_productId), null, null);
                } else {
                    appUtils.showToast("One time purchase not supported");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The processor is released before the superclass tears the activity down.
        bp.release();
        super.onDestroy();
    }
}
