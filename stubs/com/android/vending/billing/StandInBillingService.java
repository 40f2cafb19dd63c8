// Stand-in for the Play Store billing service binder, which no registry serves: a plain
// stand-in that answers unpaid. It lists the products it was handed, owns nothing unless a
// test says so, and never completes a purchase.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;

    private final List<String> products;
    private final ArrayList<String> owned = new ArrayList<String>();

    /** products: JSON object strings as the store has them; null or empty means none. */
    public StandInBillingService(List<String> products) {
        this.products = products == null ? new ArrayList<String>() : new ArrayList<String>(products);
    }

    /** Only tests call this: marks the given product ids as owned. */
    public void setOwnedForTest(String... productIds) {
        owned.clear();
        owned.addAll(Arrays.asList(productIds));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // apiVersion and type are ignored, unlike the real service.
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // Only product ids are returned; the Play Store service also fills purchase data and
        // signature lists.
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return result;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        if (products.isEmpty()) {
            result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return result;
        }
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> requested = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (requested != null) {
            for (String id : requested) {
                for (String product : products) {
                    if (id.equals(productId(product))) {
                        details.add(product);
                    }
                }
            }
        }
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return result;
    }

    private static String productId(String json) {
        try {
            return new JSONObject(json).optString("productId", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
