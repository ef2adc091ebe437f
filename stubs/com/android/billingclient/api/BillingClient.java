// Stand-in for the Play Billing library, which is not on this machine: the billing client. It answers unpaid:
// a flow ends USER_CANCELED unless a test's own call to queuePurchase queued a purchase, which then
// ends OK and is owned until consumed. Callbacks come at once, on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<String[]> queuedPurchases = new ArrayList<>();

    /** For tests only: the next billing flow is paid, under this order id and purchase token. */
    public static void queuePurchase(String orderId, String purchaseToken) {
        queuedPurchases.add(new String[]{orderId, purchaseToken});
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    /**
     * A new client starts here with nothing owned and no history; the Play Billing library answers
     * from the signed-in account, whichever client made the purchase.
     */
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private final List<Purchase> history = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build accepts a missing listener and ignores whether enablePendingPurchases was
         * called; the Play Billing library's build throws IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (queuedPurchases.isEmpty()) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED);
            listener.onPurchasesUpdated(canceled, null);
            // Here the return value also carries the purchase outcome; in the Play Billing library
            // it only reports whether the flow opened, and a cancel arrives later through the
            // listener alone.
            return canceled;
        }
        String[] queued = queuedPurchases.remove(0);
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("productId", params.getSkuDetails().getSku());
            json.put("orderId", queued[0]);
            json.put("purchaseToken", queued[1]);
            json.put("packageName", activity.getPackageName());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(purchase.getPurchaseToken(), purchase);
        history.add(purchase);
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        listener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        return ok;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(owned.values()));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : history) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        }
        historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        int code = owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        consumeListener.onConsumeResponse(new BillingResult(code), token);
    }
}
