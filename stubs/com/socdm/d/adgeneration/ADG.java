// Stand-in for the Ad Generation SDK's ad view, which no registry serves: a plain stand-in.
// This machine has no ad network, so every load answers with the failure callback on the main
// looper and the view shows nothing.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void start() {
        final ADGListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NEED_CONNECTION);
            }
        });
    }

    public void pause() {
        // Nothing is loading, so there is nothing to stop.
    }
}
