/*
 * Checks the purchase flow: an unpaid buy answers User Cancel, and a queued purchase comes back as
 * JSON. That purchase is then listed by consumeAllSku and consumed by its token, while an unknown
 * token reports no success.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;

public class BillingTest extends GameCase {
    @Test
    public void buyGoodsUnpaidIsUserCancel() {
        LuaBridge.buyGoods("gems", "account-1", 3);
        assertEquals("User Cancel", lua(3));
    }

    @Test
    public void buyGoodsPaidGivesThePurchaseThenItIsListedAndConsumed() throws Exception {
        // Queued before buyGoods, so the buy finds a paid purchase that carries this order id and
        // token.
        BillingClient.queuePurchase("order-1", "token-1");
        LuaBridge.buyGoods("gems", "account-1", 3);
        JSONObject purchase = new JSONObject(lua(3));
        assertEquals("gems", purchase.getString("productId"));
        assertEquals("token-1", purchase.getString("purchaseToken"));
        assertEquals("order-1", purchase.getString("orderId"));
        // The account passed to buyGoods comes back as developerPayload, and the package name is
        // the app's own.
        assertEquals("account-1", purchase.getString("developerPayload"));
        assertEquals("main.org.cocos2dx.lua", purchase.getString("packageName"));

        LuaBridge.consumeAllSku(22);
        JSONObject owned = new JSONObject(lua(22));
        // Each product id maps to its purchase as a JSON string, so the value is parsed a second
        // time.
        assertEquals("token-1", new JSONObject(owned.getString("gems")).getString("purchaseToken"));
        assertNotNull(host.await("lua global buglyReport <- consumeAllSku 2:"));

        LuaBridge.consumeSku("token-1");
        assertNotNull(host.await("lua global buglyReport <- consumeSku success :token-1"));
        LuaBridge.consumeSku("token-unknown");
        // run() lets posted work finish first; the await then uses its full 5 s and gets null,
        // because the unknown token never reports success.
        run();
        assertNull(host.await("lua global buglyReport <- consumeSku success :token-unknown"));
    }
}
