// Stand-in for the Profit-X SDK's ad view, which no registry serves: a plain stand-in.
// This machine has no ad network, so every load answers with the failure callback on the main
// looper and the view shows nothing.
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

public class PFXAdView extends FrameLayout {
    private PFXAdViewListener listener;

    public interface PFXAdViewListener {
        void onLoad(PFXAd ad);

        void onFailedToLoad(String message);
    }

    public PFXAdView(Context context) {
        super(context);
    }

    public void setAdViewListener(PFXAdViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        final PFXAdViewListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onFailedToLoad("no network");
            }
        });
    }
}
