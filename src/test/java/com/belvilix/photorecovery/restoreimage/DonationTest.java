/*
 * Drives the donation screen and the folder screen under Robolectric to check how store products,
 * owned donations and purchase results change the screen texts, the donation panel, the static
 * flags on RestoreBaseActivity and BillingAdActivity, and the BUY_DONATION preference. Each test
 * calls AppHost.coldStart first, and tests such as buyingAnswersUnpaid expect every flag and
 * BUY_DONATION to be unset after it. Owned products are set on AppHost.billing before a screen is
 * built, because the folder screen's ownership check runs during its startup. The helpers build a
 * screen and then let AppHost run pending work, since the checks and scans started in setup finish
 * later.
 */
package com.belvilix.photorecovery.restoreimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one store product as JSON. For example, product(2, "Donation 2", "2.00", 2000000)
     * gives productId donation_2, the title with " to the developer (Photo Recovery)" appended,
     * price "$2.00" and price_amount_micros 2000000. Every call here passes micros equal to the
     * price times one million.
     */
    static String product(int id, String title, String price, long micros) {
        return "{\"productId\":\"donation_" + id + "\",\"title\":\"" + title + " to the developer (Photo Recovery)\","
                + "\"price\":\"$" + price + "\",\"price_amount_micros\":\"" + micros + "\"}";
    }

    /**
     * Ids 1 to 3 feed the screen's rows 1 to 3, and the prices 1, 2 and 5 add up to the 8 asserted
     * in pricesShowCutTitlesAndSum.
     */
    static final List<String> PRODUCTS = Arrays.asList(product(1, "Donation 1", "1.00", 1000000),
            product(2, "Donation 2", "2.00", 2000000), product(3, "Donation 5", "5.00", 5000000));

    @Before public void setUp() { AppHost.coldStart(tmp.getRoot(), PRODUCTS); }

    /**
     * The default preferences of the Robolectric application, where BUY_DONATION is stored and
     * read back.
     */
    static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()); }

    /**
     * setup() runs create, start and resume. The idle afterwards lets work posted during startup,
     * such as the price display, run before any assertion.
     */
    static DonationActivity donation() {
        DonationActivity d = Robolectric.buildActivity(DonationActivity.class).setup().get();
        AppHost.idle();
        return d;
    }

    /**
     * Storage is granted first so the folder screen scans and runs its donation check without a
     * permission request. The controller is returned so tests can pause and resume the screen.
     */
    static ActivityController<FolderActivity> folder() {
        AppHost.grantStorage();
        ActivityController<FolderActivity> c = Robolectric.buildActivity(FolderActivity.class).setup();
        AppHost.idle();
        return c;
    }

    /**
     * The result of runUntil is asserted, so a scan that never sets scanFinished fails the test
     * here instead of leaving later checks to run early.
     */
    static void scanEnded(FolderActivity a) { assertTrue(AppHost.runUntil(() -> a.scanFinished)); }

    /**
     * Wraps the purchase data in the INAPP_PURCHASE_DATA extra, which the onActivityResult calls
     * below receive.
     */
    static Intent purchase(String data) { return new Intent().putExtra("INAPP_PURCHASE_DATA", data); }

    /**
     * For example, bought(3) gives {"productId":"donation_3","purchaseState":0}, a completed
     * purchase of the third donation.
     */
    static Intent bought(int n) { return purchase("{\"productId\":\"donation_" + n + "\",\"purchaseState\":0}"); }

    static int shown(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    // The donation screen shows the store's titles (cut as DonationItem cuts them), prices and their sum, whole or with cents
    @Test public void pricesShowCutTitlesAndSum() {
        DonationActivity d = donation();
        // Rows 1 and 2 show only the part of the title before the suffix, while row 3 keeps the
        // suffix on a second line. The three texts are joined with | so one comparison covers all
        // rows.
        assertEquals("Donation 1|Donation 2|Donation 5\nto the developer (Photo Recovery)",
                AppHost.text(d, R.id.txt_title1) + "|" + AppHost.text(d, R.id.txt_title2) + "|" + AppHost.text(d, R.id.txt_title3));
        assertEquals("$1.00|$2.00|$5.00", AppHost.text(d, R.id.txt_price1) + "|" + AppHost.text(d, R.id.txt_price2) + "|" + AppHost.text(d, R.id.txt_price3));
        // Whole-dollar prices add up without cents: 1 + 2 + 5 = 8.
        assertEquals("1 + 2 + 5 = 8", AppHost.text(d, R.id.txt_priceMax));
        // A second cold start with prices in cents checks that the sum keeps them: 0.99 + 1.99 +
        // 4.99 = 7.97.
        AppHost.coldStart(tmp.getRoot(), Arrays.asList(product(1, "Donation 1", "0.99", 990000),
                product(2, "Donation 2", "1.99", 1990000), product(3, "Donation 5", "4.99", 4990000)));
        assertEquals("0.99 + 1.99 + 4.99 = 7.97", AppHost.text(donation(), R.id.txt_priceMax));
    }

    // Price rule: with no products the screen keeps its layout's texts
    @Test public void noProductsKeepLayoutTexts() {
        AppHost.coldStart(tmp.getRoot(), null);
        DonationActivity d = donation();
        // "Donation 1", "-" and an empty sum are what the layout holds before any price is
        // applied.
        assertEquals("Donation 1|-|", AppHost.text(d, R.id.txt_title1) + "|" + AppHost.text(d, R.id.txt_price1) + "|" + AppHost.text(d, R.id.txt_priceMax));
    }

    // Tapping a donation answers unpaid: nothing is started, no row or flag changes
    @Test public void buyingAnswersUnpaid() {
        DonationActivity d = donation();
        // The click handlers are called directly with a null view.
        d.onClickDonate1(null); d.onClickDonate2(null); d.onClickDonate3(null);
        AppHost.idle();
        // No IntentSender request and no started activity, so none of the three taps began a
        // purchase flow.
        assertNull(shadowOf(d).getLastIntentSenderRequest());
        assertNull(shadowOf(d).getNextStartedActivity());
        for (int id : new int[] { R.id.lnr_donateDisable1, R.id.lnr_donateDisable2, R.id.lnr_donateDisable3 }) {
            assertEquals(View.GONE, shown(d, id));
        }
        assertFalse(RestoreBaseActivity.scanCancelled || RestoreBaseActivity.scanPaused || RestoreBaseActivity.scanDone
                || RestoreBaseActivity.reviewDisabled || BillingAdActivity.showThanks);
        assertFalse(prefs().contains("BUY_DONATION"));
    }

    // All three donations owned: the folder screen's check makes a donor, hides the panel, checks no ads
    @Test public void allOwnedMakeADonor() {
        // donation_1 to donation_3 map to the flags scanCancelled, scanPaused and scanDone, as
        // purchaseResultMarksDonated and laterDonationGivesNoThanks show one by one. Owning any
        // donation also sets reviewDisabled.
        AppHost.billing.setOwnedForTest("donation_1", "donation_2", "donation_3");
        FolderActivity a = folder().get();
        assertTrue(RestoreBaseActivity.scanCancelled && RestoreBaseActivity.scanPaused && RestoreBaseActivity.scanDone
                && RestoreBaseActivity.reviewDisabled);
        assertTrue(prefs().getBoolean("BUY_DONATION", false));
        assertEquals(View.GONE, shown(a, R.id.lnr_donation));
        // adCheckRunnable is not posted on uiHandler, so no ad check is waiting.
        assertFalse(a.uiHandler.hasCallbacks(a.adCheckRunnable));
        scanEnded(a);
        assertNull(a.adgView);
    }

    // Check branch: none owned schedules the ad check and records no donation
    @Test public void noneOwnedSchedulesAdCheck() {
        FolderActivity a = folder().get();
        // The default is true, so this passes only when the key exists and holds false. The check
        // recorded "no donation" rather than leaving the key unset.
        assertFalse(prefs().getBoolean("BUY_DONATION", true));
        assertFalse(RestoreBaseActivity.reviewDisabled);
        assertEquals(View.VISIBLE, shown(a, R.id.lnr_donation));
        scanEnded(a);
        // The ad chain starts only after the scan ends, which is why scanEnded comes first.
        assertTrue(AppHost.runUntil(() -> a.adgView != null)); // the ad check ran and started the ad chain
    }

    // One donation owned keeps the panel; BUY_DONATION is read back at the next start before its check
    @Test public void oneOwnedIsReadBackAtNextStart() {
        // Only donation_2 is owned, which sets scanPaused and reviewDisabled but not scanCancelled
        // or scanDone.
        AppHost.billing.setOwnedForTest("donation_2");
        FolderActivity a = folder().get();
        assertTrue(RestoreBaseActivity.scanPaused && RestoreBaseActivity.reviewDisabled);
        assertFalse(RestoreBaseActivity.scanCancelled || RestoreBaseActivity.scanDone);
        assertEquals(View.VISIBLE, shown(a, R.id.lnr_donation));
        assertTrue(prefs().getBoolean("BUY_DONATION", false));
        scanEnded(a);
        AppHost.coldStart(tmp.getRoot(), PRODUCTS); // the new stand-in owns nothing
        // Only create() runs, and reviewDisabled is already true right after it. Since billing now
        // owns nothing, the value must come from the BUY_DONATION written by the previous start.
        FolderActivity next = Robolectric.buildActivity(FolderActivity.class).create().get();
        assertTrue(RestoreBaseActivity.reviewDisabled);
        scanEnded(next);
        // No ad check is scheduled even after this start's scan ends, because the saved donation
        // still counts.
        assertFalse(next.uiHandler.hasCallbacks(next.adCheckRunnable));
        assertNull(next.adgView);
    }

    // A completed purchase result marks the row donated, sets the flags and thanks the user
    @Test public void purchaseResultMarksDonated() {
        DonationActivity d = donation();
        // Request code 1001 with RESULT_OK and a purchaseState of 0 for donation_1.
        d.onActivityResult(1001, Activity.RESULT_OK, bought(1));
        assertEquals(View.GONE, shown(d, R.id.lnr_donateEnable1));
        assertEquals(View.VISIBLE, shown(d, R.id.lnr_donateDisable1));
        assertTrue(RestoreBaseActivity.scanCancelled && RestoreBaseActivity.reviewDisabled && BillingAdActivity.showThanks);
        assertTrue(prefs().getBoolean("BUY_DONATION", false));
        assertEquals(d.getString(R.string.donation_buy_msg), ShadowToast.getTextOfLatestToast());
    }

    // Data that is not JSON and a cancelled result change nothing
    @Test public void badPurchaseResultsChangeNothing() {
        DonationActivity d = donation();
        // The first result has data that is not JSON and the second is cancelled; either one alone
        // must leave row 2 and every flag unchanged.
        d.onActivityResult(1002, Activity.RESULT_OK, purchase("not json"));
        d.onActivityResult(1002, Activity.RESULT_CANCELED, bought(2));
        assertEquals(View.VISIBLE, shown(d, R.id.lnr_donateEnable2));
        assertEquals(View.GONE, shown(d, R.id.lnr_donateDisable2));
        assertFalse(RestoreBaseActivity.scanPaused || RestoreBaseActivity.reviewDisabled || BillingAdActivity.showThanks);
        assertFalse(prefs().contains("BUY_DONATION"));
        // Not even an error toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // A donor's owned rows show donated, and a later donation marks its row but brings no thanks
    @Test public void laterDonationGivesNoThanks() {
        // The folder scan must end before the donation screen is built, so that the check has
        // already recorded this user as a donor.
        AppHost.billing.setOwnedForTest("donation_1");
        scanEnded(folder().get());
        DonationActivity d = donation();
        assertEquals(View.VISIBLE, shown(d, R.id.lnr_donateDisable1));
        // donation_3 marks row 3 and sets scanDone, its flag.
        d.onActivityResult(1003, Activity.RESULT_OK, bought(3));
        assertEquals(View.VISIBLE, shown(d, R.id.lnr_donateDisable3));
        assertTrue(RestoreBaseActivity.scanDone);
        assertFalse(BillingAdActivity.showThanks);
    }

    // After a first donation the folder screen's next onResume redraws the grid without ad rows
    @Test public void thanksOnResumeDropsAdRows() throws Exception {
        // A hidden PNG in DCIM gives the grid a folder row, so an ad row can be added after it.
        AppHost.write(new File(tmp.getRoot(), "DCIM"), ".a.png", AppHost.picture(400, 400, true));
        ActivityController<FolderActivity> c = folder();
        FolderActivity a = c.get();
        // Waits for adgFallbackView as well, so the ad views exist before onReceiveAd is called by
        // hand below.
        assertTrue(AppHost.runUntil(() -> a.scanFinished && a.adgFallbackView != null));
        new AdgLoadListener(a).onReceiveAd();
        // adgPending holds the grid index of the ad row that onReceiveAd added.
        int ad = a.adgPending;
        // The donation intent the folder screen starts is used to build DonationActivity. The
        // folder screen is paused first, as it would be under a covering screen.
        a.onClickDonation(null);
        Intent open = shadowOf(a).getNextStartedActivity();
        c.pause();
        DonationActivity d = Robolectric.buildActivity(DonationActivity.class, open).setup().get();
        d.onActivityResult(1001, Activity.RESULT_OK, bought(1));
        // Resuming redraws the grid and consumes showThanks. For example, with the ad at index 1,
        // folderItems and the adapter both end with 1 entry.
        c.resume();
        assertFalse(BillingAdActivity.showThanks);
        assertEquals(-1, a.adgPending);
        assertEquals(ad, RestoreBaseActivity.folderItems.size()); // the ad row was the last
        assertEquals(ad, RestoreBaseActivity.folderAdapter.getCount());
    }
}
