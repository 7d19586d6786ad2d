// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2.ad.nativeAd;

public interface GMDislikeCallback {
    void onSelected(int position, String value);
}
