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
     * Queries the three donation SKUs and fills the fixed title and price slots, then a summary
     * line that adds up the prices.
     */
    public void showDonationPrices() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("donation_1");
        arrayList.add("donation_2");
        arrayList.add("donation_3");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", arrayList);
        try {
            // Runs on the binder thread that delivered the connection, so billingService is set
            // before this call.
            bundle = donationActivity.billingService.getSkuDetails(3, donationActivity.getPackageName(), "inapp", bundle);
            // Any nonzero response code leaves the views as they are.
            if (bundle.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> arrayList2 = bundle.getStringArrayList("DETAILS_LIST");
                ArrayList itemList = new ArrayList();
                int index = 1;
                for (String item : arrayList2) {
                    JSONObject jSONObject = new JSONObject(item);
                    itemList.add(new DonationItem(donationActivity, index, jSONObject.getString("title"), jSONObject.getString("price"), jSONObject.getString("price_amount_micros")));
                    index++;
                }
                // Only three slots exist; a fourth returned item would overflow ids[pos] and end
                // in the catch below.
                int[] ids = new int[]{R.id.txt_title1, R.id.txt_title2, R.id.txt_title3};
                int[] ids2 = new int[]{R.id.txt_price1, R.id.txt_price2, R.id.txt_price3};
                Iterator iterator = itemList.iterator();
                double num = 0.0;
                String text = "";
                int pos = 0;
                // Builds a sum line such as "1 + 2 + 5 = 8"
                while (iterator.hasNext()) {
                    DonationItem item2 = (DonationItem) iterator.next();
                    ((TextView) donationActivity.findViewById(ids[pos])).setText(item2.title);
                    ((TextView) donationActivity.findViewById(ids2[pos])).setText(item2.price);
                    // Kept to whole micros, so that 0.99 + 1.99 + 4.99 prints 7.97
                    num = Math.round((num + item2.priceValue) * 1000000.0d) / 1000000.0d;
                    // Whole amounts print without decimals: prices 1.0, 2.0 and 5.0 give "1 + 2 +
                    // 5 = 8". The third item is followed by " = ", so fewer than three items leave
                    // the line without one.
                    text = new StringBuilder().append(text)
                            .append(item2.priceValue % 1.0d != 0.0d ? item2.priceValue : "" + (int) item2.priceValue)
                            .append(pos < 2 ? " + " : " = ").toString();
                    pos++;
                }
                text = text + (num % 1.0d != 0.0d ? Double.valueOf(num) : "" + (int) num);
                ((TextView) donationActivity.findViewById(R.id.txt_priceMax)).setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Must be set before showDonationPrices, which reads the field.
        donationActivity.billingService = IInAppBillingService.Stub.asInterface(iBinder);
        showDonationPrices();
    }

    public void onServiceDisconnected(ComponentName componentName) {
        // Cleared so that no call is made on a dead binder.
        donationActivity.billingService = null;
    }
}
