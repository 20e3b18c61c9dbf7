/* Stand-in for the Google Mobile Ads SDK: initialization completes on the main loop. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus status);
    }

    /** Every adapter is ready here, so the status holds nothing more. */
    public static final class InitializationStatus {
    }

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper())
            .post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
