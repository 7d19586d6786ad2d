// Stand-in for the app's obfuscated toast helper b.d.a.k, which no registry serves.
package b.d.a;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import com.didichuxing.doraemonkit.util.Utils;

/**
 * Shows the text as a Toast, posted to the main looper since callers may be on IO threads.
 */
public final class k {
    private k() {
    }

    public static void u(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
