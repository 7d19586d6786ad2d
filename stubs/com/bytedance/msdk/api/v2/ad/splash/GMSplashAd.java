// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain view in the container: a tap is a click, "skip" a skip and "close" the end of the
 * splash (dismiss). A container that is not on screen fails the show.
 */
public class GMSplashAd extends GMBaseAd {
    private final Activity activity;
    private final String adUnitId;
    private final List<String> adLoadInfoList = new ArrayList<>();
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * Ignores the slot it is given, unlike the real SDK, which reads its load settings from it.
     */
    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) {
        load(() -> {
            adLoadInfoList.add(adUnitId + ": filled");
            callback.onSplashAdLoadSuccess();
        }, error -> {
            adLoadInfoList.add(adUnitId + ": " + error);
            callback.onSplashAdLoadFail(error);
        });
    }

    public List<String> getAdLoadInfoList() {
        return adLoadInfoList;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        if (container == null || !container.isAttachedToWindow()) {
            listener.onAdShowFail(new AdError(-1, "container is not on screen"));
            return;
        }
        makeView(activity, () -> listener.onAdClicked());
        addButton("skip", () -> listener.onAdSkip());
        addButton("close", () -> listener.onAdDismiss());
        container.addView(view);
        shown();
        listener.onAdShow();
    }
}
