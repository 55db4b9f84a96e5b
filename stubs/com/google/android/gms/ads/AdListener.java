// Stand-in for Google Mobile Ads, which is not served here: the ad events the app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
