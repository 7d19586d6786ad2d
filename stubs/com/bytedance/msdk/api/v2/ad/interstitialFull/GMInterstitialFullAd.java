// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import com.bytedance.msdk.api.v2.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * A shown ad covers the activity: show, then video complete; a tap is a click, "close" closes it.
 */
public class GMInterstitialFullAd extends GMBaseAd {
    private GMInterstitialFullAdListener listener;

    /**
     * Ignores the activity and ad unit id, unlike the real SDK, which loads ads for that unit.
     */
    public GMInterstitialFullAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        load(() -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        }, callback::onInterstitialFullLoadFail);
    }

    public GMInterstitialFullAdListener getAdInterstitialFullListener() {
        return listener;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (!showOver(activity, () -> listener.onInterstitialFullClick(), () -> listener.onInterstitialFullClosed())) {
            listener.onInterstitialFullShowFail(showError());
            return;
        }
        listener.onInterstitialFullShow();
        post(() -> listener.onVideoComplete());
    }
}
