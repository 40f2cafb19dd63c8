// Stand-in for the Profit-X SDK's ad model, which no registry serves: a plain empty stand-in
// (the app only passes it along).
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models;

public class PFXAd {
}
