// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2.slot;

import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption;
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption;

/** What an ad slot asks for; the stand-in fills any slot alike, so the options are not kept. */
public abstract class GMAdSlotBase {
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        private B self() {
            return (B) this;
        }

        public B setGMAdSlotGDTOption(GMAdSlotGDTOption option) {
            return self();
        }

        public B setGMAdSlotBaiduOption(GMAdSlotBaiduOption option) {
            return self();
        }

        public B setImageAdSize(int width, int height) {
            return self();
        }

        public B setAdStyleType(int type) {
            return self();
        }

        public B setAdCount(int count) {
            return self();
        }

        public B setBidNotify(boolean notify) {
            return self();
        }

        public B setMuted(boolean muted) {
            return self();
        }

        public B setVolume(float volume) {
            return self();
        }

        public B setDownloadType(int type) {
            return self();
        }

        public B setUserID(String userId) {
            return self();
        }

        public B setOrientation(int orientation) {
            return self();
        }

        public B setSplashPreLoad(boolean preload) {
            return self();
        }

        public B setTimeOut(int millis) {
            return self();
        }

        public B setSplashButtonType(int type) {
            return self();
        }
    }
}
