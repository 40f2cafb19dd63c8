package com.belvilix.photorecovery.restoreimage;

class DonationItem {
    final DonationActivity activity;
    String title;
    String price;
    double priceValue;

    /**
     * i is the 1-based item number, str the store title, str2 the formatted price and str3 the
     * price in micros.
     */
    DonationItem(DonationActivity donationActivity, int i, String str, String str2, String str3) {
        this.activity = donationActivity;
        // Cut the title right after the item number
        int indexOf = str.indexOf("" + i);
        if (indexOf != -1) {
            str = str.substring(0, indexOf + 1);
        }
        // Break the title onto a second line before " to " or " au "
        i = str.indexOf(" to ");
        if (i != -1) {
            // The space is dropped and replaced by the newline.
            str = str.substring(0, i) + "\n" + str.substring(i + 1);
        } else {
            i = str.indexOf(" au ");
            if (i != -1) {
                str = str.substring(0, i) + "\n" + str.substring(i + 1);
            }
        }
        title = str;
        price = str2;
        try {
            // Price is given in micros
            priceValue = ((double) Long.valueOf(str3).longValue()) / 1000.0d / 1000.0d;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
