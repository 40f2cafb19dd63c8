package com.belvilix.photorecovery.restoreimage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.TextView;

import com.android.providers.media.StandInMediaProvider;
import com.android.vending.billing.StandInBillingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the host's part, as a device would: external storage, the billing service and the media
 * provider; and makes test pictures. Used by the tests and by the start.
 */
class AppHost {
    /**
     * Bound for the app's billing intent; tests set owned products on it.
     */
    static StandInBillingService billing;

    /** A fresh process: the app's static state as at a cold start. */
    static void coldStart(File storage, List<String> products) {
        // Static state survives between tests in one JVM, so each field is reset here.
        RestoreBaseActivity.folderItems.clear();
        RestoreBaseActivity.photoItems = new ArrayList();
        RestoreBaseActivity.sizeFilter = new boolean[] { true, true, true, true };
        RestoreBaseActivity.dateFilter = new boolean[] { true, true, true, true, true };
        RestoreBaseActivity.reviewPending = false;
        RestoreBaseActivity.reviewDisabled = false;
        RestoreBaseActivity.scanCancelled = RestoreBaseActivity.scanPaused = RestoreBaseActivity.scanDone = false;
        BillingAdActivity.showThanks = false;
        BillingAdActivity.pendingFolder = -1;
        // -1 means no restore has run yet.
        RestoredActivity.restoreCount = -1;
        RestoredActivity.sizeEditorReturned = RestoredActivity.dateEditorReturned = false;
        // The temporary folder serves as external storage, so scans see only the files the tests
        // write.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Registered under "media" so RestoreTask's inserts land in this provider.
        Robolectric.setupContentProvider(StandInMediaProvider.class, "media");
        billing = new StandInBillingService(products);
        // The same action and package as BillingAdActivity.onCreate, so its bindService receives
        // this object.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starting an app that is not installed fails, as on a device; the system's chooser is there. */
    static void failMissingApps() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // With the chooser registered, chooser intents resolve; checkActivities(true) makes any
        // other unresolved start throw ActivityNotFoundException.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        shadowOf(app).checkActivities(true);
    }

    /** Runs what the main looper has due now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, with its clock, until the condition holds (10 s at most). */
    static boolean runUntil(BooleanSupplier condition) {
        // 500 rounds: 20 ms of real sleep each gives the 10 s cap, while the looper clock moves 25
        // s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep lets AsyncTask background threads run; advancing the looper clock does
                // not.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** A picture that is not one flat colour: a left and a right half of two colours. */
    static byte[] picture(int width, int height, boolean png) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(40, 90, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 180, 30));
        canvas.drawRect(0, 0, width / 2f, height, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 applies to JPEG only; PNG output is lossless and ignores it.
        bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File write(File dir, String name, byte[] data) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A .tec file: the picture behind a 6-byte header, with one byte after it. */
    static File writeTec(File dir, String name, byte[] picture) throws Exception {
        // 6 header bytes + 1 trailing byte: a 1000-byte picture gives 1007 bytes, the picture at
        // offsets 6 to 1005; the header and last byte stay zero.
        byte[] data = new byte[picture.length + 7];
        System.arraycopy(picture, 0, data, 6, picture.length);
        return write(dir, name, data);
    }

    /** The file with one EXIF tag set, as a camera writes it. */
    static File exif(File file, String tag, String value) throws Exception {
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(tag, value);
        // Rewrites the file in place with the new tag.
        exif.saveAttributes();
        return file;
    }

    static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }
}
