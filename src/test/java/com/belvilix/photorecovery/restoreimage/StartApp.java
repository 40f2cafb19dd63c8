/*
 * Runs FolderActivity on a pictures folder named by the system property pictures (the current
 * directory by default) and prints what the screen then shows. It grants storage, passes a granted
 * permission result to the activity and waits until the scan is done, the start view is hidden and
 * the animation view is no longer shown. It then prints each shown text, the scan progress and the
 * folder, and writes a PNG screenshot under target.
 */
package com.belvilix.photorecovery.restoreimage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: FolderActivity on a folder of pictures that the user names (-Dpictures=DIR), with
 * Robolectric as the host. It asserts nothing; mvn test does not pick it up (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        File pictures = new File(System.getProperty("pictures", ".")).getAbsoluteFile();
        AppHost.coldStart(pictures, new ArrayList<String>());
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // The user taps Allow on the storage permission request
        AppHost.grantStorage();
        // Request code 0 with both permissions granted, passed to the activity directly as the
        // dialog's answer.
        activity.onRequestPermissionsResult(0,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        AppHost.runUntil(() -> activity.scanFinished && activity.findViewById(R.id.rlt_start).getVisibility() != View.VISIBLE);
        AppHost.runUntil(() -> false == activity.findViewById(R.id.lnr_anim).isShown());

        System.out.println("Storage: " + pictures);
        print(activity.getWindow().getDecorView());
        System.out.println("Scanned: " + ((TextView) activity.findViewById(R.id.txt_prg2)).getText()
                + ((TextView) activity.findViewById(R.id.txt_max2)).getText() + " "
                + ((TextView) activity.findViewById(R.id.txt_per2)).getText());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the 360 by 640 dp
        // qualifiers set on the class.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Depth-first over the view tree; a view that is not shown is skipped along with all its
     * children, and each non-empty TextView, buttons included, prints indented by two spaces.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
