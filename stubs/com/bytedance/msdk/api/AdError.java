// Stand-in for the mediation ad SDK (com.bytedance.msdk), which no registry serves: not the real SDK.
package com.bytedance.msdk.api;

/** An ad error with its code. */
public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
