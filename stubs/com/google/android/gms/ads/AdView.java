/*
 * Stand-in for Google Mobile Ads' AdView: there is no ad network here, so loadAd shows a plain
 * placeholder that names the ad unit.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Unlike the SDK, which loads asynchronously and requires ad size and unit id, this sets text
     * at once without checks.
     */
    public void loadAd(AdRequest request) {
        setText("Ad: " + adUnitId);
    }
}
