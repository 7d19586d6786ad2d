// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/**
 * A shown ad covers the activity: show, then video complete and reward verify; "close" closes it.
 */
public class GMRewardAd extends GMBaseAd {
    private GMRewardedAdListener listener;

    /**
     * Ignores the activity and ad unit id, unlike the real SDK, which loads ads for that unit.
     */
    public GMRewardAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        load(() -> {
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, callback::onRewardVideoLoadFail);
    }

    public GMRewardedAdListener getRewardAdListener() {
        return listener;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        if (!showOver(activity, () -> { }, () -> listener.onRewardedAdClosed())) {
            listener.onRewardedAdShowFail(showError());
            return;
        }
        listener.onRewardedAdShow();
        post(() -> {
            listener.onVideoComplete();
            listener.onRewardVerify(new RewardItem());
        });
    }
}
