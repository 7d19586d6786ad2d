// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bytedance.msdk.api.AdError;
import java.util.function.Consumer;

/**
 * What every stand-in ad shares: a load that fills one ad and calls back on the main looper, the
 * eCPM it exposes once shown, and a plain view whose click is the user's click and whose buttons,
 * tagged "skip", "close" or "dislike", are the user's other actions.
 */
public abstract class GMBaseAd {
    private boolean ready;
    private GMAdEcpmInfo showEcpm;
    protected LinearLayout view;

    protected static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    protected void load(Runnable filled, Consumer<AdError> failed) {
        // No request leaves the device here: the code set by GMMediationAdSdk.setStandIn decides
        // the outcome, where the real SDK asks ad networks.
        int code = GMMediationAdSdk.loadFailCode();
        post(() -> {
            if (code == 0) {
                ready = true;
                filled.run();
            } else {
                failed.accept(new AdError(code, "no ad filled"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    protected void shown() {
        ready = false;
        showEcpm = new GMAdEcpmInfo(GMMediationAdSdk.preEcpm(), 1);
    }

    public GMAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }

    public void destroy() {
        ready = false;
        removeView();
    }

    protected void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    protected LinearLayout makeView(Context context, Runnable click) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        view.addView(label);
        view.setOnClickListener(v -> click.run());
        return view;
    }

    protected void addButton(String tag, Runnable action) {
        Button button = new Button(view.getContext());
        button.setText(tag);
        button.setTag(tag);
        button.setOnClickListener(v -> action.run());
        view.addView(button);
    }

    /** Full-screen ads cover the activity; they fail to show on an activity that is finishing. */
    protected boolean showOver(Activity activity, Runnable click, Runnable closed) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        makeView(activity, click);
        addButton("close", () -> {
            removeView();
            closed.run();
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        shown();
        return true;
    }

    protected static AdError showError() {
        return new AdError(-1, "activity is finishing");
    }
}
