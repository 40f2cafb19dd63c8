/*
 * Connects DonationActivity to the Play in-app billing service and fills its donation screen. When
 * the service connects, onServiceConnected stores the binder interface in the activity's shared
 * billingService field and calls showDonationPrices. That method asks for three donation products,
 * writes each title and price into one of three fixed rows, and puts a summed price line in
 * txt_priceMax. onServiceDisconnected clears billingService again.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

class DonationConnection implements ServiceConnection {
    final DonationActivity donationActivity;

    DonationConnection(DonationActivity donationActivity) {
        this.donationActivity = donationActivity;
    }

    /**
     * Runs on every connect. Any failure, such as a null billingService, a non-JSON detail or a
     * missing field, is printed and leaves the rows filled only as far as they got.
     */
    public void showDonationPrices() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add("donation_1");
        skus.add("donation_2");
        skus.add("donation_3");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            // Uses billing API version 3 and the "inapp" product type; the reply bundle replaces
            // the request bundle.
            bundle = donationActivity.billingService.getSkuDetails(3, donationActivity.getPackageName(), "inapp", bundle);
            // A response code of 0 means success; any other code leaves the screen unchanged.
            if (bundle.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> details = bundle.getStringArrayList("DETAILS_LIST");
                ArrayList<DonationItem> itemList = new ArrayList<DonationItem>();
                // Numbers items from 1 in reply order; DonationItem uses that number to shorten
                // the title.
                int index = 1;
                for (String detail : details) {
                    JSONObject json = new JSONObject(detail);
                    itemList.add(new DonationItem(donationActivity, index, json.getString("title"), json.getString("price"), json.getString("price_amount_micros")));
                    index++;
                }
                // Only three slots exist; a fourth returned item would overflow titleIds[pos] and end
                // in the catch below.
                int[] titleIds = new int[]{R.id.txt_title1, R.id.txt_title2, R.id.txt_title3};
                int[] priceIds = new int[]{R.id.txt_price1, R.id.txt_price2, R.id.txt_price3};
                Iterator<DonationItem> iterator = itemList.iterator();
                double sum = 0.0;
                String text = "";
                int pos = 0;
                // Builds a sum line such as "1 + 2 + 5 = 8"
                while (iterator.hasNext()) {
                    DonationItem item = iterator.next();
                    ((TextView) donationActivity.findViewById(titleIds[pos])).setText(item.title);
                    ((TextView) donationActivity.findViewById(priceIds[pos])).setText(item.price);
                    // Kept to whole micros, so that 0.99 + 1.99 + 4.99 prints 7.97
                    sum = Math.round((sum + item.priceValue) * 1000000.0d) / 1000000.0d;
                    // Whole prices print without a decimal part, so 2.0 shows as "2" and 0.99 as
                    // "0.99". The first two items are followed by " + " and the third by " = ".
                    text = new StringBuilder().append(text)
                            .append(item.priceValue % 1.0d != 0.0d ? item.priceValue : "" + (int) item.priceValue)
                            .append(pos < 2 ? " + " : " = ").toString();
                    pos++;
                }
                // The sum uses the same whole-or-decimal formatting.
                text = text + (sum % 1.0d != 0.0d ? Double.valueOf(sum) : "" + (int) sum);
                ((TextView) donationActivity.findViewById(R.id.txt_priceMax)).setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        donationActivity.billingService = IInAppBillingService.Stub.asInterface(iBinder);
        showDonationPrices();
    }

    public void onServiceDisconnected(ComponentName componentName) {
        // Any later call to showDonationPrices then throws on the null service, and the error is
        // only printed.
        donationActivity.billingService = null;
    }
}
