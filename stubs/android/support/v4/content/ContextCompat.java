// Stand-in for the Android support library's ContextCompat, which no registry serves:
// a plain stand-in that hands the call on to the platform API.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23, unlike the library, whose check works on every level.
        return context.checkSelfPermission(permission);
    }
}
