/*
 * Holds one BillingAdActivity reference, fixed by its constructor.
 */
package com.belvilix.photorecovery.restoreimage;

class ActivityHolderA {
    final BillingAdActivity activity;
    
    ActivityHolderA(BillingAdActivity activity) {
        this.activity = activity;
    }
}
