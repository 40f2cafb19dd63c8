package com.belvilix.photorecovery.restoreimage;

class DonationItem {
    final DonationActivity activity;
    String title;
    String price;
    double priceValue;

    /**
     * number is the 1-based item number, title the store title, price the formatted price and
     * priceMicros the price in micros.
     */
    DonationItem(DonationActivity activity, int number, String title, String price, String priceMicros) {
        this.activity = activity;
        // Cut the title right after the item number
        int numberAt = title.indexOf("" + number);
        if (numberAt != -1) {
            title = title.substring(0, numberAt + 1);
        }
        // Break the title onto a second line before " to " or " au "
        int i = title.indexOf(" to ");
        if (i != -1) {
            // The space is dropped and replaced by the newline.
            title = title.substring(0, i) + "\n" + title.substring(i + 1);
        } else {
            i = title.indexOf(" au ");
            if (i != -1) {
                title = title.substring(0, i) + "\n" + title.substring(i + 1);
            }
        }
        this.title = title;
        this.price = price;
        try {
            // Price is given in micros
            priceValue = Long.parseLong(priceMicros) / 1000.0d / 1000.0d;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
