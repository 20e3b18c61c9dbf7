/*
 * Stand-in for the Google Mobile Ads SDK: the banner is a plain light box that shows the word "Ad"
 * once an ad is loaded. No network is used.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(size.width * density));
        setMinHeight(Math.round(size.height * density));
    }

    public void loadAd(AdRequest request) {
        setText(adUnitId == null || adUnitId.isEmpty() ? "" : "Ad");
    }

    /** Nothing refreshes here, so pausing and resuming have nothing to stop or restart. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setText("");
    }
}
