// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2;

/** The eCPM of a shown ad. */
public class GMAdEcpmInfo {
    private final String preEcpm;
    private final int adNetworkPlatformId;

    GMAdEcpmInfo(String preEcpm, int adNetworkPlatformId) {
        this.preEcpm = preEcpm;
        this.adNetworkPlatformId = adNetworkPlatformId;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public int getAdNetworkPlatformId() {
        return adNetworkPlatformId;
    }
}
