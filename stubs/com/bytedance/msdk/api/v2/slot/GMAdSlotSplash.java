// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash extends GMAdSlotBase {
    public static class Builder extends GMAdSlotBase.Builder<GMAdSlotSplash.Builder> {
        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
