// Stand-in for the app's in-app billing helper (wrapper of the Google Play billing service), which
// is not rebuilt here. It reaches no store and answers unpaid: setup reports billing unavailable,
// every purchase flow and consume ends in a failure result, and it starts no activity. Listeners are
// called at once on the caller's thread.
package com.pelrarel.statusforwhatsapp.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {

    private static final String TAG = "IabHelper";
    // The store's "billing unavailable" response code.
    private static final int BILLING_UNAVAILABLE = 3;
    private boolean debugLog;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(unavailable("setup"));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(unavailable("purchase of " + sku), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, unavailable("consume of " + purchase.getSku()));
    }

    // No request is ever started here, so none is handled.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private IabResult unavailable(String what) {
        IabResult result = new IabResult(BILLING_UNAVAILABLE, "Billing unavailable (stand-in): " + what);
        if (debugLog) Log.d(TAG, result.toString());
        return result;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // Declared by the two async calls; this stand-in never throws it.
    public static class IabAsyncInProgressException extends Exception {
    }
}
