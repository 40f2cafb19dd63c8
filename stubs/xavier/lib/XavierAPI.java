// Stand-in for the Xavier ad SDK, which no registry serves: a plain stand-in.
package xavier.lib;

import android.app.Activity;

public class XavierAPI {

    public static void showInterstitial(Activity activity) {
        // No ad network on this machine: nothing is shown.
    }
}
