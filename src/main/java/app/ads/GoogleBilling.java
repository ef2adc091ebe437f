/*
 * Runs Google Play in-app purchases for Lua scripts. init builds the BillingClient with a purchase
 * listener and connects it. purchase launches the buy flow, reusing SkuDetails cached from earlier
 * queries or querying them first. The outcome arrives in that listener, which sends purchase JSON,
 * "User Cancel" or "Something error" to the Lua function stored by the latest purchase call.
 * consumeAllPurchases reports owned and past purchases to Lua, and consumePurchase consumes one
 * token while echoing progress to the Lua global buglyReport; every Lua call is posted to the GL
 * thread.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.org.cocos2dx.lua.AppActivity;
import main.org.cocos2dx.lua.GameBase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class GoogleBilling {
    AppActivity activity;
    /**
     * Static, so all instances share it. purchase sets it, and it is read only when the purchase
     * listener's runnables run, not when the flow is launched.
     */
    static int luaCallbackId = 0;
    //for billing
    private Map<String, SkuDetails> skuDetailsCache = new HashMap<>();
    private BillingClient billingClient;

    /**
     * Returns without calling Lua when init hasn't run or the client isn't connected. In the
     * second case it only starts a reconnect; the purchase itself is not retried.
     */
    public void purchase(final String productId,final String developerId,final int callbackId){
        luaCallbackId = callbackId;
        Log.d("GoogleFunction", "Buy gas button clicked.");
        if (billingClient == null) {
            return;
        }
        if(!billingClient.isReady()){
            connectBilling();
            return;
        }
        // Cached details skip the network query and launch the flow at once. developerId is
        // attached as the account identifier and comes back in onPurchasesUpdated as
        // developerPayload.
        if(skuDetailsCache.containsKey(productId)){
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsCache.get(productId))
                    .setObfuscatedAccountId(developerId)
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
            return;
        }
        // Queries a single in-app product. If the response isn't OK or lists nothing, no flow
        // starts and Lua hears nothing.
        List<String> skuList = new ArrayList<> ();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams
                .newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList.size()>0) {
                    for (SkuDetails skuDetails:skuDetailsList){
                        // The cache is keyed by product id and only absent SKUs are added. Entries
                        // are never removed, so the first details stored for an id stay in use.
                        if(!skuDetailsCache.containsKey(skuDetails.getSku()))
                            skuDetailsCache.put(skuDetails.getSku(),skuDetails);
                    }
                    // Only productId was requested, so the first entry is the one used for the
                    // flow.
                    final SkuDetails skuDetail = skuDetailsList.get(0);
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .setObfuscatedAccountId(developerId)
                            .build();
                    billingClient.launchBillingFlow(activity, flowParams);
                }
            }
        });
    }
    /**
     * Must run before any other method. It replaces billingClient and starts the connection, but
     * the connection result is not acted on.
     */
    public void init(AppActivity act){
        activity = act;
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        // With OK and a non-null list, each purchase gets its own runnable. With
                        // two purchases, the same Lua id is called and released twice.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            for (final Purchase purchase : purchases) {
                                activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends the first SKU, the token, the account id set at
                                        // launch (as developerPayload), the order id, the package
                                        // and the purchase time in milliseconds. Any exception,
                                        // such as a purchase with no SKUs, is caught and dropped,
                                        // so Lua gets no call for that purchase.
                                        try{
                                            final JSONObject object = new JSONObject();
                                            object.put("productId", purchase.getSkus().get(0));
                                            object.put("purchaseToken", purchase.getPurchaseToken());
                                            object.put("developerPayload", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                            object.put("orderId", purchase.getOrderId());
                                            object.put("packageName", purchase.getPackageName());
                                            object.put("purchaseTime", purchase.getPurchaseTime());
                                            // Lua receives the JSON and the function is released.
                                            // A nested runnable then forwards the same JSON to the
                                            // Lua global buglyReport, prefixed
                                            // "onPurchasesUpdated:".
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,object.toString());
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                                            ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("buglyReport","onPurchasesUpdated:" + object.toString());
                                                }
                                            });
                                        }
                                        catch (Exception ex){

                                        }

                                    }
                                });
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"User Cancel");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                                }
                            });
                        } else {
                            // Reached by every response code other than OK and USER_CANCELED, and
                            // also by OK with a null purchase list.
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"Something error");
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                                }
                            });
                            // Handle any other error codes.
                        }
                    }
                };
        BillingClient.Builder builder =  BillingClient.newBuilder(act);
        builder.setListener(purchasesUpdatedListener);
        // The billing library requires pending-purchase support to be enabled before build.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        connectBilling();
    }
    /**
     * Reports purchases to Lua without consuming them. Two queries run in parallel, one for
     * currently owned in-app purchases and one for purchase history, and each listener sends its
     * own JSON to callbackId and then releases it. Returns silently, with no Lua call, when the
     * client is missing or not ready.
     */
    public void consumeAllPurchases(final int callbackId){
        if (billingClient == null) {
            return;
        }
        if(!billingClient.isReady()){
            return;
        }
        final PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {

            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord>  purchases) {

                // Builds {firstSku: "<item JSON as a string>"}. Values are strings, not nested
                // objects, and a later record with the same first SKU replaces an earlier one. For
                // example, two history records for one SKU leave a single key holding the last
                // record's fields.
                final JSONObject object = new JSONObject();
                try{
                    // A null history list throws here and lands in the catch, which sends an empty
                    // string to Lua.
                    for (PurchaseHistoryRecord history:purchases){
                        // Rebuilding a Purchase from the record's JSON and signature lets the same
                        // getters be used as for owned purchases.
                        Purchase purchase = new Purchase(history.getOriginalJson(),history.getSignature());
                        JSONObject item = new JSONObject();
                        item.put("productId", purchase.getSkus().get(0));
                        item.put("purchaseToken", purchase.getPurchaseToken());
                        item.put("developerPayload", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        item.put("orderId", purchase.getOrderId());
                        item.put("purchaseTime", purchase.getPurchaseTime());
                        object.put(purchase.getSkus().get(0),item.toString());
                    }
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId,object.toString());
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                        }
                    });
                    ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("buglyReport","consumeAllSku 1:" + object.toString());
                        }
                    });
                }
                catch (Exception e){
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId,"");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                        }
                    });
                }
            }
        };

        // The response code is not checked. An empty list sends nothing to Lua from this listener,
        // leaving only the history listener to answer.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if(purchases!=null && purchases.size()>0){
                    final JSONObject object = new JSONObject();
                    try{
                        for (Purchase purchase:purchases){
                            JSONObject item = new JSONObject();
                            item.put("productId", purchase.getSkus().get(0));
                            item.put("purchaseToken", purchase.getPurchaseToken());
                            item.put("developerPayload", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            item.put("orderId", purchase.getOrderId());
                            item.put("purchaseTime", purchase.getPurchaseTime());
                            object.put(purchase.getSkus().get(0),item.toString());
                        }
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId,object.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                            }
                        });
                        ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("buglyReport","consumeAllSku 2:" + object.toString());
                            }
                        });
                    }
                    catch (Exception e){
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId,"");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                            }
                        });
                    }
                }
            }
        });

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
    }
    /**
     * Returns silently when the client is missing or not ready. Otherwise it logs the token
     * through buglyReport, consumes it asynchronously and logs only success. A failed consume is
     * reported nowhere, and no Lua callback is involved.
     */
    public void consumePurchase(final String purchaseToken){
        if (billingClient == null) {
            return;
        }
        if(!billingClient.isReady()){
            return;
        }
        ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("buglyReport","consumeSku ready :" + purchaseToken);
            }
        });
        ConsumeParams.Builder params =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken);
        final ConsumeParams consumeParams = params.build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, final String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("buglyReport","consumeSku success :" + outToken);
                        }
                    });
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Called by init, and by purchase when the client isn't ready. Neither disconnects nor setup
     * results change any state, so readiness is only seen through isReady on later calls.
     */
    public void connectBilling(){
        if(billingClient==null) return;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        });
    }
}
