// Stand-in for the Android support library's ActivityCompat, which no registry serves:
// a plain stand-in that hands the call on to the platform API.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No API-level branch here, unlike the library, which answers itself below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
