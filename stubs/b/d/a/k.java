package b.d.a;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import com.didichuxing.doraemonkit.util.Utils;

/**
 * Stand-in for the app's obfuscated toast helper, which the app ships and no registry serves.
 * Shows the text as a Toast, posted to the main looper since callers may be on IO threads.
 */
public final class k {
    private k() {
    }

    public static void u(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
