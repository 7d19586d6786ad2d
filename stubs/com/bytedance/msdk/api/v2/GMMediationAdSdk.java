// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2;

import android.content.Context;

/**
 * The mediation config counts as loaded once initialize has run. setStandIn is for tests and tries:
 * a non-zero code makes every load fail with it, and preEcpm is the eCPM that shown ads expose.
 */
public final class GMMediationAdSdk {
    private static volatile boolean configLoaded;
    private static volatile int loadFailCode;
    private static volatile String preEcpm = "0";

    private GMMediationAdSdk() {
    }

    public static void initialize(Context context) {
        // Counts as loaded as soon as a context is given, whereas the real SDK first fetches its
        // config.
        configLoaded = context != null;
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void setStandIn(int failCode, String ecpm) {
        loadFailCode = failCode;
        preEcpm = ecpm;
    }

    static int loadFailCode() {
        return loadFailCode;
    }

    static String preEcpm() {
        return preEcpm;
    }
}
