/*
 * Keeps one BillingAdActivity reference, set once by its constructor.
 */
package com.belvilix.photorecovery.restoreimage;

class ActivityHolderB {
    final BillingAdActivity activity;
    
    ActivityHolderB(BillingAdActivity activity) {
        this.activity = activity;
    }
}
