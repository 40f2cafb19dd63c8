// Stand-in for the Ad Generation SDK's listener, which no registry serves: a plain stand-in
// with the four callbacks the app's listeners override.
package com.socdm.d.adgeneration;

public abstract class ADGListener {

    public abstract void onReceiveAd();

    public void onReceiveAd(Object o) {
    }

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

    public void onOpenUrl() {
    }
}
