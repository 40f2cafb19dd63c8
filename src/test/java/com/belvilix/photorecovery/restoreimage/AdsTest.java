/*
 * Checks the folder screen's ad chain under Robolectric, against a scan of two pictures in a
 * temporary storage root: one hidden file in DCIM and one in a .thumbnails folder. Each test
 * starts from a cold static state and builds FolderActivity with or without storage granted. It
 * then drives the main looper and checks the ad views, the slot fields and the rows in the shared
 * folderItems. Listeners are also called directly to play an ad SDK's load callbacks.
 */
package com.belvilix.photorecovery.restoreimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The static state is reset before each test, because folderItems, photoItems and the flags
     * would otherwise carry over between tests.
     */
    @Before public void setUp() throws Exception {
        AppHost.coldStart(tmp.getRoot(), new ArrayList<String>());
        AppHost.write(new File(tmp.getRoot(), "DCIM"), ".a.png", AppHost.picture(400, 400, true));
        AppHost.write(new File(tmp.getRoot(), "Pictures/.thumbnails"), "b.jpg", AppHost.picture(320, 480, false));
    }

    static ActivityController<FolderActivity> start(boolean granted) {
        if (granted) {
            AppHost.grantStorage();
        }
        // setup() runs the activity through create, start and resume. Idling then runs the posted
        // work that is already due.
        ActivityController<FolderActivity> c = Robolectric.buildActivity(FolderActivity.class).setup();
        AppHost.idle();
        return c;
    }

    /** The user grants storage after the start: the scan starts then. */
    static void granted(FolderActivity a) {
        AppHost.grantStorage();
        // Calls the result handler as the system dialog would, with both permissions granted.
        a.onRequestPermissionsResult(0, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
    }

    /** The grid after a scan with no donation, once the ad chain has ended. */
    static ActivityController<FolderActivity> scanned() {
        ActivityController<FolderActivity> c = start(true);
        FolderActivity a = c.get();
        // adgFallbackView is made only by the chain's last loader, so this waits for both the scan
        // and the whole chain.
        assertTrue(AppHost.runUntil(() -> a.scanFinished && a.adgFallbackView != null));
        AppHost.idle();
        return c;
    }

    static int adRows() {
        int n = 0;
        for (PreviewItem row : RestoreBaseActivity.folderItems) {
            // The same test refreshFolders uses to strip ad rows.
            n += row.category == 0 && row.path == null ? 1 : 0;
        }
        return n;
    }

    static int folderRows() {
        int n = 0;
        for (PreviewItem row : RestoreBaseActivity.folderItems) {
            n += row.path != null ? 1 : 0;
        }
        return n;
    }

    static LinearLayout adFrame(int position) {
        // Passes no convertView, so each call inflates and binds the row anew.
        return RestoreBaseActivity.folderAdapter.getView(position, null, null).findViewById(R.id.lnr_AdviewFrame);
    }

    // With no donation the ad check polls until the scan ends, then tries every source and ends without an ad
    @Test public void adChainRunsToItsEndWithoutAd() {
        FolderActivity a = start(false).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Without permission the scan has not run, so after 2.5 s the check is still posted and no
        // ADG load has begun.
        assertTrue(a.uiHandler.hasCallbacks(a.adCheckRunnable));
        assertNull(a.adgView);
        granted(a);
        assertTrue(AppHost.runUntil(() -> a.scanFinished && a.adgFallbackView != null));
        AppHost.idle();
        assertTrue(a.adReady);
        assertFalse(a.uiHandler.hasCallbacks(a.adCheckRunnable));
        assertTrue(a.pfxView != null && a.adgView != null && a.pfxFallbackView != null && a.adgFallbackView != null);
        int[] slots = { a.pfxSlot, a.pfxPending, a.adgPending, a.thirdPending, a.holderPending, a.pfxFallbackSlot,
                a.pfxFallbackPending, a.adgFallbackPending, a.thirdFallbackPending, a.holderFallbackPending };
        for (int slot : slots) {
            assertEquals(-1, slot);
        }
        assertEquals(2, folderRows());
        assertEquals(0, adRows());
        assertEquals(RestoreBaseActivity.folderItems.size(), RestoreBaseActivity.folderAdapter.getCount());
    }

    // A test's own ad claims a new row at the end, binds as an ad there, and ADG and a pending slot take over
    @Test public void ownAdClaimsSlotAndBindsAsAd() {
        FolderActivity a = scanned().get();
        a.showPrimaryAd();
        int n = RestoreBaseActivity.folderItems.size();
        new PfxAdLoadListener(a).onLoad(new PFXAd());
        assertEquals(n, a.pfxSlot);
        assertEquals(n + 1, RestoreBaseActivity.folderItems.size());
        assertEquals(1, adRows());
        LinearLayout frame = adFrame(n);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The frame's child is the ad view itself, which bindAdView moved in.
        assertSame(a.pfxView, frame.getChildAt(0));
        assertEquals(View.GONE, adFrame(2).getVisibility());
        new AdgLoadListener(a).onReceiveAd();
        assertEquals(n, a.adgPending);
        assertEquals(-1, a.pfxSlot);
        // Binding row n again moves the ad into the new frame. The ADG view now holds the slot and
        // pfxSlot is released.
        assertSame(a.adgView, adFrame(n).getChildAt(0));
        a.pfxPending = 3;
        // With a pending slot set by hand, the next PFX load takes that row instead of appending
        // one, so the list size stays n + 1.
        new PfxAdLoadListener(a).onLoad(new PFXAd());
        assertEquals(3, a.pfxSlot);
        assertEquals(-1, a.pfxPending);
        assertEquals(n + 1, RestoreBaseActivity.folderItems.size());
    }

    // With fewer than 2 rows an ad gets no room (-2); a failed load moves on to the next source
    @Test public void noRoomAndFailedLoadMovesOn() {
        FolderActivity a = start(false).get();
        assertTrue(RestoreBaseActivity.folderItems.isEmpty());
        // No scan has run, so the list is empty: the ad is marked -2 and no row is added.
        new PfxAdLoadListener(a).onLoad(new PFXAd());
        assertEquals(-2, a.pfxSlot);
        assertTrue(RestoreBaseActivity.folderItems.isEmpty());
        a.showPrimaryAd();
        AppHost.idle();
        // The PFX load fails here, so its listener started the ADG loader.
        assertNotNull(a.adgView);
        assertTrue(RestoreBaseActivity.folderItems.isEmpty());
    }

    // A donor gets no ad check: nothing polls adReady and no ad view is made, even after the scan
    @Test public void donorGetsNoAdCheck() {
        AppHost.billing.setOwnedForTest("donation_2");
        FolderActivity a = start(false).get(); // the purchase check answers before the scan starts
        granted(a);
        assertTrue(AppHost.runUntil(() -> a.scanFinished));
        // Idles longer than the 2.5 s of the first test, so a posted check would have had time to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(a.adReady);
        assertFalse(a.uiHandler.hasCallbacks(a.adCheckRunnable));
        assertTrue(a.pfxView == null && a.adgView == null && a.pfxFallbackView == null && a.adgFallbackView == null);
        assertEquals(2, folderRows());
        assertEquals(0, adRows());
    }
}
