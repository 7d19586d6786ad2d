// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.adapter.util;

import android.content.Context;

/** Screen size in pixels. */
public final class UIUtils {
    private UIUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
