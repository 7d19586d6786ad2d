// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.bytedance.msdk.api.v2.GMBaseAd;
import java.util.Collections;

/**
 * The express view is a plain view: a tap is a click, "dislike" the user's dislike. Render
 * succeeds, and the ad counts as shown once its view stands in a container.
 */
public class GMNativeAd extends GMBaseAd {
    private GMNativeExpressAdListener listener;
    private GMDislikeCallback dislikeCallback;

    GMNativeAd() {
    }

    void load(Context context, GMNativeAdLoadCallback callback) {
        load(() -> {
            makeView(context, () -> listener.onAdClick());
            addButton("dislike", () -> dislikeCallback.onSelected(0, "dislike"));
            callback.onAdLoaded(Collections.singletonList(this));
        }, callback::onAdLoadedFail);
    }

    public View getExpressView() {
        return view;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        dislikeCallback = callback;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    /**
     * Rendering always succeeds here and never calls onRenderFail, unlike the real SDK, where a
     * render can fail.
     */
    public void render() {
        post(() -> {
            listener.onRenderSuccess(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            post(() -> {
                if (view.getParent() != null) {
                    shown();
                    listener.onAdShow();
                }
            });
        });
    }
}
