package com.android.vending.billing;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Stand-in for Google Play billing (not served): a store that answers unpaid; only a test's own call to pay() makes a purchase paid.
public class BillingClient {

    /** The store's products: sku to price. */
    public static final Map<String, String> prices = new HashMap<String, String>();
    /** Paid purchases not yet consumed. */
    public static final List<JSONObject> owned = new ArrayList<JSONObject>();
    private static int paid;
    private boolean ready;

    /** Test hook: the next purchase is paid. */
    public static void pay() {
        paid++;
    }

    /** Connects when the Play Store app is installed. */
    public boolean startConnection(Context context) {
        return ready = GoogleApiAvailability.isInstalled(context, "com.android.vending");
    }

    public void endConnection() {
        ready = false;
    }

    public String getPrice(String sku) {
        return ready ? prices.get(sku) : null;
    }

    /** The purchase, or null when it is not paid. */
    public JSONObject purchase(Context context, String sku, String payload) throws JSONException {
        if (!ready || paid == 0)
            return null;
        paid--;
        JSONObject p = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", payload);
        owned.add(p);
        return p;
    }

    public boolean consume(String purchaseToken) {
        for (JSONObject p : owned) {
            if (ready && p.optString("purchaseToken").equals(purchaseToken))
                return owned.remove(p);
        }
        return false;
    }

    public List<JSONObject> queryPurchases() {
        return ready ? new ArrayList<JSONObject>(owned) : new ArrayList<JSONObject>();
    }
}
